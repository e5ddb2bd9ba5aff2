/*
 * Shows a location selector page and hands a chosen location to LocationViewController. onCreate
 * builds the selector address from the string resources and the stored "sess" value, then loads
 * it. Links containing "selectlocation" go to the next screen together with the "from" value this
 * screen was given, and all other links load in place.
 */
package com.evtalor.ninjasushi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class LocationsViewController extends AppCompatActivity {

    /**
     * Passed on unchanged with each forwarded location. It stays empty without extras and is null
     * when the extras lack "from".
     */
    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get Intent Extras
        Bundle extras = getIntent().getExtras();
        from = "";
        if (extras != null) {
            from = extras.getString("from");
        }

        getSupportActionBar().hide();
        setContentView(R.layout.activity_locations_view_controller);

        //Font Material
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");

        //Back Button
        Button buttonFire = findViewById(R.id.back);
        buttonFire.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }

        });

        //Font Material Set
        buttonFire.setTypeface(type);

        //Get User Session String
        SharedPreferences prefs_session = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String storedSession = prefs_session.getString("sess", "insert");

        //Main URL
        String thisAcct = getResources().getString(R.string.thisAcct);
        String baseURL = getResources().getString(R.string.baseURL);
        String v = getResources().getString(R.string.v);

        //Link Assembly
        final String url = baseURL + thisAcct + "/selector/?v=" + v + "&session=" + storedSession + "&device=android";

        //WebView setup
        WebView webViewNews = findViewById(R.id.profileWebView);
        webViewNews.getSettings().setJavaScriptEnabled(true);
        webViewNews.getSettings().setDomStorageEnabled(true);

        // A transparent background lets the layout behind the WebView show through until the page
        // paints.
        webViewNews.setBackgroundColor(Color.TRANSPARENT);

        //WebView Client
        webViewNews.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean check = false;

                // Example: a link whose address contains "selectlocation" anywhere starts
                // LocationViewController with that address as "goto".
                if (url != null && url.contains("selectlocation")) {

                    Intent myIntent = new Intent(getBaseContext(), LocationViewController.class);
                    myIntent.putExtra("goto", url);
                    myIntent.putExtra("from", from);
                    startActivity(myIntent);

                    check = true;
                }

                // Unlike the item and menu screens, returning false here lets the WebView follow
                // every other link itself.
                return check;
            }

        });

        //Load WebView
        webViewNews.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        // Every key, Back included, keeps its default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
}
