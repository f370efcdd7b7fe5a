/*
 * Runs one contact sync from stored settings and records its outcome in shared preferences. run
 * reads the token, server URL and account names, fetches the contacts, removes a previously used
 * account, writes the list through ContactStore and stores a success summary with counts.
 * saveFailure stores an error status and message instead, for callers that catch the exception
 * thrown by run.
 */
package com.sydaza.contactsync;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class SyncRunner {
    static class Result {
        int total;
        int created;
        int updated;
        int deleted;
    }

    static Result run(Context ctx) throws Exception {
        SharedPreferences p = ctx.getSharedPreferences("saas_contact_sync", Context.MODE_PRIVATE);
        String token = p.getString("token", "");
        String base = p.getString("base_url", "");
        String account = p.getString("account_name", "workdaxer Contacts");
        String previousAccount = p.getString("legacy_account_name", "");

        // Missing login or server URL throws before any network call, so no contacts or
        // preferences are changed.
        if (token.isEmpty()) throw new Exception("Login first.");
        if (base.isEmpty()) throw new Exception("Server URL is missing.");

        // Fetching first means a failed request throws before the old account is removed or any
        // contacts are written.
        List<ContactItem> contacts = ContactSyncApi.contacts(base, token);

        // Drop contacts stored under a previously used account name
        if (!previousAccount.isEmpty() && !previousAccount.equals(account)) {
            ContactStore.removeAccount(ctx, previousAccount);
            // The legacy name is cleared only after removeAccount returns, so if removal throws,
            // the next run tries again.
            p.edit().remove("legacy_account_name").apply();
        }

        // saved holds the created, updated and deleted counts; out.total is the size of the
        // fetched list.
        ContactStore.Result saved = ContactStore.sync(ctx, account, contacts);

        Result out = new Result();
        out.total = contacts.size();
        out.created = saved.created;
        out.updated = saved.updated;
        out.deleted = saved.deleted;

        // Minute-precision timestamp in the device's default time zone; the US locale keeps the
        // digits ASCII.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        p.edit()
                .putString("last_sync_at", now)
                .putString("last_sync_status", "success")
                .putString("last_sync_message", "Contacts: " + out.total + ". Created: " + out.created + ", updated: " + out.updated + ", deleted: " + out.deleted)
                .apply();

        return out;
    }

    /**
     * Writes the same keys as a successful run but with status error, so the last outcome always
     * overwrites the previous one.
     */
    static void saveFailure(Context ctx, String message) {
        SharedPreferences p = ctx.getSharedPreferences("saas_contact_sync", Context.MODE_PRIVATE);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        p.edit()
                .putString("last_sync_at", now)
                .putString("last_sync_status", "error")
                .putString("last_sync_message", message)
                .apply();
    }
}
