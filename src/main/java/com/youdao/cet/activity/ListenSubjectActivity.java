/*
 * Lists the listening papers for CET-4 or CET-6, parsed from an asset JSON file, and shows them
 * through ListenSubjectAdapter. Each item's training progress is re-read on every resume.
 * showDownLoadDialog is public and shows a dialog that fetches one item from its URL into
 * parentFolder through the DownloadManager singleton. On success it opens the training screen for
 * that item; on failure it offers a retry.
 */
package com.youdao.cet.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.adapter.ListenSubjectAdapter;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.util.DownloadManager;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.common.util.Utils;
import com.youdao.cet.model.SubjectItem;
import com.youdao.yjson.YJson;

import java.util.List;

public class ListenSubjectActivity extends BaseActivity {

    @ViewId(R.id.list_listens)
    private ListView listenView;

    private ListenSubjectAdapter adapter;
    /**
     * 0 selects CET-4 content, any other value CET-6.
     */
    private int type;
    private List<SubjectItem> subjectItems;
    /**
     * Set on each call of showDownLoadDialog. The click and download listeners read this field
     * when they run, not a captured local.
     */
    private Dialog downloadDialog = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listen_subject;
    }

    @Override
    protected void readIntent() {
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        if (type == 0) {
            String cet4content = Utils.getFromAssets(this, "cet4content.txt");
            subjectItems = YJson.getList(cet4content, SubjectItem[].class);
        } else {
            String cet6content = Utils.getFromAssets(this, "cet6content.txt");
            subjectItems = YJson.getList(cet6content, SubjectItem[].class);
        }

        // The adapter is given this same list, so updateProgress can change its items in place and
        // just notify.
        adapter = new ListenSubjectAdapter(this, type, subjectItems);
        listenView.setAdapter(adapter);

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading here means the list shows progress made in screens opened from it.
        updateProgress();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets each item's progress from Utils.getTrainProgress by type and id, then redraws all rows
     * once.
     */
    private void updateProgress() {
        for (SubjectItem subjectItem : subjectItems) {
            subjectItem.setProgress(Utils.getTrainProgress(type, subjectItem.getId()));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The download dialog moves through three states: offer (download button), in progress
     * (progress bar and cancel), and a confirm-exit state when the exit button is visible. Close
     * and exit both cancel the download by item id and dismiss.
     */
    public void showDownLoadDialog(Context context, final String parentFolder, final SubjectItem item) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_download, null);

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        final TextView downloadTipView = (TextView) v.findViewById(R.id.tv_download_tip);
        final ImageView closeView = (ImageView) v.findViewById(R.id.im_close);
        final Button downloadButton = (Button) v.findViewById(R.id.btn_download);
        final Button exitButton = (Button) v.findViewById(R.id.btn_exit);
        final Button cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        final TextView sizeView = (TextView) v.findViewById(R.id.tv_download_size);
        final ProgressBar progressbar = (ProgressBar) v.findViewById(R.id.pbar_download);
        sizeView.setText(String.format(context.getResources().getString(R.string.download_size), item.getSize()));
        
        downloadDialog = new Dialog(context, R.style.DialogLoadingTheme);
        downloadDialog.setCancelable(true);
        // Only the inner dialog_view layout becomes the dialog content, filling the dialog in both
        // directions.
        downloadDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        downloadDialog.show();
        
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.getInstance().cancelDownload(item.getId());
                downloadDialog.dismiss();
            }
        });
        
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.getInstance().cancelDownload(item.getId());
                downloadDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel has two roles: while exit is visible it returns to the progress view with
                // the download tip; otherwise it cancels the download and dismisses.
                if (exitButton.getVisibility() == View.VISIBLE) {
                    exitButton.setVisibility(View.GONE);
                    sizeView.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.VISIBLE);
                    closeView.setVisibility(View.VISIBLE);
                    downloadTipView.setText(R.string.download_tip);
                } else {
                    DownloadManager.getInstance().cancelDownload(item.getId());
                    downloadDialog.dismiss();
                }
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog becomes non-cancelable once a download starts, so back cannot hide it
                // mid-download; the failure handler makes it cancelable again.
                downloadButton.setVisibility(View.GONE);
                progressbar.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                downloadDialog.setCancelable(false);
                DownloadManager downloadManager = DownloadManager.getInstance();
                // The singleton is given the folder, id and URL, and the listener is set, before
                // startDownload runs.
                downloadManager.initAppDownloadInfo(parentFolder, item.getId(), item.getUrl());
                downloadManager.setDownloadListener(new DownloadManager.DownloadListener() {

                    @Override
                    public void onDownloadSuccess() {
                        downloadDialog.dismiss();
                        // On success the dialog closes and the training screen opens with this
                        // type and item.
                        IntentManager.startTrainActivity(ListenSubjectActivity.this, type, item);
                    }

                    @Override
                    public void onDownloadProgress(int progress) {
                        progressbar.setProgress(progress);
                    }

                    @Override
                    public void onDownloadFail() {
                        // Failure says so and shows the download button again so the user can retry.
                        downloadTipView.setText(R.string.download_fail);
                        downloadButton.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        downloadDialog.setCancelable(true);
                    }

                    @Override
                    public void onDownloadCancel() {
                    }

                });
                downloadManager.startDownload(false);
                // The event name carries the item id, e.g. id "12" on CET-4 gives
                // "Cet4_Download_12".
                if (ListenSubjectActivity.this.type == 0) {
                    MobclickAgent.onEvent(ListenSubjectActivity.this, "Cet4_Download_" + item.getId());
                } else {
                    MobclickAgent.onEvent(ListenSubjectActivity.this, "Cet6_Download_" + item.getId());
                }
            }
        });
    }

}
