package com.youdao.community.resourcemanager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.youdao.community.CommunityManager;
import com.youdao.community.resourcemanager.ResourceHandleCallback.State;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;
import testsupport.Await;

/** The older community module's resource manager: the bundle unpacked, then updated from the resource server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceManagerTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void listsTheServersFilesAndAppliesTheNewerOnes() throws Exception {
        CommunityManager.init(RuntimeEnvironment.getApplication(), false, null, "cet", "1.1.0", null);
        ResourceManager manager = ResourceManager.getInstance();
        final List<State> finished = new ArrayList<>();
        ResourceHandleCallback callback = new ResourceHandleCallback() {
            @Override
            public void onRMHandlerStart(State state) {
            }

            @Override
            public void onRMHandlerFinish(State state) {
                finished.add(state);
            }
        };

        // Not on Wi-Fi only: the check follows the unpacking at once.
        manager.initResourceAndStart(false, true, callback);
        Await.until("the newer file downloaded", ResourceMarker::isMarkedUpdate);
        assertEquals(State.INIT, finished.get(0));

        manager.initResourceAndStart(false, false, callback);
        Await.until("the update applied", () -> finished.size() == 2);
        assertEquals(State.UPDATE, finished.get(1));
        try (InputStream served = getClass().getResourceAsStream("/community/files/wenda.css")) {
            assertEquals(new String(readAll(served), StandardCharsets.UTF_8),
                    new String(Files.readAllBytes(new File(manager.getResourceDir(), "wenda/wenda.css").toPath()), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
