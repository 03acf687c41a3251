package com.youdao.cet.activity.proxy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Locale;

import com.youdao.cet.activity.WebviewActivity;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.community.context.CommunityContext;
import com.youdao.dict.resourcemanager.core.ResourceManager;

/**
 * 方案转接  ydcet://xxxxx
 */
public class SchemeProxyActivity extends BaseActivity {

    private static final String TAG = SchemeProxyActivity.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return -1;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        String scheme = getIntent().getDataString();
        String httpUrl = scheme.replace("ydcet://", "http://");
        Uri uri = Uri.parse(httpUrl);
        // Tested on the raw ydcet string, case-sensitively and before the host check, so post
        // links never reach the web view branch.
        if (scheme.startsWith("ydcet://xue.youdao.com/bbs/post_detail?id=")) {
            // 帖子详情用社区页打开，未登录先登录
            startActivity(filterCommunityPagesIntent(this, scheme));
        } else if (isYoudaoHost(uri.getHost())) {
            // 有道域名地址用内置网页打开
            IntentManager.startWebviewActivity(this, null, httpUrl);
        } else {
            // 其他转换后跳转
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        // Finishing right after dispatching keeps this routing screen out of the back stack.
        finish();
    }

    @Override
    protected void setListeners() {

    }

    /**
     * Accepts the bare domain or any subdomain: news.youdao.com passes, but notyoudao.com fails
     * because the suffix needs the leading dot. A null host gives false.
     */
    private static boolean isYoudaoHost(String host) {
        if (host == null) {
            return false;
        }
        String lower = host.toLowerCase(Locale.ROOT);
        return lower.equals("youdao.com") || lower.endsWith(".youdao.com");
    }

    /**
     * 参数帖子详情url: ydcet://xue.youdao.com/bbs/post_detail?id=12233
     *
     * @param url 帖子url
     */
    public static void filterCommunityPages(Context context, String url) {
        String postLocalUrl = String.format("file://%s/wenda/post_detail.html?id=%s", ResourceManager.getInstance().getResourceDir(), url.replace("ydcet://xue.youdao.com/bbs/post_detail?id=", ""));
        CommunityContext.getInstance().startCommunity(context, "from_discovery", postLocalUrl, null);
    }


    /**
     * 参数帖子详情url: ydcet://xue.youdao.com/bbs/post_detail?id=12233
     *
     * @param url 帖子url
     */
    public static Intent filterCommunityPagesIntent(Context context, String url) {
        Intent intent = null;

        if (url.startsWith("ydcet://")) {
            String postLocalUrl = String.format("file://%s/wenda/post_detail.html?id=%s", ResourceManager.getInstance().getResourceDir(), url.replace("ydcet://xue.youdao.com/bbs/post_detail?id=", ""));
            intent = IntentManager.startCommOrLoginIntent(context, postLocalUrl, "from_discovery");
        } else {
            intent = new Intent(context, WebviewActivity.class);
            intent.putExtra("url", url);
        }

        return intent;
    }
}
