/*
 * Opens whatever URL arrives in the "goto" extra in a JavaScript-enabled WebView, under a back
 * button set in the custom font. Both extras are read before the layout is set.
 */
package com.evtalor.ninjasushi;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

/**
 * Shows the location picked from the locations list, at the "goto" URL that list hands on.
 */
public class LocationViewController extends AppCompatActivity {

    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get Intent Extras
        Bundle extras = getIntent().getExtras();
        // Falls back to the empty string when the intent carries no extras at all.
        String url = "";
        if (extras != null) {
            url = extras.getString("goto");
            from = extras.getString("from");
        }

        getSupportActionBar().hide();
        setContentView(R.layout.activity_location_view_controller);

        //Font Material
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");

        //Back Button
        Button buttonFire = findViewById(R.id.back);
        buttonFire.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the cart, back starts no new screen; finishing returns to whatever
                // activity lies beneath on the stack.
                finish();
            }
        });
        buttonFire.setTypeface(type);

        //Load WebView
        WebView webViewNews = findViewById(R.id.locationWebView);
        webViewNews.getSettings().setJavaScriptEnabled(true);
        webViewNews.loadUrl(url);
    }
}
