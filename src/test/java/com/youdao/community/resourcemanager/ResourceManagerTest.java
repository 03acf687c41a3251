/*
 * Drives the community resource manager through two starts against StubServer. The first start
 * unpacks the bundled pages and reports INIT, and because it asks for the update check off Wi-Fi,
 * the newer file is downloaded and marked. The second start applies that file and reports UPDATE.
 * The callback's finished list gets one entry per completed start, which is how the test tells the
 * two apart.
 */
package com.youdao.community.resourcemanager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.youdao.community.CommunityManager;
import com.youdao.community.resourcemanager.ResourceHandleCallback.State;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;
import testsupport.Await;
import testsupport.ResourceUpdates;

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
        // The user and the last argument are null. Only the product name and version are given,
        // the same pair the other community tests pass.
        CommunityManager.init(RuntimeEnvironment.getApplication(), false, null, "cet", "1.1.0", null);
        ResourceManager manager = ResourceManager.getInstance();
        ResourceUpdates callback = new ResourceUpdates();
        List<State> finished = callback.finished;

        // Not on Wi-Fi only: the check follows the unpacking at once.
        manager.initResourceAndStart(false, true, callback);
        Await.until("the newer file downloaded", ResourceMarker::isMarkedUpdate);
        assertEquals(State.INIT, finished.get(0));

        manager.initResourceAndStart(false, false, callback);
        Await.until("the update applied", () -> finished.size() == 2);
        assertEquals(State.UPDATE, finished.get(1));
        ResourceUpdates.assertCssAsServed(manager.getResourceDir());
    }
}
