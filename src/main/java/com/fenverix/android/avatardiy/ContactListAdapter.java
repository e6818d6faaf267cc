/*
 * Adds nothing to SimpleCursorAdapter: the constructor passes every argument on, so the caller's
 * from and to arrays alone decide which cursor columns fill which row views.
 */
package com.fenverix.android.avatardiy;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * The contact list's adapter: binds each contact's name column into the row layout's name view.
 */
public class ContactListAdapter extends SimpleCursorAdapter {

    public ContactListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }
}
