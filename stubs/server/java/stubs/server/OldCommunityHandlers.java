/*
 * Stands in for the resource server of the older community module (resources.example, read by
 * com.youdao.community.resourcemanager.ResourceManager): its file list and files are those of the
 * page bundle that the files server offers (CommunityHandlers).
 */
package stubs.server;

public final class OldCommunityHandlers implements StubServer.Handlers {
    public static final String HOST = "resources.example";

    @Override
    public void register(StubServer.Routes routes) {
        StubServer.Routes files = new StubServer.Routes();
        new CommunityHandlers().register(files);
        for (String path : new String[] {"/files/list", "/files/get"}) {
            routes.add(HOST, path, files.find(CommunityHandlers.FILES_HOST, path));
        }
    }
}
