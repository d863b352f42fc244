/*
 * Checks AdPlugIn's Firebase features: analytics logging, Remote Config values, the rank id,
 * downloaded database data with its cache, scores, infobox version and content, and Storage
 * upload, download and cancel with their metadata. Service inputs are given as system properties
 * naming files in a per-test temporary folder: the storage directory is set before every test,
 * while the config and database files are set by a test before it calls start(). All three
 * properties are cleared afterwards. Most results arrive later, so tests poll with await or
 * awaitCall. localVersion reads the per-user version the plugin keeps in the "firebase_storage"
 * preferences, which the Storage tests compare against the remote metadata.
 */
package com.calvonia.adplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Job 15: Firebase analytics, Remote Config, Realtime Database (scores, infobox) and Storage files. */
public class FirebaseTest extends PluginTestBase {
    /**
     * JUnit makes a new temporary folder for each test and deletes it afterwards, so every test
     * starts with an empty bucket.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void freshServices() throws Exception {
        // Signing out keeps a Facebook user from an earlier test out of the rank id and the
        // per-user storage keys.
        AdPlugIn.logoutFacebook();
        // Set here so the setting is in place before the test's start().
        System.setProperty("firebase.storage.dir", tmp.newFolder("bucket").getPath());
    }

    @After
    public void clearSettings() {
        // Clearing all three keeps one test's files from being read by the next test.
        System.clearProperty("firebase.storage.dir");
        System.clearProperty("firebase.remoteconfig.file");
        System.clearProperty("firebase.database.file");
    }

    @Test
    public void analyticsGetsEventsAndUserPropertiesUnlessSwitchedOff() {
        start();
        AdPlugIn.firebaseEvent("level_up");
        AdPlugIn.firebaseSetUserProperty("vip", "gold");
        // Once analytics is switched off, later events are dropped, so exactly two messages are
        // logged.
        AdPlugIn.setIsUseFireBaseAnalytics(false);
        AdPlugIn.firebaseEvent("ignored");
        List<String> sent = new ArrayList<>();
        // Messages logged under the FirebaseAnalytics tag are taken as what was sent.
        ShadowLog.getLogsForTag("FirebaseAnalytics").forEach(l -> sent.add(l.msg));
        assertEquals(2, sent.size());
        // The event line goes on after the name, so only its start is compared.
        assertTrue(sent.get(0), sent.get(0).startsWith("event level_up "));
        assertEquals("property vip=gold", sent.get(1));
    }

    @Test
    public void remoteConfigValuesAreReadAfterTheStartupFetch() throws Exception {
        File cfg = write(tmp.newFile("config.json"), "{\"greeting\":\"hello\",\"coins\":42}");
        // The file must be named before start(), which triggers the fetch the values come from.
        System.setProperty("firebase.remoteconfig.file", cfg.getPath());
        start();
        // Polling waits for the fetch to land; read earlier, the getter would not yet answer the
        // value.
        assertTrue(await(() -> AdPlugIn.getFrieBaseCfgString("greeting").equals("hello")));
        assertEquals(42, AdPlugIn.getFrieBaseCfgLong("coins"));
        // A missing key reads as an empty string, and a text value read as a long reads as 0.
        assertEquals("", AdPlugIn.getFrieBaseCfgString("missing"));
        assertEquals(0, AdPlugIn.getFrieBaseCfgLong("greeting"));
    }

    @Test
    public void rankIdPrefersFacebookThenAdvertisingIdThenDeviceId() throws Exception {
        start();
        // With the advertising id known, the rank id is "google" followed by that id; it arrives
        // later, hence the polling.
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        assertTrue(await(() -> AdPlugIn.getFirebaseRankID().equals("google" + adId)));
        // as before the advertising id arrives
        Field field = AdPlugIn.class.getDeclaredField("googleAdvertisingId");
        field.setAccessible(true);
        field.set(null, "");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d5");
        // The expected id is "id" followed by the name-based UUID of the ANDROID_ID's UTF-8 bytes.
        String deviceRank = "id" + UUID.nameUUIDFromBytes("5e1f00d5".getBytes("UTF-8"));
        assertEquals(deviceRank, AdPlugIn.getFirebaseRankID());
        // the id made first is kept
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "77");
        assertEquals(deviceRank, AdPlugIn.getFirebaseRankID());
        String fbId = loginFacebook();
        // A signed-in Facebook user takes precedence even over the device id kept earlier.
        assertEquals("fb" + fbId, AdPlugIn.getFirebaseRankID());
    }

    @Test
    public void dbDataIsDownloadedOnceThenServedFromTheDaysCache() throws Exception {
        File page = write(tmp.newFile("box.json"), "{\"news\":1}");
        String url = page.toURI().toString();
        start();
        // The first read answers at once without the content and starts the download; later reads
        // answer the downloaded text.
        assertEquals("", AdPlugIn.getFireBaseDBData(url));
        assertTrue(await(() -> AdPlugIn.getFireBaseDBData(url).equals("{\"news\":1}")));
        // Changing the source after the download doesn't change the answer, which comes from the
        // cache.
        write(page, "{\"news\":2}");
        assertEquals("{\"news\":1}", AdPlugIn.getFireBaseDBData(url));
    }

    @Test
    public void submittedScoreIsReadBackReplacingTheUsersEarlierOne() throws Exception {
        start();
        // Waiting for the advertising-id form first puts both submissions under the same key that
        // is read back below.
        assertTrue(await(() -> AdPlugIn.getFirebaseRankID().startsWith("google")));
        AdPlugIn.submitFireBaseScore("race", 120);
        AdPlugIn.submitFireBaseScore("race", 80);
        JSONObject scores = scores("race");
        // One entry only: the second, lower score replaced the first rather than being added.
        assertEquals(1, scores.length());
        assertEquals(80, scores.getJSONObject(AdPlugIn.getFirebaseRankID()).getInt("score"));
    }

    @Test
    public void scoresAreTheHundredHighest() throws Exception {
        // 101 users: u000 with 1000, then u001 to u100 with scores 1 to 100. Keeping the hundred
        // highest drops only u001, whose score of 1 is lowest.
        StringBuilder json = new StringBuilder("{\"race\":{\"scores\":{\"u000\":{\"name\":\"top\",\"score\":1000}");
        for (int i = 1; i <= 100; i++) {
            json.append(String.format(",\"u%03d\":{\"name\":\"n\",\"score\":%d}", i, i));
        }
        // Published before start(), since the content is read when the database is first used.
        publish(json.append("}}}").toString());
        start();
        JSONObject scores = scores("race");
        assertEquals(100, scores.length());
        assertTrue(scores.has("u000"));
        assertFalse(scores.has("u001"));
    }

    /**
     * Requests the scores, waits for the first success callback, strips the prefix and the
     * trailing ')' and parses the rest. Earlier callbacks are not removed from calls, so a second
     * call in the same test would return the first result again.
     */
    private JSONObject scores(String game) throws Exception {
        AdPlugIn.getFireBaseScores(game);
        String prefix = "onFirebaseGetScoresSuccessListener(";
        assertTrue(await(() -> calls.stream().anyMatch(c -> c.startsWith(prefix))));
        String call = calls.stream().filter(c -> c.startsWith(prefix)).findFirst().get();
        return new JSONObject(call.substring(prefix.length(), call.length() - 1));
    }

