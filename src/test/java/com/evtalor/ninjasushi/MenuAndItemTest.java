/*
 * Tests the menu and item screens: the page each WebView loads from the goto extra or the stored
 * session, and how link taps are routed. They also cover how the cart button image follows the
 * cart size the server reports, the buttons to settings and cart, push-token registration, and
 * reloading on resume after the stored session changes. Both screens' getQueryMap parsers are
 * tested too. AppTest.open stores session s1 before each launch, and tests fill
 * RestaurantServer.sessions directly to control the cart the server reports.
 */
package com.evtalor.ninjasushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import restaurant.RestaurantServer;

public class MenuAndItemTest extends AppTest {

    /**
     * Colour the menu screen is expected to give its status bar and header background.
     */
    static final int COLOR = Color.parseColor("#C62828");

    /**
     * A null gotoUrl leaves the extra out, so the screen loads its default page.
     */
    static <T extends android.app.Activity> ActivityController<T> openAt(Class<T> cls, String gotoUrl) {
        Intent intent = new Intent();
        if (gotoUrl != null)
            intent.putExtra("goto", gotoUrl);
        return open(cls, intent);
    }

    static void assertStarted(Class<?> cls, String gotoUrl) {
        Intent next = nextStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        assertEquals(gotoUrl, next.getStringExtra("goto"));
    }

    /**
     * Identifies the shown image by the resource id its drawable was created from.
     */
    static boolean cartShows(ImageButton button, int drawable) {
        return shadowOf(button.getDrawable()).getCreatedFromResId() == drawable;
    }

    @Test
    public void menuLoadsItsStartPageOrTheGotoPage() {
        MainViewController menu = openAt(MainViewController.class, null).get();
        // Without goto, the menu builds its start page from the resources and session s1.
        assertEquals(URL + "menu/?v=1&session=s1&device=android", ((WebView) menu.findViewById(R.id.menuWebView)).getUrl());
        assertEquals(COLOR, menu.getWindow().getStatusBarColor());
        assertEquals(COLOR, ((ColorDrawable) menu.findViewById(R.id.imageView).getBackground()).getColor());

        menu = openAt(MainViewController.class, URL + "menu/?v=1&session=s1&device=android&cat=rolls").get();
        assertEquals(URL + "menu/?v=1&session=s1&device=android&cat=rolls",
                ((WebView) menu.findViewById(R.id.menuWebView)).getUrl());

        // An op extra alone, as the cart's Back sends it, still gives the start page.
        menu = open(MainViewController.class, new Intent().putExtra("op", 1)).get();
        assertEquals(URL + "menu/?v=1&session=s1&device=android", ((WebView) menu.findViewById(R.id.menuWebView)).getUrl());
    }

    @Test
    public void menuLinksOpenItemsOrPostmatesAndDropTheRest() {
        WebView web = openAt(MainViewController.class, null).get().findViewById(R.id.menuWebView);
        // A true return means the WebView does not load the link itself; item links instead start
        // ItemViewController with the URL as goto.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ITEM));
        assertStarted(ItemViewController.class, ITEM);
        // Links to that outside store leave the app through an ACTION_VIEW Intent carrying the
        // URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://postmates.com/store/x"));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://postmates.com/store/x", view.getDataString());
        // Any other link is consumed: true is returned, yet nothing starts.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URL + "cart/"));
        assertNull(nextStarted());
    }

    @Test
    public void cartImageFollowsTheServersCount() throws Exception {
        RestaurantServer.Session session = new RestaurantServer.Session();
        // Three entries should show cart3. Adding nine more makes 12, which shows cart10, so
        // counts past ten are expected to share that image.
        session.cart.addAll(Collections.nCopies(3, "1"));
        RestaurantServer.sessions.put("s1", session);
        ImageButton menuCart = openAt(MainViewController.class, null).get().findViewById(R.id.menuToCart);
        await(() -> cartShows(menuCart, R.drawable.cart3));

        session.cart.addAll(Collections.nCopies(9, "2"));
        ImageButton itemCart = openAt(ItemViewController.class, ITEM).get().findViewById(R.id.itemToCart);
        await(() -> cartShows(itemCart, R.drawable.cart10));

        session.cart.clear();
        ImageButton emptyCart = openAt(MainViewController.class, null).get().findViewById(R.id.menuToCart);
        // An empty cart leaves the default image, so there is no change to await, and the test
        // waits a fixed time instead.
        settle();
        assertTrue(cartShows(emptyCart, R.drawable.cart));
    }

