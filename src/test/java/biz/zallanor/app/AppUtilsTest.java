package biz.zallanor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixvarix.draw.Launch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void xorInPlaceChangesTheFirst1000BytesAndDecryptsBack() throws Exception {
        byte[] plain = new byte[3000];
        // The cast wraps every 256 bytes, so the pattern repeats, but every byte is only compared
        // with the same position.
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) i;
        File file = new File(context.getCacheDir(), "data.bin");
        Files.write(file.toPath(), plain);

        AppUtils.xorFileInPlace(file.getPath(), "com.ixvarix.draw", context.getCacheDir());
        byte[] stored = Files.readAllBytes(file.toPath());
        // This per-byte check holds only if none of the first 1000 key bytes is zero, because a
        // zero would leave that byte unchanged.
        for (int i = 0; i < 1000; i++) assertNotEquals(plain[i], stored[i]);
        // The file is 3000 bytes long so that it has an untouched tail past the 1000-byte
        // encrypted head.
        for (int i = 1000; i < 3000; i++) assertEquals(plain[i], stored[i]);

        File back = AppUtils.decryptToTempFile(file.getPath(), "com.ixvarix.draw", context.getCacheDir());
        assertArrayEquals(plain, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void unzipSkipsEntriesThatWouldLandOutsideTheTarget() throws Exception {
        File zip = new File(context.getCacheDir(), "lesson.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("step_00.png"));
            out.write(1);
            // From inside target, "../outside.png" would resolve to the cache dir itself, which is
            // the file the second assertFalse checks.
            out.putNextEntry(new ZipEntry("../outside.png"));
            out.write(2);
        }
        File target = new File(context.getCacheDir(), "lesson");
        target.mkdirs();

        AppUtils.unzip(zip.getPath(), target.getPath() + "/");

        assertTrue(new File(target, "step_00.png").exists());
        assertFalse(new File(context.getCacheDir(), "outside.png").exists());
        // The test expects unzip to delete the archive once it has extracted it.
        assertFalse(zip.exists());
    }

    @Test
    public void versionsAreReadFromTheServerAndFromStreams() throws Exception {
        // The server starts only once per process, so repeating this call in other tests costs
        // nothing.
        Launch.startServer();
        AppSettings.ServerURL = context.getString(com.ixvarix.draw.R.string.server_url);
        AppUtils tools = new AppUtils(context);

        // Expects version 2 from stubs/content/draw/maindatalist.xml. A path the server does not
        // have gets a 404 and must give -1.
        assertEquals(2, tools.readRemoteVersion("/draw/maindatalist.xml"));
        assertEquals(-1, tools.readRemoteVersion("/draw/missing.xml"));
        assertEquals(7, AppUtils.parseVersion(stream("<apps><version>7</version><app id=\"1\"/></apps>")));
        // A list without a version element must also give -1.
        assertEquals(-1, AppUtils.parseVersion(stream("<apps><app id=\"1\"/></apps>")));
    }

    @Test
    public void storeTypeAndStoreUrlFollowTheInstaller() {
        AppUtils tools = new AppUtils(context);
        // Each case pairs an installer package with the expected URL: both Google installers give
        // the market scheme, Amazon gives the amzn scheme, and an unknown store gives an empty
        // string.
        String[][] cases = {
            {"com.android.vending", "market://details?id=com.ixvarix.draw"},
            {"com.google.android.feedback", "market://details?id=com.ixvarix.draw"},
            {"com.amazon.venezia", "amzn://apps/android?p=com.ixvarix.draw"},
            {"org.example.store", ""},
        };
        for (String[] installer : cases) {
            context.getPackageManager().setInstallerPackageName("com.ixvarix.draw", installer[0]);
            // The installer name is the assertion message, so a failure names its case.
            assertEquals(installer[0], installer[1], tools.buildStoreUrl());
        }
        // A null installer, as with a sideloaded install, must map to APPSTORE_NONE.
        context.getPackageManager().setInstallerPackageName("com.ixvarix.draw", null);
        assertEquals(AppUtils.APPSTORE_NONE, tools.getAppStoreType());
    }

    static ByteArrayInputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }
}
