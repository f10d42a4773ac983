/*
 * Drives GeofenceService with two transition intents and one error intent, printing each
 * GeofencingEvent that reaches the registered EventBus subscriber. It then builds three
 * LocationModel records from row text and prints the type each getJson returns. The subscriber
 * must be registered before the first handle call, or those events reach no one.
 */
package com.dorbefen.locationmanager;

import android.content.Context;
import android.location.Location;

import com.dorbefen.locationmanager.data.LocationDAO;
import com.dorbefen.locationmanager.data.LocationModel;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, under Robolectric: hands the geofence service two transitions and an error,
 * as Play Services would, prints what an EventBus subscriber receives, then builds three location
 * records from rows. The library's log lines go to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Subscribe
    public void onGeofencingEvent(GeofencingEvent event) {
        StringBuilder ids = new StringBuilder();
        // The ids are joined with a leading space each, so the enter event prints "geofences home
        // office".
        for (Geofence geofence : event.getTriggeringGeofences()) {
            ids.append(' ').append(geofence.getRequestId());
        }
        Location location = event.getTriggeringLocation();
        System.out.println("received transition " + event.getGeofenceTransition() + ", geofences" + ids
                + ", location " + location.getLatitude() + "," + location.getLongitude()
                + ", extras " + location.getExtras());
    }

    @Test
    public void run() {
        // ShadowLog output is routed to standard output before any service runs, so the library's
        // log lines print among the received events.
        ShadowLog.stream = System.out;
        EventBus.getDefault().register(this);
        GeofenceHost.handle(GeofenceHost.transition(Geofence.GEOFENCE_TRANSITION_ENTER, "home", "office"));
        GeofenceHost.handle(GeofenceHost.transition(Geofence.GEOFENCE_TRANSITION_DWELL, "office"));
        // Error code 1000 makes the service log a warning and post nothing, so this call adds no
        // "received" line.
        GeofenceHost.handle(GeofenceHost.error(1000));
        EventBus.getDefault().unregister(this);

        Context context = RuntimeEnvironment.getApplication();
        // Per LocationModelTest, these rows give a JSONObject, a JSONArray and null with one
        // logged error. The loop therefore prints "record 1: json JSONObject", then JSONArray,
        // then null.
        String[] rows = {"{\"uuid\":\"a1\",\"coords\":{\"latitude\":52.52}}", "[1,2,3]", "latitude=52.52"};
        for (int i = 0; i < rows.length; i++) {
            // The ids and uuids both come from i + 1, giving ids 1 to 3 in row order.
            LocationModel record = new LocationModel(new LocationDAO(context), i + 1, "uuid-" + (i + 1), "2026-12-18T12:00:00Z", rows[i]);
            Object json = record.getJson();
            System.out.println("record " + record.getId() + ": json " + (json == null ? "null" : json.getClass().getSimpleName()));
        }
    }
}