    @Test
    public void infoboxVersionIsNewOnlyAboveVersionCodeAndDebugModeReadsItsOwnBranch() throws Exception {
        // The plain branch holds version 2 and the debug branch version 1: 2 is reported as new
        // (1) and 1 as not (0).
        publish("{\"race\":{\"infobox\":{\"android\":{\"version\":2},\"android_debug\":{\"version\":1}}}}");
        start();
        AdPlugIn.getFireBaseInfoboxVersion("race");
        assertTrue(awaitCall("onFirebaseInfoboxIsNeedUpdateListener(1)"));
        calls.clear();
        AdPlugIn.setIsFireBaseDataBaseInfoboxDebugMode(true);
        AdPlugIn.getFireBaseInfoboxVersion("race");
        assertTrue(awaitCall("onFirebaseInfoboxIsNeedUpdateListener(0)"));
        // Clearing is needed because the next expected callback is the same string as the one just
        // matched.
        calls.clear();
        // A game with no infobox answers 0, not a failure.
        AdPlugIn.getFireBaseInfoboxVersion("no-infobox");
        assertTrue(awaitCall("onFirebaseInfoboxIsNeedUpdateListener(0)"));
    }

    @Test
    public void infoboxUpdateSendsTheLanguageNode() throws Exception {
        publish("{\"race\":{\"infobox\":{\"android\":{\"en\":{\"title\":\"Sale\",\"days\":3}}}}}");
        start();
        AdPlugIn.getFireBaseInfoboxUpdate("race", "en");
        // The node comes back with days before title, not in the published order, so the expected
        // string fixes that order.
        assertTrue(awaitCall("onFirebaseInfoboxGetUpdateSuccessListener({\"days\":3,\"title\":\"Sale\"})"));
        AdPlugIn.getFireBaseInfoboxUpdate("race", "fr");
        // A language with no node still succeeds, with an empty object.
        assertTrue(awaitCall("onFirebaseInfoboxGetUpdateSuccessListener({})"));
    }

