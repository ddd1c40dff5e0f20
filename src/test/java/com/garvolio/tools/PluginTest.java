/*
 * Robolectric tests that call the clipboard and GameTools jobs against a fresh activity and check
 * their effects through Robolectric's shadows, not only through return values. Small helpers turn
 * those effects into values: a generated PNG, a count of MediaStore inserts, the data of the next
 * VIEW intent and the text of the last Unity log line. The referrer tests depend on call order:
 * PlayStore.install must register the service before googlePlayInstallReferrer runs, and
 * unityMessage must come afterwards so the main looper is drained first. Some state is static and
 * outlives one call, so the clipboard test resets ClipboardTools.clipboard and the second referrer
 * case clears the log.
 */
package com.garvolio.tools;

import static android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.PlayStore;
import com.garvolio.hwylc.resources.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, already taken
     * through setup.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static byte[] image() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A 4x3 bitmap is used so that the size can be checked again after SaveImageToAlbum
        // re-encodes it.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /** Images inserted into MediaStore; insertImage deletes its row again when it can't write. */
    private long imageInserts() {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Any deleted row fails here, so a count of 1 means that the insert was kept.
        assertTrue(resolver.getDeletedUris().isEmpty());
        // Only inserts on the external images URI are counted; inserts on any other table don't
        // change the result.
        return resolver.getInsertStatements().stream()
                .filter(insert -> insert.getUri().equals(EXTERNAL_CONTENT_URI)).count();
    }

    private String startedView() {
        // getNextStartedActivity removes the intent from the queue, so each call reads a different
        // start; if nothing was started it returns null and getAction throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    private static String unityMessage() {
        // Runs whatever is queued on the main looper, so a message sent from a posted callback is
        // in the log before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        String message = logs.get(logs.size() - 1).msg;
        assertTrue(message, message.startsWith("Game-SDK.OnInstallReferrer: "));
        return message.substring("Game-SDK.OnInstallReferrer: ".length());
    }

    @Test
    public void clipboardGivesNullStringBeforeAnyCopyThenTheLastCopiedText() {
        // The field is static, so a copy made in an earlier test could otherwise still be there.
        ClipboardTools.clipboard = null;
        assertEquals("null", ClipboardTools.getTextFromClipboard());
        ClipboardTools.copyTextToClipboard(activity, "first");
        assertEquals("first", ClipboardTools.getTextFromClipboard());
        ClipboardTools.copyTextToClipboard(activity, "second");
        assertEquals("second", ClipboardTools.getTextFromClipboard());
    }

    @Test
    public void shareTextToLineViewsLineTextUrl() {
        GameTools.ShareTextToLine(activity, "hello");
        assertEquals("line://msg/text/hello", startedView());
    }

    @Test
    public void shareImgToLineViewsTheInsertedImage() {
        GameTools.ShareImgToLine(activity, image());
        assertEquals(1, imageInserts());
        // The last path segment must be digits, which is the row id of the inserted image appended
        // to the content URI.
        assertTrue(startedView().matches("line://msg/image/" + EXTERNAL_CONTENT_URI + "/\\d+"));
    }

    @Test
    public void saveImageToMediaStoreInsertsOrReturnsFalse() {
        assertTrue(GameTools.saveImageToMediaStore(activity, image()));
        assertEquals(1, imageInserts());
        // With a null context the call gives false instead of throwing.
        assertFalse(GameTools.saveImageToMediaStore(null, image()));
    }

    @Test
    public void savePhotoAlubmInsertsTheFilesImage() throws Exception {
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image());
        }
        // Nothing is returned, so the insert count is the only evidence that the file was read.
        GameTools.SavePhotoAlubm(activity, file.getPath());
        assertEquals(1, imageInserts());
    }

    @Test
    public void saveImageToAlbumWritesJpegInsertsAndScans() {
        assertTrue(GameTools.SaveImageToAlbum(activity, image(), "Pics", "a.jpg"));
        File file = new File(Environment.getExternalStorageDirectory(), "Pics/a.jpg");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, which fills outMimeType, outWidth and outHeight without
        // loading the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // The three values are joined into one string, so a single assertion shows the PNG input
        // was written as a JPEG of the same 4x3 size.
        assertEquals("image/jpeg 4x3", options.outMimeType + " " + options.outWidth + "x" + options.outHeight);
        assertEquals(1, imageInserts());
        // The first broadcast sent by the application must be the scan request for the new file.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());

        // Three bytes can't be decoded as an image, so the call gives false.
        assertFalse(GameTools.SaveImageToAlbum(activity, new byte[] {1, 2, 3}, "Pics", "b.jpg"));
    }

    @Test
    public void installReferrerReachesUnityAsJson() throws Exception {
        // Registers the package and its referrer binder; without it, the message is empty, as the
        // next test shows.
        PlayStore.install("utm_source=game", 1700000000L, 1700000100L);
        GameTools.googlePlayInstallReferrer(activity);
        JSONObject json = new JSONObject(unityMessage());
        assertEquals("utm_source=game", json.getString("install_referrer"));
        assertEquals(1700000000L, json.getLong("referrer_click_timestamp_seconds"));
        assertEquals(1700000100L, json.getLong("install_begin_timestamp_seconds"));
    }

    @Test
    public void installReferrerWithoutUsablePlayStoreSendsEmptyMessage() {
        // No Play Store is installed yet, so the message is the empty string.
        GameTools.googlePlayInstallReferrer(activity);
        assertEquals("", unityMessage());

        PlayStore.install("utm_source=game", 1700000000L, 1700000100L);
        // The package and service stay installed, but binding for this action now fails.
        shadowOf(activity.getApplication())
                .declareActionUnbindable("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
        // Without the clear, a second call that logged nothing would still pass on the first
        // call's empty line.
        ShadowLog.clear();
        GameTools.googlePlayInstallReferrer(activity);
        assertEquals("", unityMessage());
    }

    @Test
    public void safedkStartIgnoresNullIntent() {
        GameTools.safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, null);
        // A null intent starts nothing and doesn't throw.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void manifestPointsAtNetworkSecurityConfig() throws Exception {
        assertEquals(R.xml.network_security_config, activity.getApplicationInfo().networkSecurityConfigRes);
        XmlResourceParser xml = activity.getResources().getXml(R.xml.network_security_config);
        xml.next(); // the first event is START_DOCUMENT again
        // nextTag skips any whitespace and stops on the root element.
        xml.nextTag();
        assertEquals("network-security-config", xml.getName());
    }
}
