// Stand-in for the YiXin open SDK's im.yixin.sdk.api.SendMessageToYX (not served by any
// registry): the share request, to a chat or to the timeline.
package im.yixin.sdk.api;

public final class SendMessageToYX {

    public static class Req {
        public static final int YXSceneSession = 0;
        public static final int YXSceneTimeline = 1;

        public String transaction;
        public YXMessage message;
        public int scene;
    }
}