    @Test
    public void metadataReportsNamesWithoutValueAsZero() throws Exception {
        start();
        loginFacebook();
        File save = write(tmp.newFile("save.dat"), "d");
        // A requested name with nothing stored comes back as "0".
        AdPlugIn.getFirebaseMetaData("race", save.getPath(), "{\"level\":\"\"}");
        assertTrue(awaitCall("onFirebaseGetMetaDataSuccessListener({\"level\":\"0\"})"));
        // A forced upload sets the local version to 1, and "version" is then reported in the
        // metadata though the upload never passed it.
        AdPlugIn.forceUploadFirebaseFile("race", save.getPath(), "{\"level\":\"7\"}");
        assertTrue(await(() -> localVersion() == 1));
        AdPlugIn.getFirebaseMetaData("race", save.getPath(), "{\"level\":\"\",\"coins\":\"\",\"version\":\"\"}");
        assertTrue(awaitCall("onFirebaseGetMetaDataSuccessListener({\"level\":\"7\",\"coins\":\"0\",\"version\":\"1\"})"));
    }

    @Test
    public void uploadSkipsANewerRemoteCopyAndForcedUploadReplacesIt() throws Exception {
        start();
        loginFacebook();
        File save = write(tmp.newFile("save.dat"), "first");
        AdPlugIn.uploadFirebaseFile("race", save.getPath(), "{\"level\":\"3\"}");
        assertTrue(await(() -> localVersion() == 1));
        // another device's save: the remote version (1) is now above the local one (0)
        activity.getSharedPreferences("firebase_storage", 0).edit().clear().commit();
        write(save, "second");
        AdPlugIn.uploadFirebaseFile("race", save.getPath(), "{\"level\":\"4\"}");
        // No callback marks a skipped upload, so the test waits about 500 ms (25 × 20 ms, running
        // idle() each time) before checking that nothing changed.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(0, localVersion());
        String ask = "{\"level\":\"\",\"version\":\"\"}";
        AdPlugIn.getFirebaseMetaData("race", save.getPath(), ask);
        // The remote copy still has the first upload's level 3 and version 1.
        assertTrue(awaitCall("onFirebaseGetMetaDataSuccessListener({\"level\":\"3\",\"version\":\"1\"})"));
        AdPlugIn.forceUploadFirebaseFile("race", save.getPath(), "{\"level\":\"4\"}");
        // The forced upload sets version 2, one above the remote copy, though the local count was
        // 0.
        assertTrue(await(() -> localVersion() == 2));
        AdPlugIn.getFirebaseMetaData("race", save.getPath(), ask);
        assertTrue(awaitCall("onFirebaseGetMetaDataSuccessListener({\"level\":\"4\",\"version\":\"2\"})"));
        File copy = new File(tmp.getRoot(), "copy.dat");
        AdPlugIn.forceDownloadFirebaseFile("race", save.getPath(), copy.getPath());
        assertTrue(awaitCall("onFirebaseDownloadFileSuccessListener()"));
        // The downloaded copy holds the content of the forced upload.
        assertEquals("second", read(copy));
    }

