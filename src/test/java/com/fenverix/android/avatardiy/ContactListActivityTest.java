/*
 * Drives ContactListActivity end to end through ContactListStart. Each test writes a contacts
 * file, points the contacts property at it and launches with an avatar url. It then checks the
 * listed names, the toasts and the photo bytes the provider ends up holding. Avatars come from a
 * PNG, either in a temporary file or served over local HTTP.
 */
package com.fenverix.android.avatardiy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactListActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void forgetContactsFile() {
        // The provider reads this property each time a launch creates it, so clearing it keeps one
        // test's contacts file out of the next test.
        System.clearProperty("contacts");
    }

    private ActivityController<ContactListActivity> screen;

    /**
     * Contacts go one per line as name,number. The property must be set before launching, because
     * the provider is built and filled inside ContactListStart.launch. A second call replaces both
     * the provider's data and the screen.
     */
    private ListView launch(String url, String... contacts) throws IOException {
        File file = tmp.newFile();
        Files.write(file.toPath(), Arrays.asList(contacts));
        System.setProperty("contacts", file.getPath());
        screen = ContactListStart.launch(url);
        return screen.get().findViewById(R.id.contacts_list);
    }

    private void key(int keyCode) {
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static byte[] avatarPng() {
        // The image is 8 by 6 rather than square, so the size checks would catch a swapped width
        // and height.
        Bitmap avatar = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private String avatarFile() throws IOException {
        File file = tmp.newFile("avatar.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(avatarPng());
        }
        return file.getPath();
    }

    /** The photo is a JPEG of the avatar's size. */
    private static void assertAvatarJpeg(byte[] photo) {
        // 0xFF 0xD8 is the JPEG start-of-image marker, so this shows the PNG avatar was stored as
        // a JPEG.
        assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xd8 }, Arrays.copyOf(photo, 2));
        Bitmap decoded = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        assertEquals(8, decoded.getWidth());
        assertEquals(6, decoded.getHeight());
    }

    @Test
    public void listsContactsWithANumberByNameOrToastsNoneFound() throws IOException {
        String avatar = avatarFile();
        // Adam Bell has an empty number and must be left out. The other two must come back sorted
        // by name, Mia before Zoe, even though the file lists Zoe first.
        ListView list = launch(avatar, "Zoe Ray,555-0102", "Adam Bell,", "Mia Cole,555-0101");
        assertEquals(Arrays.asList("Mia Cole", "Zoe Ray"), ContactListStart.names(list));
        assertNull(ShadowToast.getTextOfLatestToast());

        // A launch where no contact has a number gives an empty list and shows a toast.
        list = launch(avatar, "Adam Bell,");
        assertEquals(0, list.getCount());
        assertEquals("No Contact Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addWritesTheAvatarOnTheTappedContactAndClearRemovesIt() throws IOException {
        // Ann's two entries are one contact, so contact ids differ from People (raw contact) ids.
        ListView list = launch(avatarFile(), "Ann,1", "Ann,2", "Bob,3", "Cy,4");

        // Rows sort as Ann, Bob, Cy, so position 1 is Bob. Bob is raw contact 3 but contact 2, so
        // treating 2 as the People id would write Ann's second entry, which the null check on Ann
        // would catch.
        ContactListStart.press(list, 1, "Add");
        assertEquals("Get Job Done!", ShadowToast.getTextOfLatestToast());
        assertAvatarJpeg(ContactListStart.photoOf("Bob"));
        assertNull(ContactListStart.photoOf("Ann"));
        assertNull(ContactListStart.photoOf("Cy"));

        // Clearing the toast record lets the next check show that Cancel itself raises no toast,
        // rather than seeing the one from Add.
        ShadowToast.reset();
        ContactListStart.press(list, 1, "Cancel");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertAvatarJpeg(ContactListStart.photoOf("Bob"));

        ContactListStart.press(list, 1, "Clear");
        assertEquals("Get Job Done!", ShadowToast.getTextOfLatestToast());
        assertNull(ContactListStart.photoOf("Bob"));

        // After a full stop and restart, the screen must still be able to write a photo.
        screen.pause().stop().restart().resume();
        ContactListStart.press(list, 1, "Add");
        assertAvatarJpeg(ContactListStart.photoOf("Bob"));
    }

    @Test
    public void enterOnARowScrolledIntoViewWritesThatContact() throws IOException {
        String[] contacts = new String[20];
        for (int i = 0; i < contacts.length; i++) {
            // Numbering from 10 keeps every name two digits long, so sorting by name keeps file
            // order and row i is C(10+i).
            contacts[i] = "C" + (10 + i) + "," + i;
        }
        ListView list = launch(avatarFile(), contacts);
        // Pressing down this many times moves the selection from row 0 to row below, the last row
        // the list showed at launch.
        int below = list.getLastVisiblePosition();
        list.requestFocusFromTouch();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < below; i++) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        ContactListStart.pressInDialog("Add");
        assertAvatarJpeg(ContactListStart.photoOf("C" + (10 + below)));
        // The next row must stay without a photo, so an off-by-one selection fails the test.
        assertNull(ContactListStart.photoOf("C" + (11 + below)));
    }

    @Test
    public void httpAvatarBecomesThePhotoAndAFailedDownloadToasts() throws IOException {
        byte[] png = avatarPng();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/avatar.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ListView list = launch(base + "/avatar.png", "Ann,1");
            assertNull(ShadowToast.getTextOfLatestToast());
            ContactListStart.press(list, 0, "Add");
            assertAvatarJpeg(ContactListStart.photoOf("Ann"));

            // No handler serves this path, so the server answers 404. The load at launch already
            // toasts, and Add then toasts again and writes no photo.
            list = launch(base + "/missing.png", "Ann,1");
            assertEquals("Error loading image", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            ContactListStart.press(list, 0, "Add");
            assertEquals("Error loading image", ShadowToast.getTextOfLatestToast());
            assertNull(ContactListStart.photoOf("Ann"));
        } finally {
            server.stop(0);
        }
    }
}
