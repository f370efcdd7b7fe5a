/*
 * Hosts the system account authenticator: one authenticator is built when the service is created,
 * and each bind returns its binder.
 */
package com.sydaza.contactsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SaasAccountAuthenticatorService extends Service {
    private SaasAccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new SaasAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
