/*
 * Builds the contact list from the phone's address book. getInstance lazily makes one shared
 * helper on the application's ContentResolver, and release drops it so the next call makes a new
 * one. getContacts queries the phone-number rows sorted by display name, turns each row into a
 * ContactInfo and tags it with the head letter from PinyinUtil for the index. A contact with
 * several numbers gives several entries with the same id.
 */
package com.obbelix.bangbang.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.obbelix.bangbang.comm.utils.PinyinUtil;
import com.obbelix.bangbang.model.ContactInfo;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.ObbelixApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's address book: one ContactInfo per phone number, with the first letter of the
 * name for the index.
 */
public class ContactsHelper {

    private static ContactsHelper instance;

    private final ContentResolver resolver;

    private ContactsHelper(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public static synchronized ContactsHelper getInstance() {
        if (instance == null) {
            // The application's resolver is used, so the shared helper holds no Activity.
            instance = new ContactsHelper(ObbelixApplication.getInstance().getContentResolver());
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /** Every contact's phone numbers, sorted by name; empty when the book can't be read. */
    public List<ContactInfo> getContacts() {
        List<ContactInfo> contacts = new ArrayList<ContactInfo>();
        String[] projection = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};
        Cursor cursor = null;
        try {
            cursor = resolver.query(Phone.CONTENT_URI, projection, null, null,
                    Phone.DISPLAY_NAME + " ASC");
            // Column indexes 0, 1 and 2 follow the order of the projection above.
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(2);
                if (number == null) {
                    continue;
                }
                String name = cursor.getString(1);
                ContactInfo info = new ContactInfo();
                info.setId(cursor.getString(0));
                // A contact with no display name is listed under its number, which then also gives
                // the index letter.
                info.setName(name == null ? number : name);
                info.setPhone(number);
                info.setFirstLetter(PinyinUtil.getHeadChar(info.getName()));
                contacts.add(info);
            }
        } catch (SecurityException e) {
            BBLog.w("ContactsHelper", e);
        } finally {
            // Closed in finally so the cursor is released both on success and after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }
}
