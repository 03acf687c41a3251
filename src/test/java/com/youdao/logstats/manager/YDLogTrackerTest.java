/*
 * Sends one log event while the log server refuses uploads, then lets uploads succeed and checks
 * that the tracker kept the event and sent it again as a batchLog post. LogHandlers records each
 * batch it received together with its status, and batchesWith picks out those carrying this test's
 * click value.
 */
package com.youdao.logstats.manager;

import static org.junit.Assert.assertEquals;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LogHandlers;
import stubs.server.StubServer;
import testsupport.Await;

/** Log events given to YDLogTracker (set up by CetApplication) reach the log server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YDLogTrackerTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void aFailedUploadIsKeptAndSentAgainAsABatchLogPost() throws Exception {
        // nanoTime makes the value unique, so batches from other events are never counted.
        String click = "log-job-" + System.nanoTime();
        Map<String, String> event = new HashMap<>();
        event.put("click", click);
        // The finally turns failing off even if the wait times out, so later uploads are not
        // refused.
        LogHandlers.setFailing(true);
        try {
            YDLogTracker.doEvent(event);
            YDLogTracker.forceUpload();
            // The clock runs a minute per step: an upload still due (the upload interval) comes too.
            Await.until("the refused upload", Duration.ofMinutes(1), () -> !batchesWith(click, "503").isEmpty());
        } finally {
            LogHandlers.setFailing(false);
        }
        // Nothing has been accepted yet, so the later success can only come from the retry.
        assertEquals(0, batchesWith(click, "200").size());

        // Failed logs are retried ten minutes later.
        Await.until("the upload sent again", Duration.ofMinutes(1), () -> !batchesWith(click, "200").isEmpty());

        Map<String, String> batch = batchesWith(click, "200").get(0);
        assertEquals("batchLog", batch.get("method"));
        assertEquals("cet", batch.get("category"));
        assertEquals("/log", batch.get("path"));
        // The count field must equal the number of entries in the batchLog array.
        assertEquals(batch.get("count"), String.valueOf(new JSONArray(batch.get("batchLog")).length()));
    }

    private static List<Map<String, String>> batchesWith(String click, String status) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> batch : LogHandlers.batches()) {
            if (batch.get("batchLog").contains(click) && status.equals(batch.get("status"))) {
                found.add(batch);
            }
        }
        return found;
    }
}
