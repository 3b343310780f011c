/*
 * Checks the event agent end to end under Robolectric: recording events, flushing them to
 * encrypted files, uploading to a CollectServer or the backup server, and the debug counters. Each
 * test builds a TagentManager and records events. As the assertions show, runAction(1) triggers a
 * flush and runAction(2) an upload. The test then idles the worker looper so the posted work runs,
 * and inspects the files under files/tagent or the manager's cache.
 */
package com.elsavia.tagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.elsavia.tagent.monitor.MonitorStats;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import collect.CollectServer;

@RunWith(RobolectricTestRunner.class)
public class TagentManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File records = new File(this.context.getFilesDir(), "tagent");
    private HttpServer server;

    /**
     * TagentDebug.enabled is static, so it is switched off again, and the server stopped, however
     * a test ends.
     */
    @After
    public void tearDown() {
        TagentDebug.enabled = false;
        if (this.server != null) {
            this.server.stop(0);
        }
    }

    private TagentConfig config(String appKey, String serverUri, String backupUri) {
        TagentConfig config = new TagentConfig();
        config.appKey = appKey;
        config.innerServerURI = serverUri;
        config.backupServerURI = backupUri;
        // Intervals far longer than a test runs, so only runAction calls or an explicit idleFor
        // move records.
        config.flushInterval = 60000;
        config.uploadInterval = 600000;
        return config;
    }

    private TagentManager start(String appKey, String serverUri, String backupUri) {
        TagentManager manager = new TagentManager(this.context, new TagentOptions());
        manager.applyConfig(this.context, config(appKey, serverUri, backupUri));
        return manager;
    }

    private String serverUri() throws Exception {
        // Port 0 lets the system pick a free port; storedLines decrypts with the same key-1 that
        // the server is given.
        this.server = CollectServer.start(0, "key-1");
        return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/";
    }

    /**
     * Binds a free port and releases it at once, so nothing listens there and a post to it fails
     * to connect.
     */
    private static String deadUri() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    private static void idle(TagentManager manager) {
        shadowOf(manager.handler.getLooper()).idle();
    }

    private List<String> storedLines() throws Exception {
        List<String> lines = new ArrayList<>();
        for (File file : this.records.listFiles()) {
            for (String line : CollectServer.decrypt(new String(Files.readAllBytes(file.toPath())), "key-1").split("\n")) {
                // The save time differs on each run, so "stm=12345`" becomes "stm=T`" before
                // comparing.
                lines.add(line.replaceAll("stm=\\d+`", "stm=T`"));
            }
        }
        return lines;
    }

    @Test
    public void onlyTheFirstConfigCountsAndEarlierEventsAreDropped() throws Exception {
        TagentManager manager = new TagentManager(this.context, new TagentOptions());
        manager.recordEvent("early", null);
        // The event recorded before any config is absent, and the second config with key-2 is
        // ignored; storedLines decrypts with key-1 and would fail otherwise.
        manager.applyConfig(this.context, config("key-1", deadUri(), null));
        manager.applyConfig(this.context, config("key-2", deadUri(), null));
        manager.recordEvent("start", null);
        manager.runAction(1);
        idle(manager);
        assertEquals(List.of("ev_id=start`ev_vl=1`stm=T`"), storedLines());
    }

    @Test
    public void eventsFlushCountedToAnEncryptedFileUnlessEmptyOrKeyless() throws Exception {
        TagentManager manager = start("key-1", deadUri(), null);
        manager.recordEvent("login", new HashMap<>(Map.of("lvl", "3")));
        manager.recordEvent("login", new HashMap<>(Map.of("lvl", "3")));
        manager.runAction(1);
        // The second flush finds an empty cache and writes no file, so one file with ev_vl=2 holds
        // both identical events.
        manager.runAction(1);
        idle(manager);
        assertEquals(List.of("ev_id=login`lvl=3`ev_vl=2`stm=T`"), storedLines());

        manager.recordEvent("shop", new HashMap<>(Map.of("item", "gem")));
        // Moving the clock 60 seconds fires the flush that recording scheduled, with no runAction
        // call; the upload, ten minutes out, stays pending.
        shadowOf(manager.handler.getLooper()).idleFor(Duration.ofMillis(60000));
        assertEquals(2, this.records.listFiles().length);

        // without an app key nothing is saved and the counts stay
        TagentManager keyless = start(null, deadUri(), null);
        keyless.recordEvent("login", null);
        keyless.runAction(1);
        idle(keyless);
        assertEquals(2, this.records.listFiles().length);
        assertEquals(1, keyless.cache.count());
    }

    @Test
    public void uploadReachesTheServerDeletesFilesAndReportsItself() throws Exception {
        TagentManager manager = start("key-1", serverUri(), null);
        manager.recordEvent("login", new HashMap<>(Map.of("lvl", "3")));
        manager.runAction(1);
        manager.runAction(2);
        idle(manager);
        assertTrue(CollectServer.received.get(CollectServer.received.size() - 1).startsWith("ev_id=login`lvl=3`ev_vl=1`"));
        assertEquals(0, this.records.listFiles().length);
        // received keeps every request body, so the last one is this upload's. The manager also
        // counts its own successful upload as a monitor event with size=1 for the one record.
        assertEquals(Integer.valueOf(1),
                manager.cache.getCounts().get("ev_id=upload`ev_ac=upSuc`ev_ct=monitor`rst=1`size=1`"));
    }

    @Test
    public void failedUploadKeepsFilesAndTheBackupServerIsTried() throws Exception {
        TagentManager manager = start("key-1", deadUri(), null);
        manager.recordEvent("login", null);
        manager.runAction(1);
        manager.runAction(2);
        idle(manager);
        assertEquals(1, this.records.listFiles().length);

        // A new manager reads the whole directory, so it uploads the file the first one left
        // behind, this time through the backup after the main server fails.
        TagentManager second = start("key-1", deadUri(), serverUri());
        second.runAction(2);
        idle(second);
        assertEquals(0, this.records.listFiles().length);
    }

    @Test
    public void debugCountersGoIntoTheUploadReportThenReset() throws Exception {
        TagentDebug.enabled = true;
        TagentManager manager = start("key-1", serverUri(), null);
        manager.recordEvent("a", null);
        manager.recordEvent("b", null);
        manager.recordEvent("a", null);
        manager.runAction(1);
        idle(manager);
        // Three events and one flush give an event counter of 3 and a save counter of 1.
        assertEquals(3, MonitorStats.eventCount());
        assertEquals(1, MonitorStats.saveCount());

        manager.runAction(2);
        idle(manager);
        // The upload report carries the counters as ev_cnt, sv_cnt and get_cnt, with fields sorted
        // by name like any event.
        assertTrue(manager.cache.getCounts().containsKey(
                "ev_id=upload`cch_cnt=0`ev_ac=upSuc`ev_cnt=3`ev_ct=monitor`get_cnt=1`rst=1`size=1`sv_cnt=1`"));
        // After the report the save and fetch counters read 0, while the event counter reads 1.
        assertEquals(1, MonitorStats.eventCount());
        assertEquals(0, MonitorStats.saveCount() + MonitorStats.fetchCount());
    }
}
