/*
 * Stand-in for the phone's contacts provider, which Robolectric does not have. Registered for the
 * authorities "com.android.contacts" and "contacts", it keeps the contacts in an in-memory SQLite
 * table filled from a plain data file: stubs/contacts.txt, or the file that the "contacts" system
 * property names. One contact a line: a name, a comma and a phone number, which may be empty.
 * It answers only what the contact screen calls: the query on content://com.android.contacts/contacts
 * and the photo write on content://contacts/people/<id>/photo.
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

public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int PERSON_PHOTO = 2;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URIS.addURI("com.android.contacts", "contacts", CONTACTS);
        URIS.addURI("contacts", "people/#/photo", PERSON_PHOTO);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
                + " has_phone_number INTEGER, photo BLOB)");
        try {
            for (String line : Files.readAllLines(
                    Paths.get(System.getProperty("contacts", "stubs/contacts.txt")))) {
                if (line.isBlank()) {
                    continue;
                }
                int comma = line.lastIndexOf(',');
                String number = comma < 0 ? "" : line.substring(comma + 1);
                ContentValues row = new ContentValues();
                row.put("display_name", (comma < 0 ? line : line.substring(0, comma)).trim());
                row.put("has_phone_number", number.isBlank() ? 0 : 1);
                db.insert("contacts", null, row);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (URIS.match(uri) != CONTACTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (URIS.match(uri) != PERSON_PHOTO) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues row = new ContentValues();
        row.put("photo", values.getAsByteArray("data"));
        return db.update("contacts", row, "_id = ?", new String[] { uri.getPathSegments().get(1) });
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
