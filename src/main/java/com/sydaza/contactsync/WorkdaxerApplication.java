/*
 * Initializes Firebase through FcmTokenRegistrar once when the application process starts.
 */
package com.sydaza.contactsync;

import android.app.Application;

public class WorkdaxerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FcmTokenRegistrar.initializeFirebase(this);
    }
}
