/*
 * Starts the contact screen with an avatar url, waits out its background work and prints the
 * names, toasts and photo sizes, optionally tapping one contact and pressing a series of dialog
 * buttons on it. launch builds the provider and the screen, press and pressInDialog click through
 * the dialog, and photoOf reads the result back through the content resolver. settle runs after
 * every step that may start background work, so each helper returns only once that work has ended.
 */
package com.fenverix.android.avatardiy;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import contacts.ContactsProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: starts ContactListActivity under Robolectric as the system would, over the
 * contacts provider's stand-in, and prints what the screen shows. Run by the README's start
 * command with -Durl=FILE_OR_HTTP_URL, and optionally -Dcontacts=FILE, -Dtap=NAME and
 * -Dpress=Add,Clear,Cancel (the dialog buttons pressed, in turn, on the tapped contact).
 * Its helpers serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactListStart {

    /**
     * Counts the toasts printToasts has already reported; launch sets it back to zero.
     */
    private static int toastsShown;

    @Test
    public void start() {
        String url = System.getProperty("url");
        if (url == null) {
            throw new IllegalArgumentException("Name the avatar: -Durl=FILE_OR_HTTP_URL");
        }
        ListView list = launch(url).get().findViewById(R.id.contacts_list);
        List<String> names = names(list);
        for (String name : names) {
            System.out.println("contact: " + name);
        }
        printToasts();
        String tap = System.getProperty("tap");
        if (tap == null) {
            return;
        }
        // Taps go by row position, so the name must match a listed row exactly; indexOf takes the
        // first row with that name.
        if (!names.contains(tap)) {
            throw new IllegalArgumentException("No contact listed as " + tap);
        }
        // With no press property, a single Add is pressed.
        for (String button : System.getProperty("press", "Add").split(",")) {
            System.out.println("tap " + tap + ", press " + button);
            press(list, names.indexOf(tap), button);
            printToasts();
            byte[] photo = photoOf(tap);
            System.out.println("photo of " + tap + ": "
                    + (photo == null ? "none" : photo.length + " bytes"));
        }
    }

    /** Registers the contacts stand-in, starts the screen for the avatar url and lets it load. */
    static ActivityController<ContactListActivity> launch(String url) {
        ProviderInfo info = new ProviderInfo();
        // Two authorities separated by a semicolon, so both URI families reach the same provider
        // instance.
        info.authority = "com.android.contacts;contacts";
        // Every launch builds a fresh provider, which reads the contacts file again.
        Robolectric.buildContentProvider(ContactsProvider.class).create(info);
        toastsShown = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class)
                .putExtra("url", url);
        // setup runs the activity through create, start and resume, so the list exists when it
        // returns.
        ActivityController<ContactListActivity> screen =
                Robolectric.buildActivity(ContactListActivity.class, intent).setup();
        settle();
        return screen;
    }

    /** The names that the list's rows show. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // getView with no view to reuse builds a row for every position, so names beyond the
            // visible rows are read as well.
            TextView row = list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.contact_name);
            names.add(row.getText().toString());
        }
        return names;
    }

    /** Taps the row at position, presses the dialog's button with that label and waits for it. */
    static void press(ListView list, int position, String label) {
        shadowOf(list).performItemClick(position);
        pressInDialog(label);
    }

    /** Presses the button with that label in the dialog that the tap opened, and waits for it. */
    static void pressInDialog(String label) {
        // Lets the tap's click handling run, so its dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Labels are matched exactly against the positive, neutral and negative slots, in that
        // order, and the first match is clicked.
        for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL,
                AlertDialog.BUTTON_NEGATIVE }) {
            Button button = dialog.getButton(which);
            if (button.getText().toString().equals(label)) {
                button.performClick();
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("No button " + label);
    }

    /** The photo that the stand-in holds for the contact of that name, or null. */
    static byte[] photoOf(String name) {
        // Reads through the contacts view, whose photo is the largest photo among the raw contacts
        // joined under that name.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.android.contacts/contacts"), new String[] { "photo" },
                "display_name = ?", new String[] { name }, null)) {
            c.moveToFirst();
            return c.getBlob(0);
        }
    }

    /** Runs the main looper until no progress dialog is showing, as the background work ends. */
    private static void settle() {
        // Allows the background work ten seconds in all.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Returns once the latest dialog is not a showing ProgressDialog. This also happens at
            // once when no dialog, or only an AlertDialog, has been opened.
            if (!(dialog instanceof ProgressDialog) || !dialog.isShowing()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Background work did not end");
            }
            try {
                // Sleeps between checks so the background work can finish and post its result to
                // the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Prints the toast on screen, if one was shown since the last call. */
    private static void printToasts() {
        // Only the latest toast's text is printed, so if several were shown since the last call,
        // the earlier ones are missing from the output.
        if (ShadowToast.shownToastCount() > toastsShown) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            toastsShown = ShadowToast.shownToastCount();
        }
    }
}
