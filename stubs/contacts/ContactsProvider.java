/*
 * Stand-in for the phone's contacts provider, which Robolectric does not have. Registered for the
 * authorities "com.android.contacts" and "contacts", it keeps the contacts in an in-memory SQLite
 * database filled from a plain data file: stubs/contacts.txt, or the file that the "contacts"
 * system property names. One raw contact (a person of the old People table) a line: a name, a comma
 * and a phone number, which may be empty. As on a phone, raw contacts of the same name are joined
 * into one contact, and contacts are numbered apart from raw contacts.
 * It answers only what the contact screen calls: the queries on
 * content://com.android.contacts/contacts and .../raw_contacts, and the photo write on
 * content://contacts/people/<raw contact id>/photo.
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int PERSON_PHOTO = 2;
    private static final int RAW_CONTACTS = 3;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URIS.addURI("com.android.contacts", "contacts", CONTACTS);
        URIS.addURI("contacts", "people/#/photo", PERSON_PHOTO);
        URIS.addURI("com.android.contacts", "raw_contacts", RAW_CONTACTS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                + " display_name TEXT, has_phone_number INTEGER, photo BLOB)");
        db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name,"
                + " CAST(MAX(has_phone_number) AS INTEGER) AS has_phone_number, MAX(photo) AS photo"
                + " FROM raw_contacts GROUP BY contact_id");
        Map<String, Integer> contactIds = new HashMap<>();
        try {
            for (String line : Files.readAllLines(
                    Paths.get(System.getProperty("contacts", "stubs/contacts.txt")))) {
                if (line.isBlank()) {
                    continue;
                }
                int comma = line.lastIndexOf(',');
                String number = comma < 0 ? "" : line.substring(comma + 1);
                String name = (comma < 0 ? line : line.substring(0, comma)).trim();
                ContentValues row = new ContentValues();
                row.put("contact_id", contactIds.computeIfAbsent(name, n -> contactIds.size() + 1));
                row.put("display_name", name);
                row.put("has_phone_number", number.isBlank() ? 0 : 1);
                db.insert("raw_contacts", null, row);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = URIS.match(uri);
        if (match != CONTACTS && match != RAW_CONTACTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return db.query(match == CONTACTS ? "contacts" : "raw_contacts", projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (URIS.match(uri) != PERSON_PHOTO) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues row = new ContentValues();
        row.put("photo", values.getAsByteArray("data"));
        return db.update("raw_contacts", row, "_id = ?",
                new String[] { uri.getPathSegments().get(1) });
    }

    @Override
    public String getType(Uri uri) {
        // This always returns null here, whereas Android's contacts provider returns a MIME type
        // for its contact URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This always throws here, whereas the real contacts provider accepts inserts of new
        // contacts.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // This always throws here, whereas the real contacts provider deletes contacts.
        throw new UnsupportedOperationException();
    }
}
