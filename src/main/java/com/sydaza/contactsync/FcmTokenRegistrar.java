/*
 * Sends the stored push token to the server once both it and the login token are saved. register
 * returns quietly when either one is empty and swallows any network error, so it can be called
 * repeatedly.
 */
package com.sydaza.contactsync;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

class FcmTokenRegistrar {
    static void initializeFirebase(Context ctx) {
        FirebaseApp.initializeApp(ctx);
    }

    static void register(Context ctx) {
        SharedPreferences p = ctx.getSharedPreferences("saas_contact_sync", Context.MODE_PRIVATE);
        String token = p.getString("token", "");
        String fcmToken = p.getString("fcm_token", "");
        if (token.isEmpty() || fcmToken.isEmpty()) return;
        try {
            ContactSyncApi.registerDevice(p.getString("base_url", ""), token, fcmToken);
        } catch (Exception ignored) {
        }
    }
}
