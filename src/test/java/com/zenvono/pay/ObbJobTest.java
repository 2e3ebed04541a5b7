/*
 * Checks the expansion-file start. GoogleDownloadActivity, the launcher screen, starts AppActivity
 * only once the OBB exists, and GoogleObbUtil unzips it into the files folder. An OBB carrying the
 * same version marker is not unzipped again, a marker for another version causes a fresh unzip,
 * and an entry climbing out with ../ must not be written outside the folder. The alarm receiver
 * must queue a downloader request naming its own class.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.GoogleDownloadActivity;
import org.cocos2dx.service.GoogleDownloadAlarmReceiver;
import org.cocos2dx.service.GoogleObbUtil;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Expansion file; GoogleObbUtil's unzip and version marker. */
public class ObbJobTest extends SdkTestBase {

    /**
     * Zip entry named for version 1. After it is unzipped, a later OBB with the same marker is not
     * extracted again.
     */
    private static final String MARKER = "main.1.org.cocos2dx.javascript.txt";

    /**
     * Writes the OBB at the path GoogleObbUtil uses, from alternating entry-name and content
     * arguments.
     */
    private static void putObb(String... entries) throws Exception {
        File obb = new File(GoogleObbUtil.getObbFilePath(app()));
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes("UTF-8"));
            }
        }
    }

    /** Launches the app from its launcher: GoogleDownloadActivity. */
    private static Intent openObbScreen() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(GoogleDownloadActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(GoogleDownloadActivity.class, launch).setup();
        // Returns the activity the screen started, or null when it started none.
        return nextStarted();
    }

    /**
     * Reads a file under the app's files folder as UTF-8 text.
     */
    private static String file(String path) throws Exception {
        return new String(Files.readAllBytes(new File(app().getFilesDir(), path).toPath()), "UTF-8");
    }

    @Test
    public void obbUnzippedOnceThenGameStarts() throws Exception {
        // With no OBB yet, nothing is started.
        assertNull(openObbScreen());
        putObb("res/game.js", "v1", MARKER, "1");
        assertEquals(AppActivity.class.getName(), openObbScreen().getComponent().getClassName());
        assertEquals("v1", file("res/game.js"));
        // Same marker with new content: v1 stays on disk because no unzip happens.
        putObb("res/game.js", "v2", MARKER, "1");
        assertEquals(AppActivity.class.getName(), openObbScreen().getComponent().getClassName());
        assertEquals("v1", file("res/game.js"));
        int asked = DownloaderClientMarshaller.requests.size();
        new GoogleDownloadAlarmReceiver().onReceive(app(), new Intent());
        assertEquals(GoogleDownloadAlarmReceiver.class, DownloaderClientMarshaller.requests.get(asked).serviceClass);
    }

    @Test
    public void staleMarkerUnzipsAgainAndNothingLeavesTheFilesFolder() throws Exception {
        // A version 0 marker is unzipped first, so the version 1 OBB that follows counts as new.
        putObb("res/game.js", "v0", "main.0.org.cocos2dx.javascript.txt", "0");
        openObbScreen();
        putObb("../evil.js", "x", "res/game.js", "v1", MARKER, "1");
        openObbScreen();
        assertEquals("v1", file("res/game.js"));
        // The ../evil.js entry must not land in the parent of the files folder.
        assertFalse(new File(app().getFilesDir().getParentFile(), "evil.js").exists());
    }
}
