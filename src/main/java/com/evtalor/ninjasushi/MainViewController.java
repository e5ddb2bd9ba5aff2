/*
 * Runs the main menu screen. It loads the menu page, or an address forwarded by the item screen,
 * in a WebView and routes tapped links out of it. A worker thread started from onCreate runs
 * setCart, which fetches the cart count and posts the matching button image to the main thread.
 * Once Firebase returns the instance token, another thread posts it with the stored session to the
 * register endpoint. onResume reloads the plain menu page when the loaded address no longer
 * contains the stored session, and every server address joins the same three string resources with
 * the "sess" preference.
 */
package com.evtalor.ninjasushi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MainViewController extends AppCompatActivity {

    Context context;

    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main_view_controller);

        //Android Status Bar Color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The color string must be a form Color.parseColor accepts, such as "#RRGGBB", or this
            // throws IllegalArgumentException. setStatusBarColor needs API 21, hence the version
            // check.
            window.setStatusBarColor(Color.parseColor(getResources().getString(R.string.color)));
        }

        //Font Material
        final Typeface type = Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");

        final ImageButton toProfile = findViewById(R.id.menuToProfile);
        toProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The profile button opens the settings screen with no extras.
                Intent myIntent = new Intent(getBaseContext(), SettingsViewController.class);
                startActivity(myIntent);

            }
        });

        //iOS Bar Color
        ImageView imageView = findViewById(R.id.imageView);
        imageView.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color)));

        //To Cart Button
        ImageButton buttonFire = findViewById(R.id.menuToCart);
        buttonFire.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent cartIntent = new Intent(getBaseContext(), CartViewController.class);
                // Only op 1 is sent here; the item screen sends op 2 together with a "back"
                // address.
                cartIntent.putExtra("op", 1);
                startActivity(cartIntent);
            }
        });

        //Get User Session String
        SharedPreferences prefs_session = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Until a session is stored, the literal "insert" is used and is sent to the server as the
        // session value.
        String storedSession = prefs_session.getString("sess", "insert");

        //At URL
        String url = "";
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // Set when the item screen forwards a "menu" link here; other extras keep it empty.
            url = extras.getString("goto", "");
        }

        //Initial Page URL
        if (url.isEmpty()){

            //Main URL
            String thisAcct = getResources().getString(R.string.thisAcct);
            String baseURL = getResources().getString(R.string.baseURL);
            String v = getResources().getString(R.string.v);

            // thisAcct is appended right after baseURL with no separator, so any slash between
            // them must come from the resources themselves.
            url = baseURL + thisAcct + "/menu/?v=" + v + "&session=" + storedSession + "&device=android";
        }

        //WebView setup
        WebView webViewNews = findViewById(R.id.menuWebView);
        // WebView disables JavaScript and Web Storage by default; these two calls turn them on.
        webViewNews.getSettings().setJavaScriptEnabled(true);
        webViewNews.getSettings().setDomStorageEnabled(true);

        webViewNews.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The "item" test runs first, so a link containing both "item" and the external
                // host goes to the item screen. Example: ".../item/?iid=7" opens
                // ItemViewController with that address as "goto".
                if (url != null && url.contains("item")) {

                    Intent myIntent = new Intent(getBaseContext(), ItemViewController.class);
                    myIntent.putExtra("goto", url);
                    startActivity(myIntent);
                } else if (url != null && url.contains("postmates.com"))
                {

                    // ACTION_VIEW hands the address to whatever app claims it, usually a browser,
                    // while this WebView stays on the menu.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                }

                // Returning true for every link keeps the WebView from navigating by itself, so
                // links that match neither test do nothing.
                return true;
            }

        });

        //Load WebView
        webViewNews.loadUrl(url);

        //Cart Button Set Items Start Thread
        new Thread(new Runnable() {
            public void run() {
                // The cart fetch blocks, and network calls on the main thread throw
                // NetworkOnMainThreadException, so it runs here.
                setCart();
            }
        }).start();

        // getInstanceId completes asynchronously. The Activity overload of addOnSuccessListener
        // removes the listener when this activity stops, so a token arriving after that is not
        // sent. Only success is handled, so a failed lookup sends nothing.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(MainViewController.this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // This runs on each creation of the screen, so the token is posted again
                        // every time the menu activity is rebuilt.
                        final String newToken = instanceIdResult.getToken();

                    //Get User Session String
                    SharedPreferences prefs_settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    final String uuid = prefs_settings.getString("sess", "insert");

                    //Main URL
                    final String thisAcct = getResources().getString(R.string.thisAcct);
                    final String baseURL = getResources().getString(R.string.baseURL);
                    final String v = getResources().getString(R.string.v);

                    final HttpClient client = new DefaultHttpClient();

                    //Building Request
                    final HttpPost request = new HttpPost(baseURL + thisAcct + "/register/?v=" + v + "&device=android&op=1&session=" + uuid);

                    final List<NameValuePair> pairs = new ArrayList<NameValuePair>();

                    // The session travels in the query string, and the token goes in the
                    // form-encoded body as the single field "deviceToken".
                    pairs.add(new BasicNameValuePair("deviceToken", newToken));

                    // Success listeners run on the main thread, so the blocking POST is moved to a
                    // new thread.
                    Thread thread = new Thread(new Runnable(){
                        public void run() {
                            try {
                                // Building the entity inside the try means its
                                // UnsupportedEncodingException is caught along with the network
                                // errors.
                                request.setEntity(new UrlEncodedFormEntity(pairs));

                                HttpResponse response = client.execute(request);

                                // The body is read to its end, which consumes the entity; its
                                // content is not used.
                                EntityUtils.toString(response.getEntity());

                            } catch (Exception e) {

                                // Failures are only printed, and nothing here retries the
                                // registration.
                                e.printStackTrace();
                            }
                        }
                    });

                    thread.start();
                    }
                });
    }

    /**
     * Fetches the cart data with a blocking GET and sets the menu's cart button image from
     * "numberOfItemsInCart", so callers must keep it off the main thread. Any failure returns with
     * the image as it was.
     */
    public void setCart() {

        String body = "";
        try{

            //Prefs for session
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String storedSession = prefs.getString("sess", "insert");

            //Main URL
            String thisAcct = getResources().getString(R.string.thisAcct);
            String baseURL = getResources().getString(R.string.baseURL);
            String v = getResources().getString(R.string.v);

            //Link Assembly
            String thisDoc = baseURL + thisAcct + "/json/item/?v=" + v + "&session=" + storedSession + "&device=android";

            // Both screens read the count from the same "/json/item/" address built above, and a
            // new client is made on each call.
            HttpClient hc=new DefaultHttpClient();
            HttpGet get = new HttpGet();
            get.setURI(new URI(thisDoc));
            HttpResponse response = hc.execute(get);
            HttpEntity entity = response.getEntity();
            body = EntityUtils.toString(entity);
        } catch(Exception e){
            // A failed request leaves the button unchanged and skips parsing.
            return;
        }

        try {

            JSONObject cart = new JSONObject(body);

            final ImageButton btn = findViewById(R.id.menuToCart);

            // A missing key or non-integer text throws, is caught below, and leaves the image as
            // it was.
            final int itemCount = Integer.parseInt(cart.getString("numberOfItemsInCart"));

            // This runs on a worker thread, and views may only change on the main thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Zero and negative counts skip every branch and keep the layout's image.
                    // Example: a count of 4 picks cart4, and any count from 10 up picks cart10.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // The menu key starts another copy of this screen on top of it, with no launch flags, and
        // consumes the event. All other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Intent myIntent = new Intent(this, MainViewController.class);
            startActivity(myIntent);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, so returning true only allows an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selection is reported as handled, and nothing else happens.
        return true;
    }

    @Override
    protected void onResume(){
        // onResume also runs right after onCreate, so the session check happens on the first
        // display too.
        super.onResume();

        //Before the view loads, get session
        SharedPreferences prefs_session = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String storedSession = prefs_session.getString("sess", "insert");
        WebView webViewNews = findViewById(R.id.menuWebView);
        // This is a plain substring test: once the stored session no longer appears anywhere in
        // the loaded address, the page is replaced.
        if (!webViewNews.getUrl().contains(storedSession)){

            //Main URL
            String thisAcct = getResources().getString(R.string.thisAcct);
            String baseURL = getResources().getString(R.string.baseURL);
            String v = getResources().getString(R.string.v);

            //Deconstruct URL String
            getQueryMap(webViewNews.getUrl());

            //Link Assembly
            String url = baseURL + thisAcct + "/menu/?v=" + v + "&session=" + storedSession + "&device=android";

            // The rebuilt address is always the plain menu page, so a forwarded "goto" address is
            // replaced by the menu when the session check fails.
            webViewNews.loadUrl(url);
        }
    }

    /**
     * Splits the query part of an address into a name-to-value map. Text up to the first "?" is
     * dropped, and a string without "?" is taken as a bare query. Example:
     * ".../menu/?v=2&device=android" gives {v=2, device=android}. Values stay URL-encoded, and a
     * repeated name keeps its last value.
     */
    public static Map<String, String> getQueryMap(String query)
    {
        if (query.contains("?")){
            String[] url = query.split("\\?");
            query = url[1];
        }

        String[] params = query.split("&");
        Map<String, String> map = new HashMap<>();

    for (String param : params)
        {
            String name = param.split("=")[0];
            String value = param.split("=")[1];

            map.put(name, value);
        }
        return map;
    }

    /**
     * Stores the registration ID in the application's
     * {@code SharedPreferences} if none is stored yet.
     *
     * @param regId registration ID
     */
    private void storeRegistrationId(String regId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String storedRegistration = prefs.getString("reg", "insert");
        if (storedRegistration.equals("insert")){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("reg", regId);
            editor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the stored registration ID to the server over HTTPS.
     */
    private void sendRegistrationIdToBackend() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String id = prefs.getString("reg", "insert");
        String uuid = prefs.getString("sess", "insert");

        final String thisAcct = getResources().getString(R.string.thisAcct);
        final String baseURL = getResources().getString(R.string.baseURL);
        final String v = getResources().getString(R.string.v);

        SchemeRegistry schemeRegistry = new SchemeRegistry();

        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        final HttpParams params = new BasicHttpParams();

        final SingleClientConnManager mgr = new SingleClientConnManager(params, schemeRegistry);

        final HttpClient client = new DefaultHttpClient(mgr, params);

        final SSLSocketFactory sf = (SSLSocketFactory) client.getConnectionManager().getSchemeRegistry().getScheme("https").getSocketFactory();

        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        final HttpPost post = new HttpPost(baseURL + thisAcct + "/register/?v=" + v + "&device=android&op=1&session=" + uuid);

        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();

        pairs.add(new BasicNameValuePair("deviceToken", id));

        try {
            post.setEntity(new UrlEncodedFormEntity(pairs));

            client.execute(post);

        } catch (Throwable e) {

            e.printStackTrace();

        }
    }
}
