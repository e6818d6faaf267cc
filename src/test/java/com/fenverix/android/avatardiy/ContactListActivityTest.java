package com.fenverix.android.avatardiy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactListActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void forgetContactsFile() {
        System.clearProperty("contacts");
    }

    private ListView launch(String url, String... contacts) throws IOException {
        File file = tmp.newFile();
        Files.write(file.toPath(), Arrays.asList(contacts));
        System.setProperty("contacts", file.getPath());
        return ContactListStart.launch(url).findViewById(R.id.contacts_list);
    }

    private static byte[] avatarPng() {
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
        assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xd8 }, Arrays.copyOf(photo, 2));
        Bitmap decoded = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        assertEquals(8, decoded.getWidth());
        assertEquals(6, decoded.getHeight());
    }

    @Test
    public void listsContactsWithANumberByNameOrToastsNoneFound() throws IOException {
        String avatar = avatarFile();
        ListView list = launch(avatar, "Zoe Ray,555-0102", "Adam Bell,", "Mia Cole,555-0101");
        assertEquals(Arrays.asList("Mia Cole", "Zoe Ray"), ContactListStart.names(list));
        assertNull(ShadowToast.getTextOfLatestToast());

        list = launch(avatar, "Adam Bell,");
        assertEquals(0, list.getCount());
        assertEquals("No Contact Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addWritesTheAvatarOnTheTappedContactAndClearRemovesIt() throws IOException {
        ListView list = launch(avatarFile(), "Ann,1", "Bob,2", "Cy,3");

        ContactListStart.press(list, 1, "Add");
        assertEquals("Get Job Done!", ShadowToast.getTextOfLatestToast());
        assertAvatarJpeg(ContactListStart.photoOf("Bob"));
        assertNull(ContactListStart.photoOf("Ann"));
        assertNull(ContactListStart.photoOf("Cy"));

        ShadowToast.reset();
        ContactListStart.press(list, 1, "Cancel");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertAvatarJpeg(ContactListStart.photoOf("Bob"));

        ContactListStart.press(list, 1, "Clear");
        assertEquals("Get Job Done!", ShadowToast.getTextOfLatestToast());
        assertNull(ContactListStart.photoOf("Bob"));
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

            launch(base + "/missing.png", "Ann,1");
            assertEquals("Error loading image", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }
}
