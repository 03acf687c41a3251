package testsupport;

import static org.junit.Assert.assertEquals;

import com.youdao.community.resourcemanager.ResourceHandleCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A resource manager callback that keeps the states its handlers finished in, in order. */
public final class ResourceUpdates implements ResourceHandleCallback {
    public final List<State> finished = new ArrayList<>();

    @Override
    public void onRMHandlerStart(State state) {
    }

    @Override
    public void onRMHandlerFinish(State state) {
        finished.add(state);
    }

    /** The page bundle's wenda.css in the resource folder is the newer one the files server serves. */
    public static void assertCssAsServed(String resourceDir) throws IOException {
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream in = ResourceUpdates.class.getResourceAsStream("/community/files/wenda.css")) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                served.write(buffer, 0, n);
            }
        }
        assertEquals(new String(served.toByteArray(), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(new File(resourceDir, "wenda/wenda.css").toPath()), StandardCharsets.UTF_8));
    }
}