    @Test
    public void cartImageChangesOnTheMainThread() throws Exception {
        RestaurantServer.Session session = new RestaurantServer.Session();
        RestaurantServer.sessions.put("s1", session);
        MainViewController menu = openAt(MainViewController.class, null).get();
        ItemViewController item = openAt(ItemViewController.class, ITEM).get();
        settle();
        session.cart.add("1");
        // Each setter runs on a plain worker thread that is joined at once. The images are
        // unchanged until the main looper idles, so the change must be posted to the main thread.
        for (Runnable setCart : List.<Runnable>of(menu::setCart, item::setCartItem)) {
            Thread worker = new Thread(setCart);
            worker.start();
            worker.join();
        }
        ImageButton menuCart = menu.findViewById(R.id.menuToCart), itemCart = item.findViewById(R.id.itemToCart);
        assertTrue(cartShows(menuCart, R.drawable.cart) && cartShows(itemCart, R.drawable.cart));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cartShows(menuCart, R.drawable.cart1) && cartShows(itemCart, R.drawable.cart1));
    }

    @Test
    public void buttonsOpenSettingsAndTheCart() {
        MainViewController menu = openAt(MainViewController.class, null).get();
        menu.findViewById(R.id.menuToProfile).performClick();
        assertEquals(SettingsViewController.class.getName(), nextStarted().getComponent().getClassName());
        menu.findViewById(R.id.menuToCart).performClick();
        Intent cart = nextStarted();
        assertEquals(CartViewController.class.getName(), cart.getComponent().getClassName());
        // op 1 sends the cart's Back to the menu; from the item screen, op 2 plus back lets the
        // cart reopen the same item.
        assertEquals(1, cart.getIntExtra("op", 0));

        openAt(ItemViewController.class, ITEM).get().findViewById(R.id.itemToCart).performClick();
        cart = nextStarted();
        assertEquals(CartViewController.class.getName(), cart.getComponent().getClassName());
        assertEquals(2, cart.getIntExtra("op", 0));
        assertEquals(ITEM, cart.getStringExtra("back"));
    }

    @Test
    public void pushTokenIsRegisteredForTheSession() throws Exception {
        openAt(MainViewController.class, null);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // Registration is asynchronous, so the test polls until the server holds session s1 with
        // this device's Firebase instance token.
        await(() -> RestaurantServer.sessions.containsKey("s1") && token.equals(RestaurantServer.sessions.get("s1").token));
    }

    @Test
    public void resumeReloadsPagesOfAnotherSession() {
        ActivityController<MainViewController> menu = openAt(MainViewController.class, URL + "menu/?v=1&session=s1&device=android&cat=rolls");
        // After switching the stored session to s2, a pause and resume must drop the category page
        // and reload the start page for s2.
        storeSession("s2");
        menu.pause().resume();
        assertEquals(URL + "menu/?v=1&session=s2&device=android", ((WebView) menu.get().findViewById(R.id.menuWebView)).getUrl());

        ItemViewController item = Robolectric.buildActivity(ItemViewController.class, new Intent().putExtra("goto", ITEM)).setup().get();
        // Only the session parameter is swapped for the stored s2; iid=2 and the rest of the goto
        // URL stay.
        assertEquals(URL + "item/?v=1&session=s2&device=android&iid=2", ((WebView) item.findViewById(R.id.itemWebView)).getUrl());

        // Without a goto page there is no item to reload.
        Robolectric.buildActivity(ItemViewController.class, new Intent()).setup().pause().resume();
    }

    @Test
    public void itemScreenGoesBackOrToTheMenu() {
        ItemViewController item = openAt(ItemViewController.class, ITEM).get();
        WebView web = item.findViewById(R.id.itemWebView);
        assertEquals(ITEM, web.getUrl());
        // From the item page, menu links start the menu at that URL, while other links are
        // consumed without starting anything.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URL + "menu/?v=1"));
        assertStarted(MainViewController.class, URL + "menu/?v=1");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URL + "item/?iid=3"));
        assertNull(nextStarted());

        // The menu key starts the menu without goto and reports the key as handled; the on-screen
        // menu button only finishes the item screen.
        assertTrue(item.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertStarted(MainViewController.class, null);
        item.findViewById(R.id.itemToMenu).performClick();
        assertTrue(item.isFinishing());
    }

    @Test
    public void queryMapReadsTheFirstQueryAndKeepsTheLastDuplicate() {
        for (Function<String, Map<String, String>> getQueryMap : List.<Function<String, Map<String, String>>>of(
                MainViewController::getQueryMap, ItemViewController::getQueryMap)) {
            // Only the text after the first '?' is parsed. So "a=3=4?c=5" yields key a with value
            // 3, overwriting the earlier 1, and c never becomes a key; values stay URL-encoded.
            Map<String, String> map = getQueryMap.apply("https://h/item/?a=1&b=x%20y&a=3=4?c=5");
            assertEquals("3", map.get("a"));
            assertEquals("x%20y", map.get("b"));
            assertFalse(map.containsKey("c"));
            // Input without '?' is parsed whole, while a pair lacking '=' throws
            // ArrayIndexOutOfBoundsException.
            assertEquals("2", getQueryMap.apply("iid=2").get("iid"));
            try {
                getQueryMap.apply("a=1&b");
                fail();
            } catch (ArrayIndexOutOfBoundsException expected) {
            }
        }
    }
}
