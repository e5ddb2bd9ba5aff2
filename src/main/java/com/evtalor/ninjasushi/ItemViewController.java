/*
 * Shows one menu item's web page and keeps the cart button's image in line with the server's cart
 * count. onCreate takes the page address from the "goto" extra, colors the bars, wires the back
 * and cart buttons, and loads the page. It then starts a worker thread for setCartItem, which
 * fetches the count and posts the image change back to the main thread. Links tapped inside the
 * page never load here: those containing "menu" open the menu screen and the rest are dropped.
 * onResume rebuilds the item address with the stored session when the loaded page lacks it,
 * keeping only the iid parameter that getQueryMap finds.
 */
package com.evtalor.ninjasushi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ItemViewController extends AppCompatActivity {

    /**
     * Holds the address being shown. The cart listener reads it at click time, so the cart screen
     * receives any address that onResume has rebuilt.
     */
    String url;
    int trackKeyboard = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_item_view_controller);

        //Android Status Bar Color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // setStatusBarColor exists only from API 21 (Lollipop), hence the version check around
            // this block.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The color resource must be text that Color.parseColor accepts, such as "#RRGGBB";
            // otherwise parseColor throws IllegalArgumentException and onCreate fails.
            window.setStatusBarColor(Color.parseColor(getResources().getString(R.string.color)));
        }

        //Font Material
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");

        //iOS Bar Color
        ImageView imageView = findViewById(R.id.imageView);
        imageView.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color)));

        //At URL
        Bundle extras = getIntent().getExtras();
        url = "";
        if (extras != null) {
            // When the extras exist but lack "goto", Bundle.getString gives null rather than the
            // empty string set above.
            url = extras.getString("goto");
        }

        //Back Button
        Button buttonFire = findViewById(R.id.itemToMenu);

        buttonFire.setTypeface(type);
        buttonFire.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                finish();
            }
        });

        //Item Name
        TextView textView = findViewById(R.id.textView);
        textView.setTypeface(type);


        //To Cart Button
        ImageButton toCart = findViewById(R.id.itemToCart);
        toCart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent cartIntent = new Intent(getBaseContext(), CartViewController.class);
                // The menu screen sends op 1 with no "back" extra. This screen sends op 2 plus its
                // current address, read when the button is clicked rather than when the listener
                // was set.
                cartIntent.putExtra("back", url);
                cartIntent.putExtra("op", 2);
                startActivity(cartIntent);
            }
        });

        //WebView setup
        WebView webViewNews = findViewById(R.id.itemWebView);
        // Without these two settings the page's scripts and Web Storage (localStorage and
        // sessionStorage) are unavailable in the WebView.
        webViewNews.getSettings().setJavaScriptEnabled(true);
        webViewNews.getSettings().setDomStorageEnabled(true);

        //WebView Client
        webViewNews.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // This parameter url hides the field of the same name, so the field is not changed
                // here. A tapped link whose address contains "menu" anywhere is forwarded as the
                // menu screen's "goto" extra.
                if (url != null && url.contains("menu")) {

                    Intent myIntent = new Intent(getBaseContext(), MainViewController.class);
                    myIntent.putExtra("goto", url);
                    startActivity(myIntent);
                }
                // Returning true for every link stops the WebView from navigating by itself, so
                // links without "menu" do nothing.
                return true;
            }
        });

        //Load WebView
        webViewNews.loadUrl(url);

        //Cart Button Set Items Start Thread
        new Thread(new Runnable() {
            public void run() {
                // The fetch blocks, and Android refuses network calls on the main thread with
                // NetworkOnMainThreadException, so it runs on this thread.
                setCartItem();
            }
        }).start();
    }


    @Override
    protected void onResume(){
        super.onResume();

        //Before the view loads, get session
        SharedPreferences prefs_session = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String storedSession = prefs_session.getString("sess", "insert");
        WebView webViewNews = findViewById(R.id.itemWebView);
        // This is a plain substring test: a page URL that contains the session anywhere counts as
        // current. A WebView without a page yet has no URL to keep, and is left as it is.
        if (!TextUtils.isEmpty(webViewNews.getUrl()) && !webViewNews.getUrl().contains(storedSession)){

            //Main URL
            String thisAcct = getResources().getString(R.string.thisAcct);
            String baseURL = getResources().getString(R.string.baseURL);
            String v = getResources().getString(R.string.v);

            //Deconstruct URL String
            Map<String, String> queryValues = getQueryMap(webViewNews.getUrl());

            // Only iid is taken from the old address; v, session and device are rebuilt from
            // resources and preferences.
            String iidLink = queryValues.get("iid");

            //Link Assembly
            url = baseURL + thisAcct + "/item/?v=" + v + "&session=" + storedSession + "&device=android&iid=" +  iidLink;

            // Writing the field as well as loading the page means a later cart tap passes this
            // rebuilt address as "back".
            webViewNews.loadUrl(url);
        }
    }

    /**
     * Sends a blocking GET for the cart data, parses "numberOfItemsInCart" and picks one of ten
     * cart images, so it must be called off the main thread. Any failure in fetching or parsing
     * ends the call with the button unchanged.
     */
    public void setCartItem() {

        String body = "";
        try{

            //Prefs for session
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String storedSession = prefs.getString("sess", "insert");

            //Main URL
            String thisAcct = getResources().getString(R.string.thisAcct);
            // thisAcct follows baseURL with no separator, so any slash between them must come from
            // the resources themselves.
            String baseURL = getResources().getString(R.string.baseURL);
            String v = getResources().getString(R.string.v);

            //Link Assembly
            String thisDoc = baseURL + thisAcct + "/json/item/?v=" + v + "&session=" + storedSession + "&device=android";

            HttpClient hc=new DefaultHttpClient();
            HttpGet get = new HttpGet();
            get.setURI(new URI(thisDoc));
            HttpResponse response = hc.execute(get);
            HttpEntity entity = response.getEntity();
            body = EntityUtils.toString(entity);
        } catch(Exception e){
            // A failed request returns before parsing, so an empty body never reaches JSONObject.
            return;
        }

        try {

            JSONObject cart = new JSONObject(body);

            final ImageButton btn = findViewById(R.id.itemToCart);

            // A missing key (JSONException) or non-integer text (NumberFormatException) is caught
            // below and leaves the image as it was.
            final int itemCount = Integer.parseInt(cart.getString("numberOfItemsInCart"));

            // Zero and any negative count keep the layout's default image.
            // This runs on a worker thread, and views may only change on the main thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Example: a count of 3 selects cart3, while 12 passes every equality test and
                    // reaches the last branch.
                    if (itemCount != 0){

                        if (itemCount == 1){
                            btn.setImageResource(R.drawable.cart1);
                        } else if (itemCount == 2){
                            btn.setImageResource(R.drawable.cart2);
                        } else if (itemCount == 3){
                            btn.setImageResource(R.drawable.cart3);
                        } else if (itemCount == 4){
                            btn.setImageResource(R.drawable.cart4);
                        } else if (itemCount == 5){
                            btn.setImageResource(R.drawable.cart5);
                        } else if (itemCount == 6){
                            btn.setImageResource(R.drawable.cart6);
                        } else if (itemCount == 7){
                            btn.setImageResource(R.drawable.cart7);
                        } else if (itemCount == 8){
                            btn.setImageResource(R.drawable.cart8);
                        } else if (itemCount == 9){
                            btn.setImageResource(R.drawable.cart9);
                        } else if (itemCount > 9){
                            btn.setImageResource(R.drawable.cart10);
                        }

                    }
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Splits the query part of an address into names and values. Text up to the first "?" is
     * dropped, and a string without "?" is treated as a bare query. Example: ".../item/?v=2&iid=7"
     * gives {v=2, iid=7}. Values are not URL-decoded, and a repeated name keeps its last value
     * because put replaces it.
     */
    public static Map<String, String> getQueryMap(String query)
    {
        if (query.contains("?")){
            String[] url = query.split("\\?");
            query = url[1];
        }

        String[] params = query.split("&");
        Map<String, String> map = new HashMap<String, String>();

        for (String param : params)
        {
            String name = param.split("=")[0];
            String value = param.split("=")[1];

            map.put(name, value);
        }
        return map;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // The hardware menu key starts a menu screen on top of this one and consumes the event.
        // Back and all other keys take the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Intent myIntent = new Intent(this, MainViewController.class);
            startActivity(myIntent);
            return true;
        }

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
