/*
 * Login screen: it saves the server URL and token the user types. Then, on a background thread, it
 * schedules periodic sync, registers the push token, runs one sync at once and shows the status
 * kept in preferences. Logout only drops the token and cancels the schedule.
 */
package com.sydaza.contactsync;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

public class MainActivity extends Activity {
    private SharedPreferences prefs;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("saas_contact_sync", MODE_PRIVATE);
        TextView server = findViewById(R.id.server);
        TextView token = findViewById(R.id.token);
        status = findViewById(R.id.status);
        server.setText(prefs.getString("base_url", "https://app.example"));
        findViewById(R.id.login).setOnClickListener(v -> {
            prefs.edit().putString("base_url", server.getText().toString())
                    .putString("token", token.getText().toString()).apply();
            // Network work has to stay off the main thread, and login posts showStatus back to the
            // main thread when it is done.
            new Thread(this::login).start();
        });
        findViewById(R.id.logout).setOnClickListener(v -> {
            prefs.edit().remove("token").apply();
            SyncScheduler.cancel(this);
        });
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.POST_NOTIFICATIONS}, 1);
        showStatus();
    }

    private void login() {
        SyncScheduler.schedule(this);
        FcmTokenRegistrar.register(this);
        try {
            SyncRunner.run(this);
        } catch (Exception e) {
            SyncRunner.saveFailure(this, e.getMessage());
        }
        runOnUiThread(this::showStatus);
    }

    private void showStatus() {
        // Shows the time and status on one line and the message below, with any unset key printed
        // as an empty string.
        status.setText(prefs.getString("last_sync_at", "") + " " + prefs.getString("last_sync_status", "")
                + "\n" + prefs.getString("last_sync_message", ""));
    }
}
