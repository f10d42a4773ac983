/*
 * Holds one stored location record: its id, uuid, timestamp and parsed JSON payload, plus the
 * LocationDAO it came from. The constructor parses the payload as a JSONObject or JSONArray by its
 * first character; destroy and unlock hand the record back to that DAO.
 */
package com.dorbefen.locationmanager.data;

import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationModel {
    private LocationDAO dao       = null;
    private String uuid;
    private String timestamp;

    public Integer id         = null;
    public Object json        = null;
    public boolean destroyed  = false;


    public LocationModel(LocationDAO dao, Integer id, String uuid, String timestamp, String json) {
        this.dao = dao;
        this.id = id;
        this.uuid = uuid;
        this.timestamp = timestamp;
        try {
            // An empty string throws StringIndexOutOfBoundsException here, which the catch does
            // not handle; after a JSONException json stays null.
            if (json.charAt(0) == '{') {
                this.json = new JSONObject(json);
            } else if (json.charAt(0) == '[') {
                this.json = new JSONArray(json);
            } else {
                // Any other first character is rejected with a message decoded through both unlock
                // helpers.
                throw new JSONException(LocationModel$LocationDAO.unlock(LocationDAO$LocationModel.unlock("")));
            }
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error(LocationModel$LocationDAO.unlock(LocationDAO$LocationModel.unlock(""))+e.getMessage()));
            e.printStackTrace();
        }
    }
    public Boolean destroy() {
        // The flag is set before the DAO call, so it stays true whatever dao.destroy returns.
        destroyed = true;
        return dao.destroy(this);
    }
    public Integer getId() {
        return id;
    }
    public Object getJson() {
        return json;
    }

    public String getTimestamp() { return this.timestamp; }
    public String getUUID() { return this.uuid; }

    public Boolean unlock() {
        return dao.unlock(this);
    }
}
