/*
 * Mirrors a server contact list into the device contacts provider, under one account of this app's
 * type, acting as that account's sync adapter. sync makes sure the account exists and maps each of
 * its raw contacts' source ids to row ids. It then walks the incoming list: an unknown id gets a
 * new raw contact, and a known one has all its data rows dropped. Either way, the contact gets
 * fresh name, phone and email rows. Raw contacts still left in the map were not in the list, so
 * they are deleted, and the counts go into the returned Result.
 */
package com.sydaza.contactsync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ContactStore {
    static final String ACCOUNT_TYPE = "com.sydaza.contactsync";
    private static final String OF_ACCOUNT = RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=?";
    /**
     * Both URIs carry the sync-adapter flag, so the provider treats these writes as coming from
     * the account's sync adapter rather than from the user.
     */
    private static final Uri RAW = asSyncAdapter(RawContacts.CONTENT_URI);
    private static final Uri DATA = asSyncAdapter(Data.CONTENT_URI);

    static class Result extends SyncRunner.Result {
    }

    static Result sync(Context ctx, String account, List<ContactItem> contacts) {
        AccountManager.get(ctx).addAccountExplicitly(new Account(account, ACCOUNT_TYPE), null, null);
        ContentResolver r = ctx.getContentResolver();
        Map<String, Long> existing = new HashMap<>();
        try (Cursor c = r.query(RAW, new String[]{RawContacts._ID, RawContacts.SOURCE_ID}, OF_ACCOUNT, new String[]{account, ACCOUNT_TYPE}, null)) {
            while (c.moveToNext()) existing.put(c.getString(1), c.getLong(0));
        }

        Result out = new Result();
        for (ContactItem item : contacts) {
            // Removing rather than reading leaves exactly the contacts to delete in the map, and
            // an id listed twice is created again on its second pass.
            Long id = existing.remove(item.id);
            if (id == null) {
                ContentValues v = new ContentValues();
                v.put(RawContacts.ACCOUNT_NAME, account);
                v.put(RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE);
                v.put(RawContacts.SOURCE_ID, item.id);
                id = ContentUris.parseId(r.insert(RAW, v));
                out.created++;
            } else {
                // Each update rewrites every data row from scratch, so a field cleared on the
                // server disappears here too.
                r.delete(DATA, Data.RAW_CONTACT_ID + "=?", new String[]{String.valueOf(id)});
                out.updated++;
            }
            String[][] rows = {{StructuredName.CONTENT_ITEM_TYPE, item.name}, {Phone.CONTENT_ITEM_TYPE, item.phone},
                    {Email.CONTENT_ITEM_TYPE, item.email}};
            for (String[] row : rows) {
                // An empty value gets no data row, and ContactSyncApi fills absent fields with
                // empty strings.
                if (row[1].isEmpty()) continue;
                ContentValues v = new ContentValues();
                v.put(Data.RAW_CONTACT_ID, id);
                v.put(Data.MIMETYPE, row[0]);
                v.put(Data.DATA1, row[1]);
                r.insert(DATA, v);
            }
        }
        for (long id : existing.values()) {
            r.delete(RAW, RawContacts._ID + "=?", new String[]{String.valueOf(id)});
            out.deleted++;
        }
        return out;
    }

    static void removeAccount(Context ctx, String account) {
        // Deletes every raw contact of the account, but the account itself stays registered with
        // AccountManager.
        ctx.getContentResolver().delete(RAW, OF_ACCOUNT, new String[]{account, ACCOUNT_TYPE});
    }

    private static Uri asSyncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }
}
