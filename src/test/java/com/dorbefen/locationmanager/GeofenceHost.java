package com.dorbefen.locationmanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.dorbefen.locationmanager.geofence.GeofenceService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** Plays Android and Play Services for the library: writes their intents and runs the service. */
public class GeofenceHost {

    public static Intent transition(int transition, String... requestIds) {
        Location location = new Location("gps");
        location.setLatitude(52.52);
        location.setLongitude(13.405);
        return new Intent()
                .putExtra("geofence.transition", transition)
                .putStringArrayListExtra("geofence.request_ids", new ArrayList<>(Arrays.asList(requestIds)))
                .putExtra("geofence.triggering_location", location);
    }

    public static Intent error(int errorCode) {
        return new Intent().putExtra("geofence.error_code", errorCode);
    }

    /** Starts the service with the intent, as Android does, and waits until it has handled it. */
    public static void handle(Intent intent) {
        ServiceController<GeofenceService> controller =
                Robolectric.buildService(GeofenceService.class, intent).create().startCommand(0, 1);
        Looper serviceLooper = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
        shadowOf(serviceLooper).idle();
        controller.destroy();
    }
}
