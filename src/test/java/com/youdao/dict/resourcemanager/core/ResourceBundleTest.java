/*
 * Checks the resource manager's update cycle against StubServer. The first initOrUpdateResource
 * unpacks the bundle and reports INIT. A Wi-Fi background check then downloads a newer file and
 * marks it, and the next initOrUpdateResource applies it and reports UPDATE. json.txt in the
 * resource directory maps each file path to its version, so wenda/wenda.css going from 1 to 2
 * shows which copy is in place.
 */
package com.youdao.dict.resourcemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.youdao.cet.env.Env;
import com.youdao.community.resourcemanager.ResourceHandleCallback.State;
import com.youdao.community.resourcemanager.ResourceMarker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.StubServer;
import testsupport.Await;
import testsupport.ResourceUpdates;

/** The community page bundle: unpacked from the app at the first start, updated from the files server. */
@RunWith(RobolectricTestRunner.class)
public class ResourceBundleTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** The files server is asked only for a user in an A/B group; the app's start is redone with one. */
    @Before
    public void joinAnAbtestGroup() {
        // The group is written and read back before init, because init takes Env.agent().abtest()
        // as it stands at that moment.
        Env.agent().updateAbtest("1");
        Env.agent().readAbtest();
        ResourceManager.getInstance().init(RuntimeEnvironment.getApplication(), "cet", Env.agent().abtest(),
                Env.agent().version(), 25);
    }

    @Test
    public void firstStartUnpacksTheBundleAndAWifiCheckUpdatesItFromTheFilesServer() throws Exception {
        ResourceManager manager = ResourceManager.getInstance();
        ResourceUpdates callback = new ResourceUpdates();
        List<State> finished = callback.finished;

        manager.initOrUpdateResource(callback);
        Await.until("the first unpack", () -> finished.size() == 1);
        assertEquals(State.INIT, finished.get(0));
        assertTrue(new File(manager.getResourceDir(), "wenda/post_detail.html").isFile());
        // Version 1 is the stylesheet's entry in the unpacked bundle.
        assertEquals(1, new JSONObject(read(new File(manager.getResourceDir(), "json.txt"))).getInt("wenda/wenda.css"));

        Context context = RuntimeEnvironment.getApplication();
        // The check runs on Wi-Fi only.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        manager.checkResourceInBackground();
        // The marker shows the download finished; the update itself is applied by the next
        // initOrUpdateResource call below.
        Await.until("the newer file downloaded", ResourceMarker::isMarkedUpdate);

        manager.initOrUpdateResource(callback);
        Await.until("the update applied", () -> finished.size() == 2);
        assertEquals(State.UPDATE, finished.get(1));
        ResourceUpdates.assertCssAsServed(manager.getResourceDir());
        assertEquals(2, new JSONObject(read(new File(manager.getResourceDir(), "json.txt"))).getInt("wenda/wenda.css"));
    }

    private static String read(File file) throws Exception {
        // Reads the whole file as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