    @Test
    public void downloadTakesOnlyANewerRemoteCopyUnlessForced() throws Exception {
        start();
        loginFacebook();
        File save = write(tmp.newFile("save.dat"), "cloud save");
        File target = new File(tmp.getRoot(), "target.dat");
        // Observed answers here: 2 before anything was uploaded, 0 when local and remote versions
        // match, 1 when the remote copy is newer.
        AdPlugIn.isNeedDownloadFirebaseFile("race", save.getPath());
        assertTrue(awaitCall("onFirebaseIsNeedDownloadFileListener(2)"));
        AdPlugIn.downloadFirebaseFile("race", save.getPath(), target.getPath());
        // A download fails with code 0 when nothing was uploaded, and with code 1 below when the
        // remote copy isn't newer.
        assertTrue(awaitCall("onFirebaseDownloadFileFailedListener(0)"));
        AdPlugIn.forceUploadFirebaseFile("race", save.getPath(), "");
        assertTrue(await(() -> localVersion() == 1));
        calls.clear();
        AdPlugIn.isNeedDownloadFirebaseFile("race", save.getPath());
        assertTrue(awaitCall("onFirebaseIsNeedDownloadFileListener(0)"));
        AdPlugIn.downloadFirebaseFile("race", save.getPath(), target.getPath());
        assertTrue(awaitCall("onFirebaseDownloadFileFailedListener(1)"));
        // A forced download ignores the version comparison.
        AdPlugIn.forceDownloadFirebaseFile("race", save.getPath(), target.getPath());
        assertTrue(awaitCall("onFirebaseDownloadFileSuccessListener()"));
        assertEquals("cloud save", read(target));
        // a fresh install: the remote copy is newer
        activity.getSharedPreferences("firebase_storage", 0).edit().clear().commit();
        target.delete();
        calls.clear();
        AdPlugIn.isNeedDownloadFirebaseFile("race", save.getPath());
        assertTrue(awaitCall("onFirebaseIsNeedDownloadFileListener(1)"));
        AdPlugIn.downloadFirebaseFile("race", save.getPath(), target.getPath());
        assertTrue(awaitCall("onFirebaseDownloadFileSuccessListener()"));
        assertEquals("cloud save", read(target));
        // A download that goes through also adopts the remote version locally.
        assertEquals(1, localVersion());
    }

    @Test
    public void cancelStopsTheRunningDownload() throws Exception {
        start();
        loginFacebook();
        File save = write(tmp.newFile("save.dat"), "data");
        AdPlugIn.forceUploadFirebaseFile("race", save.getPath(), "");
        assertTrue(await(() -> localVersion() == 1));
        assertEquals(1, AdPlugIn.cancelDownloadFirebaseFile());
        // a pipe nobody reads holds the download until the test opens it
        File pipe = new File(tmp.getRoot(), "pipe");
        // mkfifo must exist on the host. Writing into a named pipe blocks until a reader opens it,
        // so the download stays running.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        AdPlugIn.forceDownloadFirebaseFile("race", save.getPath(), pipe.getPath());
        // Polling the private static downloadTask until it is set makes sure the cancel below hits
        // a running download.
        Field task = AdPlugIn.class.getDeclaredField("downloadTask");
        task.setAccessible(true);
        assertTrue(await(() -> {
            try {
                return task.get(null) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
        assertEquals(1, AdPlugIn.cancelDownloadFirebaseFile());
        // A cancelled download is reported as failure code 0.
        assertTrue(awaitCall("onFirebaseDownloadFileFailedListener(0)"));
        // Opening the pipe for reading unblocks the stalled write so the background work can end.
        new FileInputStream(pipe).close();
        // a finished download can't be cancelled
        assertEquals(0, AdPlugIn.cancelDownloadFirebaseFile());
        assertFalse(calls.contains("onFirebaseDownloadFileSuccessListener()"));
    }

    private String loginFacebook() throws InterruptedException {
        AdPlugIn.loginFacebook();
        // Waiting for a non-empty id replaces idle(): the user id is filled in later.
        assertTrue(await(() -> !AdPlugIn.getFacebookUserID().isEmpty()));
        return AdPlugIn.getFacebookUserID();
    }

    private long localVersion() {
        // The key is the current Facebook user id followed by "version", so each user has a
        // separate count; an absent key reads as 0.
        return activity.getSharedPreferences("firebase_storage", 0).getLong(AdPlugIn.getFacebookUserID() + "version", 0);
    }

    /** Publishes the database's starting content, read when the database is first used. */
    private void publish(String json) throws Exception {
        // TemporaryFolder.newFile throws when the file already exists, so this can run only once
        // per test.
        System.setProperty("firebase.database.file", write(tmp.newFile("database.json"), json).getPath());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }
}
