/*
 * Drives IntroViewController under Robolectric against RestaurantServer. The tests check which
 * location is chosen for a device position, the session id kept in preferences, and the option
 * layouts picked from the server's delivery setting. They also cover the start-order and search
 * flows and the retry after a failed load. Helpers launch the screen and wait for its loaded
 * layout, fake a GPS fix through the shadow LocationManager, and fetch the map fragment's
 * GoogleMap to inspect its camera and markers. AppTest reloads the server data before each test,
 * so edits to RestaurantServer.data last only within one test.
 */
package com.evtalor.ninjasushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import restaurant.RestaurantServer;

public class IntroViewControllerTest extends AppTest {

    /**
     * Polls until R.id.textView exists, so callers see the screen after its asynchronous load;
     * await fails the test if this takes more than about ten seconds.
     */
    static IntroViewController launch(Intent intent) throws Exception {
        final IntroViewController activity = Robolectric.buildActivity(IntroViewController.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.textView) != null);
        return activity;
    }

    /**
     * Fine location is granted first so GPSTracker's requests do not throw SecurityException. With
     * gpsEnabled false the fix is still simulated, but GPSTracker skips the disabled provider.
     */
    static void setDevicePosition(double lat, double lng, boolean gpsEnabled) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsEnabled);
        shadowOf(lm).simulateLocation(location);
    }

    /**
     * The map is read right after getMapAsync, so this relies on the callback running
     * synchronously under Robolectric; otherwise null comes back.
     */
    static GoogleMap map(IntroViewController activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    static String text(IntroViewController activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void nearestLocationToDevicePositionIsShownOnTheMap() throws Exception {
        setDevicePosition(40.76, -73.98, true);
        IntroViewController activity = launch(null);

        assertTrue(text(activity, R.id.textViewAddress).contains("120 Harbor Rd\nBayside"));
        GoogleMap map = map(activity);
        // The camera centres on the chosen location, not on the device: 40.758 is the stub
        // location's latitude, against the device's 40.76.
        assertEquals(40.758, map.camera.target.latitude, 1e-9);
        assertEquals(9f, map.camera.zoom, 0f);
        assertFalse(map.getUiSettings().gesturesEnabled);
        // Each of the three stub locations gets a marker, and the first, the chosen Harbor Plaza,
        // has its info window open.
        assertEquals(3, map.markers.size());
        assertEquals("Harbor Plaza", map.markers.get(0).title);
        assertTrue(map.markers.get(0).infoWindowShown);
    }

    @Test
    public void firstLaunchStoresSessionThatLaterLaunchesReuse() throws Exception {
        launch(null);
        String sess = session();
        // Round-tripping through UUID.fromString proves the stored value is a canonical UUID
        // string.
        assertEquals(sess, java.util.UUID.fromString(sess).toString());
        // A second launch must find the stored id and keep it rather than minting a new one.
        launch(null);
        assertEquals(sess, session());
    }

    @Test
    public void withoutPositionZeroIsSent() throws Exception {
        // With GPS disabled, GPSTracker gets no last known location, so the screen sends zero
        // coordinates.
        setDevicePosition(40.76, -73.98, false);
        // Of the three, 9 Lake Ave lies nearest to 0.0, 0.0.
        assertTrue(text(launch(null), R.id.textViewAddress).contains("9 Lake Ave"));
    }

    @Test
    public void relaunchExtrasGiveThePositionAndTheSearchFieldText() throws Exception {
        setDevicePosition(40.76, -73.98, true);
        // The extras override the device fix. 40.66, -73.95 picks 45 Elm St although the device
        // sits near Harbor Rd, and placeAddress fills the search field.
        Intent intent = new Intent().putExtra("myLat", 40.66).putExtra("myLong", -73.95).putExtra("placeAddress", "Elm Park");
        IntroViewController activity = launch(intent);

        assertTrue(text(activity, R.id.textViewAddress).contains("45 Elm St"));
        assertEquals("Elm Park", text(activity, R.id.editText));
        // An empty plaza_name falls back to the address.
        assertEquals("45 Elm St\nRiverton", map(activity).markers.get(0).title);
    }

    @Test
    public void oneLocationGivesTheSingleLocationLayout() throws Exception {
        // Keeping only the first stub location switches the screen to its single-location layout,
        // which has no search field.
        RestaurantServer.data.put("locations", new JSONArray().put(RestaurantServer.data.getJSONArray("locations").get(0)));
        IntroViewController activity = launch(null);

        assertNull(activity.findViewById(R.id.editText));
        assertTrue(text(activity, R.id.textViewAddress).contains("120 Harbor Rd"));
        assertEquals(1, map(activity).markers.size());
    }

    @Test
    public void orderOptionsFollowTheServerConfig() throws Exception {
        IntroViewController activity = launch(null);
        ImageButton pickup = activity.findViewById(R.id.imageButtonPickup);
        ImageButton delivery = activity.findViewById(R.id.imageButtonDelivery);
        // Pickup and delivery behave as a pair: clicking one sets its clicked drawable and resets
        // the other's.
        pickup.performClick();
        assertEquals(R.drawable.takeout_clicked, shadowOf(pickup.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.delivery_unclicked, shadowOf(delivery.getDrawable()).getCreatedFromResId());
        delivery.performClick();
        assertEquals(R.drawable.takeout_unclicked, shadowOf(pickup.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.delivery_clicked, shadowOf(delivery.getDrawable()).getCreatedFromResId());

        // Delivery "2" replaces the option buttons with a delivery-only label, and "0" gives the
        // pickup-only label.
        RestaurantServer.data.put("delivery", "2");
        activity = launch(null);
        assertNull(activity.findViewById(R.id.imageButtonPickup));
        assertEquals("Delivery only", text(activity, R.id.textView));

        RestaurantServer.data.put("delivery", "0");
        assertEquals("Pickup only", text(launch(null), R.id.textView));
    }

    @Test
    public void startOrderNeedsAChoiceThenOpensTheMenu() throws Exception {
        setDevicePosition(41.05, -73.54, true);
        IntroViewController activity = launch(null);
        // With no option chosen, the screen shows an alert and starts nothing.
        activity.findViewById(R.id.startOrderFire).performClick();
        assertEquals("Please select Pickup or Delivery.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(nextStarted());

        activity.findViewById(R.id.imageButtonPickup).performClick();
        activity.findViewById(R.id.startOrderFire).performClick();
        // Starting an order calls the server off the main thread, so the test waits for the next
        // activity before reading the session it stored.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("pickup", RestaurantServer.sessions.get(session()).type);
        // Location 3 is the stub location nearest to 41.05, -73.54.
        assertEquals("3", RestaurantServer.sessions.get(session()).lid);
        Intent next = nextStarted();
        assertEquals(MainViewController.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void startOrderStaysWhenTheServerRefuses() throws Exception {
        IntroViewController activity = launch(null);
        // Emptying the locations after the screen has loaded makes the server refuse the order.
        // settle gives the request thread time to run before the test checks that nothing started.
        RestaurantServer.data.put("locations", new JSONArray());
        activity.findViewById(R.id.imageButtonDelivery).performClick();
        activity.findViewById(R.id.startOrderFire).performClick();
        settle();
        assertNull(nextStarted());
    }

    @Test
    public void failedLoadSaysSoAndRetries() throws Exception {
        RestaurantServer.data.put("locations", new JSONArray());
        // Built directly, not with launch, because the loaded layout never appears while loading
        // fails.
        IntroViewController activity = Robolectric.buildActivity(IntroViewController.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The locations could not be loaded.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The data is restored before the negative button is pressed, so the reload it triggers
        // succeeds.
        RestaurantServer.start("stubs/restaurant.json");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> activity.findViewById(R.id.textViewAddress) != null);
    }

    @Test
    public void changeLocationOpensTheLocationsList() throws Exception {
        // Tapping the address opens the locations list.
        launch(null).findViewById(R.id.textViewAddress).performClick();
        assertEquals(LocationsViewController.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void searchRelaunchesAtThePlaceFound() throws Exception {
        IntroViewController activity = launch(null);
        EditText field = activity.findViewById(R.id.editText);
        field.setText("nowhere");
        // An unknown place must start nothing.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertNull(nextStarted());

        // The upper-case query still finds "2 Library Ln, Northfield". Its address and coordinates
        // come back as extras that relaunch the intro screen at that place.
        field.setText("LIBRARY");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = nextStarted();
        assertEquals(IntroViewController.class.getName(), next.getComponent().getClassName());
        assertEquals("2 Library Ln, Northfield", next.getStringExtra("placeAddress"));
        assertEquals(41.051, next.getDoubleExtra("myLat", 0), 1e-9);
        assertEquals(-73.538, next.getDoubleExtra("myLong", 0), 1e-9);
    }
}
