/*
 * Handles Firebase pushes: a contact_sync push starts a background sync, and any other push
 * becomes a notification whose tap and action buttons open a page in WebAppActivity. Relative
 * paths from the push are joined to the stored server URL, which also receives a one-time
 * migration from a legacy address. New push tokens are saved to shared preferences before
 * FcmTokenRegistrar.register is called.
 */
package com.sydaza.contactsync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class WorkdaxerMessagingService extends FirebaseMessagingService {
    /**
     * Every notification is posted on this one channel, so user settings for it apply to all of
     * them.
     */
    private static final String CHANNEL_ID = "workdaxer_reminders";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SharedPreferences p = getSharedPreferences("saas_contact_sync", MODE_PRIVATE);
        p.edit().putString("fcm_token", token).apply();

        FcmTokenRegistrar.register(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        // Each field falls back to its default only when the key is absent, which is why url and
        // snoozeUrl are checked for null again later.
        String type = data.containsKey("type") ? data.get("type") : "";

        if ("contact_sync".equals(type)) {
            // The sync runs on a new thread and the method returns at once without showing a
            // notification; any exception is stored through saveFailure.
            new Thread(() -> {
                try {
                    SyncRunner.run(this);
                } catch (Exception e) {
                    SyncRunner.saveFailure(this, e.getMessage());
                }
            }).start();
            return;
        }

        String title = data.containsKey("title") ? data.get("title") : "workdaxer";
        String body = data.containsKey("body") ? data.get("body") : "";
        String reminderId = data.containsKey("reminder_id") ? data.get("reminder_id") : "";
        String url = data.containsKey("url") ? data.get("url") : "";

        // Reminder pushes with an id and no URL, or the generic list path, are pointed at the specific
        // reminder. All other pushes fall back to the reminder list.
        if (("reminder".equals(type) || "reminder_due".equals(type)) && !TextUtils.isEmpty(reminderId)
                && (url == null || url.trim().isEmpty() || "/app/reminders".equals(url))) {
            // For example, type reminder_due with reminder_id 42 and url /app/reminders becomes
            // /index.php?menu=reminders&view=42.
            url = "/index.php?menu=reminders&view=" + reminderId;
        } else if (url == null || url.trim().isEmpty()) {
            url = "/app/reminders";
        }

        String snoozeUrl = data.containsKey("snooze_url") ? data.get("snooze_url") : "";
        // A snooze path is built only for reminder types with an id and no snooze_url; otherwise
        // an empty value means no snooze button.
        if (("reminder".equals(type) || "reminder_due".equals(type))
                && (snoozeUrl == null || snoozeUrl.trim().isEmpty())
                && !TextUtils.isEmpty(reminderId)) {
            snoozeUrl = "/index.php?menu=reminders&snooze=" + reminderId;
        }

        String viewLabel = data.containsKey("viewDetails") ? data.get("viewDetails") : "View Details";
        String snoozeLabel = data.containsKey("snooze") ? data.get("snooze") : "Snooze";

        showNotification(title, body, url, snoozeUrl, viewLabel, snoozeLabel);
    }

    private void showNotification(String title, String body, String url, String snoozeUrl, String viewLabel, String snoozeLabel) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists does not reset its settings, so doing it for
        // every notification keeps the channel present.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "workdaxer reminders", NotificationManager.IMPORTANCE_DEFAULT);
        manager.createNotificationChannel(channel);

        SharedPreferences p = getSharedPreferences("saas_contact_sync", MODE_PRIVATE);
        String base = p.getString("base_url", "https://app.example");
        // Migrate a stored legacy server address to the current default
        if ("https://legacy.example".equals(base) || "https://legacy.example/".equals(base)) {
            base = "https://app.example";
            p.edit().putString("base_url", base).apply();
        }

        String openUrl = url;
        if (!openUrl.startsWith("http")) {
            openUrl = cleanBaseUrl(base) + openUrl;
        }

        Intent openIntent = new Intent(this, WebAppActivity.class);
        openIntent.putExtra("url", openUrl);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request codes come from the clock because extras are ignored when intents are matched;
        // with a fixed code, FLAG_UPDATE_CURRENT would overwrite an earlier notification's url.
        PendingIntent openPending = PendingIntent.getActivity(
                this,
                (int) System.currentTimeMillis(),
                openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(openPending);

        // The view action reuses the tap intent, so both open the same page.
        builder.addAction(android.R.drawable.ic_menu_view, viewLabel, openPending);

        if (snoozeUrl != null && !snoozeUrl.trim().isEmpty()) {
            String openSnoozeUrl = snoozeUrl;
            if (!openSnoozeUrl.startsWith("http")) {
                openSnoozeUrl = cleanBaseUrl(base) + openSnoozeUrl;
            }

            // The snooze button gets its own intent carrying the snooze URL, resolved against the
            // same base as the main link.
            Intent snoozeIntent = new Intent(this, WebAppActivity.class);
            snoozeIntent.putExtra("url", openSnoozeUrl);
            snoozeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent snoozePending = PendingIntent.getActivity(
                    this,
                    (int) (System.currentTimeMillis() % Integer.MAX_VALUE),
                    snoozeIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            builder.addAction(android.R.drawable.ic_popup_reminder, snoozeLabel, snoozePending);
        }

        // A clock-based id normally makes each push add a new notification rather than replace the
        // previous one.
        manager.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());
    }

    private String cleanBaseUrl(String base) {
        String b = base.trim();
        while (b.endsWith("/")) b = b.substring(0, b.length() - 1);
        return b;
    }
}
