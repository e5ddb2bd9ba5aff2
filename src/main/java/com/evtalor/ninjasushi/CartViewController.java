/*
 * Builds the cart page URL from string resources and the session string stored under "sess" in
 * default shared preferences, then loads it into a JavaScript-enabled WebView. The "op" and "back"
 * extras, read first in onCreate, only matter later when the back button is pressed, because they
 * decide which screen to start.
 */
package com.evtalor.ninjasushi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

/**
 * Shows the session's cart. Back returns to the screen that opened it: op 2 is the item screen,
 * reopened at its "back" URL, op 1 the menu screen.
 */
public class CartViewController extends AppCompatActivity {

    /**
     * Stays 0 when the intent has no extras or no "op" key, since getInt falls back to 0, so back
     * then opens the menu screen.
     */
    int op;
    /**
     * Stays null without extras; it is passed on only when op is 2.
     */
    String back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get Intent Extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            op = extras.getInt("op");
            back = extras.getString("back");
        }

        getSupportActionBar().hide();
        setContentView(R.layout.activity_cart_view_controller);

        //Font Material
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");

        //Back Button
        Button buttonFire = findViewById(R.id.back);
        buttonFire.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The menu screen is the default target, so every op other than 2, including 0 and
                // 1, ends up here.
                Intent myIntent = new Intent(getBaseContext(), MainViewController.class);
                if (op == 2) {
                    myIntent = new Intent(getBaseContext(), ItemViewController.class);
                    myIntent.putExtra("goto", back);
                }
                startActivity(myIntent);
                // Finishing closes the cart so it is not left on the stack beneath the screen just
                // started.
                finish();
            }
        });
        buttonFire.setTypeface(type);

        //Get User Session String
        SharedPreferences prefs_session = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The session string is read under the same key, with the same fallback, as on the
        // settings screen.
        String storedSession = prefs_session.getString("sess", "insert");

        //Main URL
        String thisAcct = getResources().getString(R.string.thisAcct);
        String baseURL = getResources().getString(R.string.baseURL);
        String v = getResources().getString(R.string.v);

        //Load WebView
        WebView webViewNews = findViewById(R.id.cartWebView);
        webViewNews.getSettings().setJavaScriptEnabled(true);
        // The URL is baseURL, then thisAcct, then "/cart/" with v, session and device=android as
        // query parameters.
        webViewNews.loadUrl(baseURL + thisAcct + "/cart/?v=" + v + "&session=" + storedSession + "&device=android");
    }
}
