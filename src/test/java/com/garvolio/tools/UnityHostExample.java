// Example, no test: it plays the Unity game's part under Robolectric, calling each job of the
// plug-in once as the game would and printing what each gave back or did. Unity's and SafeDK's
// stand-ins write to the log, which goes to standard output. Run: mvn -B -q test -Dtest=UnityHostExample
package com.garvolio.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.PlayStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must run before googlePlayInstallReferrer at the end, or the message sent to Unity is
        // empty.
        PlayStore.install("utm_source=example&utm_medium=banner", 1700000000L, 1700000100L);
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        byte[] image = bytes.toByteArray();
        // SavePhotoAlubm takes a path rather than bytes, so the same PNG is also written to a
        // cache file.
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(image);
        }

        ClipboardTools.copyTextToClipboard(activity, "Hello from the game");
        System.out.println("getTextFromClipboard: " + ClipboardTools.getTextFromClipboard());
        GameTools.ShareTextToLine(activity, "Hello");
        printStarted(activity);
        GameTools.ShareImgToLine(activity, image);
        printStarted(activity);
        System.out.println("saveImageToMediaStore: " + GameTools.saveImageToMediaStore(activity, image));
        GameTools.SavePhotoAlubm(activity, photo.getPath());
        // Counts every insert statement without filtering by URI, so any other insert would be
        // counted as well.
        System.out.println("MediaStore inserts: "
                + shadowOf(activity.getContentResolver()).getInsertStatements().size());
        boolean saved = GameTools.SaveImageToAlbum(activity, image, "GameAlbum", "shot.jpg");
        File album = new File(Environment.getExternalStorageDirectory(), "GameAlbum/shot.jpg");
        // File.length gives 0 when the file doesn't exist, so a failed write shows as 0 bytes.
        System.out.println("SaveImageToAlbum: " + saved + ", " + album + " (" + album.length() + " bytes)");
        // Takes the first broadcast, which is the media-scanner request from SaveImageToAlbum;
        // this throws if nothing was broadcast.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        System.out.println("broadcast: " + scan.getAction() + " " + scan.getData());
        GameTools.googlePlayInstallReferrer(activity);
        // Drains the main looper so that the referrer reply is delivered and its Unity log line is
        // printed before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printStarted(Activity activity) {
        // Each call removes one started intent, so it prints the intent started by the share call
        // just before it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + started.getAction() + " " + started.getData());
    }
}
