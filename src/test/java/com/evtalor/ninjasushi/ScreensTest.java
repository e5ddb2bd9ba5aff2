/*
 * Checks the cart, settings, location and locations-list screens, all opened as session s1. It
 * covers the page each WebView loads, what each Back button does, and how the list routes link
 * taps.
 */
package com.evtalor.ninjasushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

public class ScreensTest extends AppTest {

    /**
     * Reads back the URL the screen's WebView was told to load.
     */
    static String page(Activity activity, int webView) {
        return ((WebView) activity.findViewById(webView)).getUrl();
    }

    @Test
    public void cartShowsTheCartAndGoesBackToItsCaller() {
        // op 2 with a back URL makes Back reopen the item screen at that URL and finish the cart.
        CartViewController cart = open(CartViewController.class, new Intent().putExtra("back", ITEM).putExtra("op", 2)).get();
        assertEquals(URL + "cart/?v=1&session=s1&device=android", page(cart, R.id.cartWebView));
        cart.findViewById(R.id.back).performClick();
        Intent next = nextStarted();
        assertEquals(ItemViewController.class.getName(), next.getComponent().getClassName());
        assertEquals(ITEM, next.getStringExtra("goto"));
        assertTrue(cart.isFinishing());

        // op 1 sends Back to the menu screen instead.
        open(CartViewController.class, new Intent().putExtra("op", 1)).get().findViewById(R.id.back).performClick();
        assertEquals(MainViewController.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void settingsShowsTheSessionsSettings() {
        SettingsViewController settings = open(SettingsViewController.class, new Intent()).get();
        assertEquals(URL + "settings/?v=1&session=s1&device=android", page(settings, R.id.settingsWebView));
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void locationShowsTheLocationPicked() {
        String gotoUrl = URL + "selectlocation/?v=1&session=s1&device=android&lid=2";
        LocationViewController location = open(LocationViewController.class,
                new Intent().putExtra("goto", gotoUrl).putExtra("from", "intro")).get();
        assertEquals(gotoUrl, page(location, R.id.locationWebView));
        // The from extra is only checked as stored; Back simply finishes.
        assertEquals("intro", location.from);
        location.findViewById(R.id.back).performClick();
        assertTrue(location.isFinishing());
    }

    @Test
    public void locationsListOpensPickedLocationsAndLoadsOtherLinksInPlace() {
        LocationsViewController locations = open(LocationsViewController.class, new Intent().putExtra("from", "intro")).get();
        WebView web = locations.findViewById(R.id.profileWebView);
        assertEquals(URL + "selector/?v=1&session=s1&device=android", web.getUrl());
        String pick = URL + "selectlocation/?v=1&session=s1&device=android&lid=3";
        // selectlocation links open LocationViewController, passing the URL as goto and the list's
        // own from extra on.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pick));
        Intent next = nextStarted();
        assertEquals(LocationViewController.class.getName(), next.getComponent().getClassName());
        assertEquals(pick, next.getStringExtra("goto"));
        assertEquals("intro", next.getStringExtra("from"));

        // Returning false leaves other links to load inside the list's WebView, so no activity is
        // started.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URL + "settings/"));
        assertNull(nextStarted());
    }
}
