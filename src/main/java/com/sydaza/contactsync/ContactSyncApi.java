/*
 * A small HTTP client for the server's JSON API. contacts fetches /api/contacts and turns each
 * array element into a ContactItem, and registerDevice posts the URL-encoded push token to
 * /api/devices. Both go through request, which sends the bearer token and either returns the body
 * or throws.
 */
package com.sydaza.contactsync;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

class ContactSyncApi {
    static List<ContactItem> contacts(String base, String token) throws Exception {
        JSONArray array = new JSONArray(request(base, "/api/contacts", token, null));
        List<ContactItem> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            ContactItem c = new ContactItem();
            // getString throws when an element has no id, while the other fields fall back to
            // empty strings.
            c.id = o.getString("id");
            c.name = o.optString("name");
            c.phone = o.optString("phone");
            c.email = o.optString("email");
            out.add(c);
        }
        return out;
    }

    static void registerDevice(String base, String token, String fcmToken) throws Exception {
        request(base, "/api/devices", token, "fcm_token=" + URLEncoder.encode(fcmToken, "UTF-8"));
    }

    private static String request(String base, String path, String token, String form) throws Exception {
        // Trailing slashes are stripped, so a base ending in '/' joined with '/api/contacts' gives
        // a single slash.
        HttpURLConnection c = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        int code = c.getResponseCode();
        // A non-2xx body comes from the error stream, which may be null, and is kept only for the
        // exception message.
        InputStream in = code / 100 == 2 ? c.getInputStream() : c.getErrorStream();
        String body = "";
        if (in != null) {
            Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
            if (s.hasNext()) body = s.next();
        }
        if (code / 100 != 2) throw new Exception("Server returned " + code + ": " + body);
        return body;
    }
}
