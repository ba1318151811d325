/* Stand-in for the old Mixpanel Android client (not served by any registry): queues events and
 * people updates in memory; a flush hands each queued entry to the log and empties the queue. */
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each token maps to one shared instance; track copies the super properties, adds distinct_id and
 * token, and queues the event, while set and increment queue "$set" or "$add" people updates.
 * Unlike the Mixpanel library, which posts its queued data to Mixpanel's servers, a flush here
 * sends nothing and only keeps the batch for getLastFlushedEvents or getLastFlushedPeople.
 */
public class MPMetrics {
    private static final String TAG = "MPMetrics";
    private static final Map<String, MPMetrics> INSTANCES = new HashMap<>();

    private final String token;
    private final JSONObject superProperties = new JSONObject();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> people = new ArrayList<>();
    private List<JSONObject> lastFlushedEvents = new ArrayList<>();
    private List<JSONObject> lastFlushedPeople = new ArrayList<>();
    private String distinctId;

    private MPMetrics(String token) {
        this.token = token;
    }

    /**
     * The context is ignored here, unlike the library, which uses it to reach its on-device
     * storage.
     */
    public static MPMetrics getInstance(Context context, String token) {
        synchronized (INSTANCES) {
            MPMetrics m = INSTANCES.get(token);
            if (m == null) {
                m = new MPMetrics(token);
                INSTANCES.put(token, m);
            }
            return m;
        }
    }

    public String getToken() {
        return token;
    }

    public synchronized JSONObject getSuperProperties() {
        return copy(superProperties);
    }

    public synchronized void registerSuperProperties(JSONObject props) {
        putAll(superProperties, props);
    }

    public synchronized void identify(String id) {
        distinctId = id;
    }

    public synchronized void track(String event, JSONObject props) {
        try {
            JSONObject p = copy(superProperties);
            putAll(p, props);
            if (distinctId != null) {
                p.put("distinct_id", distinctId);
            }
            p.put("token", token);
            events.add(new JSONObject().put("event", event).put("properties", p));
        } catch (JSONException e) {
            Log.e(TAG, "track failed", e);
        }
    }

    public synchronized void set(JSONObject props) {
        people("$set", copy(props));
    }

    public synchronized void set(String key, Object value) {
        try {
            people("$set", new JSONObject().put(key, value));
        } catch (JSONException e) {
            Log.e(TAG, "set failed", e);
        }
    }

    public synchronized void increment(String key, long amount) {
        try {
            people("$add", new JSONObject().put(key, amount));
        } catch (JSONException e) {
            Log.e(TAG, "increment failed", e);
        }
    }

    public synchronized void flushAll() {
        flushEvents();
        flushPeople();
    }

    public synchronized void flushEvents() {
        lastFlushedEvents = flush(events);
    }

    public synchronized void flushPeople() {
        lastFlushedPeople = flush(people);
    }

    public synchronized List<JSONObject> getEventsQueue() {
        return new ArrayList<>(events);
    }

    public synchronized List<JSONObject> getPeopleQueue() {
        return new ArrayList<>(people);
    }

    public synchronized List<JSONObject> getLastFlushedEvents() {
        return new ArrayList<>(lastFlushedEvents);
    }

    public synchronized List<JSONObject> getLastFlushedPeople() {
        return new ArrayList<>(lastFlushedPeople);
    }

    private void people(String op, JSONObject values) {
        try {
            JSONObject update = new JSONObject().put(op, values);
            if (distinctId != null) {
                update.put("$distinct_id", distinctId);
            }
            people.add(update);
        } catch (JSONException e) {
            Log.e(TAG, "people update failed", e);
        }
    }

    private static List<JSONObject> flush(List<JSONObject> queue) {
        List<JSONObject> batch = new ArrayList<>(queue);
        queue.clear();
        for (JSONObject entry : batch) {
            Log.i(TAG, entry.toString());
        }
        return batch;
    }

    private static JSONObject copy(JSONObject src) {
        JSONObject out = new JSONObject();
        putAll(out, src);
        return out;
    }

    private static void putAll(JSONObject dst, JSONObject src) {
        if (src == null) {
            return;
        }
        try {
            for (Iterator<String> it = src.keys(); it.hasNext(); ) {
                String k = it.next();
                dst.put(k, src.get(k));
            }
        } catch (JSONException e) {
            Log.e(TAG, "copy failed", e);
        }
    }
}
