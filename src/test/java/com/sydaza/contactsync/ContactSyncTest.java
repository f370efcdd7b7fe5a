/*
 * Robolectric tests that run the whole app against a local HTTP server, which reads a temp JSON
 * file, and an SQLite-backed contacts provider. One test follows login from the account
 * authenticator through the first sync and job scheduling to logout. The other syncs by a direct
 * call, by the job service and by a push message while the file changes. It then checks push-token
 * registration and that reminder notifications open WebAppActivity.
 */
package com.sydaza.contactsync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.*;
import android.os.Looper;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.TextView;
import com.google.firebase.messaging.RemoteMessage;
import java.nio.file.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ctx.getSharedPreferences("saas_contact_sync", 0);
    private Path file;
    private server.ContactServer server;

    @Before
    public void setUp() throws Exception {
        file = Files.writeString(Files.createTempFile("contacts", ".json"), "[{\"id\":1,\"name\":\"Ann\"}]");
        // Port 0 lets the server pick a free port, which is read back when base_url is built.
        server = new server.ContactServer(0, "secret", file);
        Robolectric.setupContentProvider(contacts.ContactsProvider.class, ContactsContract.AUTHORITY);
        // The trailing slash checks that request strips it.
        prefs.edit().putString("base_url", "http://127.0.0.1:" + server.http.getAddress().getPort() + "/").putString("token", "secret").apply();
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        // Polls up to 200 times, 25 ms apart (about 5 seconds), idling the main looper each time
        // so that runOnUiThread posts run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void addedAccountLogsInSyncsAndSchedules() throws Exception {
        assertTrue(ctx instanceof WorkdaxerApplication);
        assertNotNull(Robolectric.setupService(SaasAccountAuthenticatorService.class).onBind(null));
        // addAccount ignores all its arguments, so nulls suffice.
        Intent login = new SaasAccountAuthenticator(ctx).addAccount(null, null, null, null, null).getParcelable("intent");
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());

        var activity = Robolectric.buildActivity(MainActivity.class, login).setup().get();
        TextView status = activity.findViewById(R.id.status);
        ((TextView) activity.findViewById(R.id.token)).setText("secret");
        activity.findViewById(R.id.login).performClick();
        // The seed file holds one contact, so the first sync creates exactly one.
        waitFor(() -> status.getText().toString().endsWith("Contacts: 1. Created: 1, updated: 0, deleted: 0"));
        var jobs = ctx.getSystemService(JobScheduler.class);
        // The pending job has to exist after login and be gone after logout.
        assertNotNull(jobs.getPendingJob(5256));
        activity.findViewById(R.id.logout).performClick();
        assertNull(jobs.getPendingJob(5256));
    }

    @Test
    public void jobAndPushesSyncAndOpenReminders() throws Exception {
        prefs.edit().putString("account_name", "Old").putString("legacy_account_name", "Old").apply();
        SyncRunner.run(ctx);
        prefs.edit().remove("account_name").apply();
        Files.writeString(file, "[{\"id\":1,\"name\":\"Bo\"},{\"id\":2,\"name\":\"Cy\"}]");
        var job = Robolectric.setupService(ContactSyncJobService.class);
        job.onStartJob(null);
        waitFor(() -> shadowOf(job).getIsJobFinished());
        Files.writeString(file, "[{\"id\":2,\"name\":\"Di\"},{\"id\":3}]");
        var push = Robolectric.setupService(WorkdaxerMessagingService.class);
        push.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "contact_sync").build());
        // Against the previous sync's ids 1 and 2, id 2 is updated, 3 is created and 1 is deleted,
        // which gives these counts.
        waitFor(() -> prefs.getString("last_sync_message", "").equals("Contacts: 2. Created: 1, updated: 1, deleted: 1"));
        // One data row is left, Di's name: contact 3 has no fields, and contact 1's rows went with
        // it through the provider's trigger.
        assertEquals(1, ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, null, null, null).getCount());
        push.onNewToken("device-1");
        // onNewToken reaches the server, which records the decoded token.
        assertEquals("[device-1]", server.devices.toString());

        push.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "reminder").addData("reminder_id", "7").build());
        var notification = shadowOf(ctx.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The notification's content intent is replayed to start WebAppActivity.
        var web = Robolectric.buildActivity(WebAppActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        var view = shadowOf((WebView) shadowOf(web.get()).getContentView());
        assertTrue(view.getLastLoadedUrl().endsWith("/index.php?menu=reminders&view=7"));
        // The second action's intent goes through onNewIntent and loads the snooze URL.
        web.newIntent(shadowOf(notification.actions[1].actionIntent).getSavedIntent());
        assertTrue(view.getLastLoadedUrl().endsWith("&snooze=7"));
    }
}
