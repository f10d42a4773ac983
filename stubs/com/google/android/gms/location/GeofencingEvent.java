// Stand-in for Google Play Services' GeofencingEvent, which is not served here: only the members
// that the library calls. fromIntent reads the event from the intent's extras in this layout:
//   "geofence.error_code"           int, absent when there is no error
//   "geofence.transition"           int, one of Geofence's GEOFENCE_TRANSITION_* values
//   "geofence.request_ids"          ArrayList<String>, the triggering geofences' request ids
//   "geofence.triggering_location"  android.location.Location
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    private static final int NO_ERROR = -1;

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences = new ArrayList<>();
    private final Location triggeringLocation;

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra("geofence.error_code", NO_ERROR);
        transition = intent.getIntExtra("geofence.transition", NO_ERROR);
        List<String> requestIds = intent.getStringArrayListExtra("geofence.request_ids");
        if (requestIds != null) {
            for (String requestId : requestIds) {
                triggeringGeofences.add(() -> requestId);
            }
        }
        triggeringLocation = intent.getParcelableExtra("geofence.triggering_location", Location.class);
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != NO_ERROR;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}
