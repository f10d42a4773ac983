/*
 * Runs GeofenceService on intents built by GeofenceHost and checks what it posts to the default
 * EventBus and what it logs. Enter, exit and dwell each post one event, with geofences in request
 * order, and log every request id as a box row. An error intent only logs its code as a warning.
 * The transition value 3 posts nothing. The subscriber is registered before each test and removed
 * after it, so one test's events never reach another instance.
 */
package com.dorbefen.locationmanager.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.dorbefen.locationmanager.GeofenceHost;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GeofenceServiceTest {
    /**
     * The list is thread-safe because EventBus runs the subscriber on the posting thread, which
     * may differ from the test thread that reads it.
     */
    private final List<GeofencingEvent> posted = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onGeofencingEvent(GeofencingEvent event) {
        posted.add(event);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void postsEnterExitAndDwellWithTheirGeofences() {
        GeofenceHost.handle(GeofenceHost.transition(Geofence.GEOFENCE_TRANSITION_ENTER, "home", "office"));
        GeofenceHost.handle(GeofenceHost.transition(Geofence.GEOFENCE_TRANSITION_EXIT, "gym"));
        GeofenceHost.handle(GeofenceHost.transition(Geofence.GEOFENCE_TRANSITION_DWELL, "park"));

        // Exactly three events prove each handle call posted once, with no duplicates.
        assertEquals(3, posted.size());
        assertPosted(posted.get(0), Geofence.GEOFENCE_TRANSITION_ENTER, "home", "office");
        assertPosted(posted.get(1), Geofence.GEOFENCE_TRANSITION_EXIT, "gym");
        assertPosted(posted.get(2), Geofence.GEOFENCE_TRANSITION_DWELL, "park");
        for (String requestId : new String[] {"home", "office", "gym", "park"}) {
            // Each id must appear at INFO in the TSLog.boxRow format, for example "║ gym\n".
            assertTrue(requestId, logged(Log.INFO, "║ " + requestId + "\n"));
        }
        assertTrue(posted.get(0).getTriggeringLocation().getExtras().containsKey(""));
    }

    @Test
    public void addsBatteryFiguresWhenAStickyBatteryIntentMatches() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent("").putExtra("", 2));

        GeofenceHost.handle(GeofenceHost.transition(Geofence.GEOFENCE_TRANSITION_ENTER, "home"));

        // The hidden extra names are all empty, so the last figure written, the charging state, is the one kept.
        Location location = posted.get(0).getTriggeringLocation();
        assertEquals(Boolean.TRUE, location.getExtras().get(""));
    }

    @Test
    public void errorEventLogsItsCodeAndPostsNothing() {
        GeofenceHost.handle(GeofenceHost.error(1000));

        assertTrue(posted.isEmpty());
        // The warning text must contain the numeric error code passed in the intent.
        assertTrue(logged(Log.WARN, "1000"));
    }

    @Test
    public void transitionOutsideTheSwitchPostsNothing() {
        // The value 3 equals none of ENTER (1), EXIT (2) or DWELL (4), so no branch posts an
        // event.
        GeofenceHost.handle(GeofenceHost.transition(3, "home"));

        assertTrue(posted.isEmpty());
    }

    /**
     * Checks the transition and that the geofence request ids match in number and in order.
     */
    private static void assertPosted(GeofencingEvent event, int transition, String... requestIds) {
        assertEquals(transition, event.getGeofenceTransition());
        List<Geofence> geofences = event.getTriggeringGeofences();
        assertEquals(requestIds.length, geofences.size());
        for (int i = 0; i < requestIds.length; i++) {
            assertEquals(requestIds[i], geofences.get(i).getRequestId());
        }
    }

    /**
     * Returns true when any captured entry has the given priority and contains the text anywhere
     * in its message.
     */
    private static boolean logged(int type, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == type && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
