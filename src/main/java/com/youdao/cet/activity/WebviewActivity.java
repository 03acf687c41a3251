package com.youdao.cet.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.util.WebViewUtil;
import com.youdao.cet.databinding.ViewTaskProgressBinding;
import com.youdao.cet.model.task.NewTaskInfo;
import com.youdao.cet.utils.task.TaskManager;

/**
 * Shows the web page of extra "url" under the title of extra "title" (the page's own title when
 * none is given). Links open in the same view and back goes through the page history. When the
 * page is today's reading task, the task banner shows, and loading the page finishes the task.
 */
public class WebviewActivity extends BaseActivity {

    @ViewId(R.id.webview)
    private WebView webView;

    private String url;
    private String title;
    private Pair<ViewTaskProgressBinding, NewTaskInfo> mTaskPair;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void readIntent() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (TextUtils.isEmpty(title)) {
                    getSupportActionBar().setTitle(view.getTitle());
                }
                finishReadTask();
            }
        });
        mTaskPair = TaskManager.getInstance(this).initReadTaskProgress(this, url);
        webView.loadUrl(url);
    }

    @Override
    protected void setListeners() {
    }

    private void finishReadTask() {
        if (mTaskPair == null || mTaskPair.second.isFinished()) {
            return;
        }
        mTaskPair.second.setFinished(true);
        TaskManager.getInstance(this).updateTask(mTaskPair.second);
        // Shown again so the banner tells the task is complete.
        mTaskPair = TaskManager.getInstance(this).initReadTaskProgress(this, url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebViewUtil.onResume(webView);
    }

    @Override
    protected void onPause() {
        WebViewUtil.onPause(webView);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        WebViewUtil.destroy(webView);
        super.onDestroy();
    }
}
