/*
 * Loads the settings page into a JavaScript-enabled WebView, building its URL from the same string
 * resources and stored session string as the cart screen, with "/settings/" as the path. The
 * screen reads no intent extras, and its back button, set in the custom font, only finishes the
 * activity.
 */
package com.evtalor.ninjasushi;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

/**
 * Shows the session's settings page: its location and order type.
 */
public class SettingsViewController extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_settings_view_controller);

        //Font Material
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");

        //Back Button
        Button buttonFire = findViewById(R.id.back);
        buttonFire.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No intent is built here, so the screen that opened settings is shown again as it
                // was.
                finish();
            }
        });
        buttonFire.setTypeface(type);

        //Get User Session String
        SharedPreferences prefs_session = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Same key and fallback as the cart, so both pages send the same session value.
        String storedSession = prefs_session.getString("sess", "insert");

        //Main URL
        String thisAcct = getResources().getString(R.string.thisAcct);
        String baseURL = getResources().getString(R.string.baseURL);
        String v = getResources().getString(R.string.v);

        //Load WebView
        WebView webViewNews = findViewById(R.id.settingsWebView);
        webViewNews.getSettings().setJavaScriptEnabled(true);
        // The URL order is baseURL, thisAcct, "/settings/", then v, session and device=android as
        // query parameters.
        webViewNews.loadUrl(baseURL + thisAcct + "/settings/?v=" + v + "&session=" + storedSession + "&device=android");
    }
}
