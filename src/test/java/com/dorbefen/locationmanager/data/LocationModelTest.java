/*
 * Checks how LocationModel parses its row's JSON text. Object text becomes a JSONObject and array
 * text a JSONArray. Any other or truncated text leaves getJson null and logs one ERROR line.
 * fromRow fixes every field except the text, so only parsing varies.
 */
package com.dorbefen.locationmanager.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LocationModelTest {

    private static LocationModel fromRow(String json) {
        return new LocationModel(new LocationDAO(RuntimeEnvironment.getApplication()), 7, "uuid-7", "2026-12-18T12:00:00Z", json);
    }

    /**
     * Counts ERROR-priority entries in everything ShadowLog has captured so far, so counts within
     * one test are cumulative.
     */
    private static int errorLines() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.ERROR) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void objectTextBecomesAJSONObject() throws Exception {
        LocationModel record = fromRow("{\"uuid\":\"uuid-7\",\"odometer\":12.5}");

        assertTrue(record.getJson() instanceof JSONObject);
        // A delta of 0 works because 12.5 is exactly representable as a double.
        assertEquals(12.5, ((JSONObject) record.getJson()).getDouble("odometer"), 0);
        // A successful parse must log no error at all.
        assertEquals(0, errorLines());
    }

    @Test
    public void arrayTextBecomesAJSONArray() {
        LocationModel record = fromRow("[1,2,3]");

        assertTrue(record.getJson() instanceof JSONArray);
        assertEquals(3, ((JSONArray) record.getJson()).length());
    }

    @Test
    public void otherOrBrokenTextIsLoggedAndLeavesJsonNull() {
        assertNull(fromRow("odometer=12.5").getJson());
        assertEquals(1, errorLines());

        assertNull(fromRow("{\"odometer\":").getJson());
        // The count reaches 2, not 1, because errorLines includes the error from the first bad
        // row.
        assertEquals(2, errorLines());
    }
}
