/*
 * Receives geofencing intents from Google Play services, logs the transition with the IDs of the
 * geofences that triggered it, adds battery level and charging state to the triggering location's
 * extras, and posts the event on the default EventBus. Every string literal here is passed first
 * through GeofenceService$TSGeofenceManager.decrypt and then through GeofenceCipherTables.decrypt,
 * so the inner cipher's output is the outer cipher's input.
 */
package com.dorbefen.locationmanager.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.logger.TSLog;

import org.greenrobot.eventbus.EventBus;

public class GeofenceService extends IntentService {
    private static final String label = GeofenceCipherTables.decrypt(GeofenceService$TSGeofenceManager.decrypt(""));

    public GeofenceService() {
        // IntentService needs a name for its worker thread, built from the same double decrypt.
        super(GeofenceCipherTables.decrypt(GeofenceService$TSGeofenceManager.decrypt("")));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Runs before the error check, so it happens for every delivered intent, including failed
        // events.
        BackgroundGeolocation.getInstance(this, intent);

        // An event with an error is logged with its code and never reaches the EventBus.
        if (event.hasError()) {
            TSLog.logger.warn(TSLog.warn(GeofenceCipherTables.decrypt(GeofenceService$TSGeofenceManager.decrypt("")) + event.getErrorCode()));
            return;
        }

        // This default is kept for any transition value other than enter, exit or dwell.
        String transitionType = GeofenceCipherTables.decrypt(GeofenceService$TSGeofenceManager.decrypt(""));
        switch (event.getGeofenceTransition()) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                transitionType = GeofenceCipherTables.decrypt(GeofenceService$TSGeofenceManager.decrypt(""));
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                transitionType = GeofenceCipherTables.decrypt(GeofenceService$TSGeofenceManager.decrypt(""));
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                transitionType = GeofenceCipherTables.decrypt(GeofenceService$TSGeofenceManager.decrypt(""));
                break;
        }

        // The log entry is a header naming the transition, one boxed row per triggering geofence
        // request ID, then a closing string.
        StringBuffer sb = new StringBuffer();
        sb.append(TSLog.header(GeofenceCipherTables.decrypt(GeofenceService$TSGeofenceManager.decrypt("")) + transitionType));
        for (Geofence geofence : event.getTriggeringGeofences()) {
            sb.append(TSLog.boxRow(geofence.getRequestId()));
        }
        sb.append(GeofenceCipherTables.decrypt(GeofenceService$TSGeofenceManager.decrypt("")));
        TSLog.logger.info(sb.toString());

        Location location = event.getTriggeringLocation();
        // Existing extras are reused so earlier keys survive; a new Bundle is used only when none
        // exist.
        Bundle extras = (location.getExtras() != null) ? location.getExtras() : new Bundle();
        extras.putString(GeofenceCipherTables.decrypt(GeofenceService$TSGeofenceManager.decrypt("")), GeofenceCipherTables.decrypt(GeofenceService$TSGeofenceManager.decrypt("")));

        // Registering a null receiver returns the current sticky battery broadcast without keeping
        // a registration; a null result skips the battery extras.
        Intent stickyIntent = registerReceiver(null, new IntentFilter(GeofenceCipherTables.decrypt(GeofenceService$TSGeofenceManager.decrypt(""))));
        if (stickyIntent != null) {
            int level = stickyIntent.getIntExtra(GeofenceCipherTables.decrypt(GeofenceService$TSGeofenceManager.decrypt("")), -1);
            int scale = stickyIntent.getIntExtra(GeofenceCipherTables.decrypt(GeofenceService$TSGeofenceManager.decrypt("")), -1);
            // Level is a fraction of scale, e.g. level 45 with scale 100 gives 0.45.
            float batteryLevel = level / (float) scale;

            extras.putFloat(GeofenceCipherTables.decrypt(GeofenceService$TSGeofenceManager.decrypt("")), batteryLevel);

            int status = stickyIntent.getIntExtra(GeofenceCipherTables.decrypt(GeofenceService$TSGeofenceManager.decrypt("")), -1);
            // Counts as charging only when the status is charging or full.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            extras.putBoolean(GeofenceCipherTables.decrypt(GeofenceService$TSGeofenceManager.decrypt("")), isCharging);
        }
        // The extras are written back onto the location inside the event, so subscribers to the
        // posted event can read them.
        location.setExtras(extras);

        // Only the three known transition types are posted; any other value ends the method after
        // logging.
        switch (event.getGeofenceTransition()) {
            case Geofence.GEOFENCE_TRANSITION_EXIT:
            case Geofence.GEOFENCE_TRANSITION_ENTER:
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                EventBus.getDefault().post(event);
                break;
        }
    }
}
