package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message: not the real library. It holds only the data
 * map, the one part MyFirebaseMessagingService reads.
 * <p>
 * getData() returns the map as given, with the map's own toString(): the caller parses
 * {@code new JSONObject(data.toString()).getJSONObject("data")}. For a java.util map holding
 * {@code "data" -> "{\"type\":\"newTask\",...}"} that text is {@code {data={"type":"newTask",...}}},
 * which Android's JSON parser reads (it takes an unquoted key and '=' as the key separator), and the
 * value comes back as a JSONObject. A map that printed itself as strict JSON would instead quote
 * the value as a string, and getJSONObject("data") would fail; so no special Map is used. Other
 * entries should hold values without spaces or JSON punctuation, or the parse fails.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    /** A data message; for this app the map has a "data" entry whose value is a JSON object's text. */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
