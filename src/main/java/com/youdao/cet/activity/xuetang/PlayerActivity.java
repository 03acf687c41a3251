/*
 * Plays the videos of one lesson passed in the intent, with a list of that lesson's videos that
 * have a URL shown under the player. The filtered list built by initData is the single index space
 * used by the adapter, row clicks, currentPlayeing and setDataStatus. Row clicks load a new URL,
 * and the player's resume and pause callbacks re-mark the current row, so at most one row carries
 * a non-zero status. Across the lifecycle, onPause saves the player position, onStop pauses
 * playback, and a later onResume seeks back to the saved position.
 */
package com.youdao.cet.activity.xuetang;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.adapter.xuetang.PlayerActivityLessonAdapter;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.model.xuetang.CetVideosItem;
import com.youdao.cet.model.xuetang.VideoUrlStatusItem;
import com.youdao.cet.utils.RecyclerVewOnclickListener;
import com.youdao.tools.NetWorkUtils;
import com.youdao.tools.StringUtils;
import com.youdao.ydplayer.Interface.PlayerInterface;
import com.youdao.ydplayer.view.PlayerView;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;

public class PlayerActivity extends BaseActivity {
    public static final String[] VIDEO_NAMES = {
            "写作",
            "听力-短对话",
            "听力-长对话",
            "听力-短文听力",
            "听力-听写",
            "阅读-选词填空",
            "阅读-段落信息匹配",
            "阅读-精读",
            "翻译"
    };


    @ViewId(R.id.player_view)
    private PlayerView playerView;

    @ViewId(R.id.recycler_view)
    private RecyclerView recyclerView;

    /**
     * Lesson read from the "video_lesson_item" extra; initControls dereferences it right away, so
     * the extra must be present.
     */
    private CetVideosItem cetVideosItem;
    /**
     * Only the videos with a non-empty URL, in their original order; row positions index into this
     * list, not into the lesson's full video list.
     */
    private ArrayList<VideoUrlStatusItem> videoUrlStatusItems = null;

    @ViewId(R.id.tv_teacher)

    private TextView teacherTv;

    private Context mContext;
    private PlayerActivityLessonAdapter playerActivityLessonAdapter;
    /**
     * Index in videoUrlStatusItems of the loaded video; the player's resume and pause callbacks
     * use it to pick which row to mark.
     */
    private int currentPlayeing = 0;
    /**
     * Set in onStop and never cleared, so the first onResume after creation skips the seek and
     * every later one seeks back.
     */
    private boolean isOnPaused = false;
    /**
     * Player position saved in onPause and handed to seekTo when the activity comes back.
     */
    private long stopPosition = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_player;
    }


    @Override
    protected void readIntent() {
        cetVideosItem = (CetVideosItem) (getIntent().getSerializableExtra("video_lesson_item"));
    }


    @Override
    protected void initControls(Bundle savedInstanceState) {
        // When LibsChecker reports that the Vitamio libraries are not ready, setup stops here and
        // no view below is configured.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        mContext = this;
        getSupportActionBar().setTitle(cetVideosItem.getTitle());
        teacherTv.setText("主讲: " + cetVideosItem.getTeacher());
        toolbar.setBackgroundColor(getResources().getColor(R.color.theme_green_trans));
        initData();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        playerActivityLessonAdapter = new PlayerActivityLessonAdapter(onclickListener);
        recyclerView.setAdapter(playerActivityLessonAdapter);
        playerActivityLessonAdapter.setmData(videoUrlStatusItems);
        playerActivityLessonAdapter.notifyDataSetChanged();

        // Warns once at setup: one message when there is no network at all, another when the
        // connection is not Wi-Fi.
        if (!NetWorkUtils.isNetworkAvailable(mContext)) {
            Snackbar.make(toolbar, R.string.network_unavailable, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        } else if (!NetWorkUtils.isConnectWifi(mContext)) {
            Snackbar.make(toolbar, R.string.cellar_net_warning, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
        // Starts with the first video that has a URL; only when none has one does it fall back to
        // the first video of the full list.
        playerView.setVideoAddress(videoUrlStatusItems.isEmpty()
                ? cetVideosItem.getVideos().get(0).getUrl()
                : videoUrlStatusItems.get(0).getUrl(), false);
        playerView.setPortrait();
        // Status 1 is what the player's resume callback sets and 2 what its pause callback sets;
        // every other row is reset to 0.
        setDataStatus(0, 1, false);
        currentPlayeing = 0;
        // Keeps the toolbar visible only while the player's controller is shown.
        playerView.setOnControllerShowAndHideInterface(new PlayerInterface.OnControllerShowAndHideInterface() {
            @Override
            public void onMediaControllerShow() {
                toolbar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onMediaControllerHide() {
                toolbar.setVisibility(View.GONE);

            }
        });

        playerView.setOnPlayerStateChangeListener(new PlayerInterface.onPlayerStateChangeListener() {

            @Override
            public void onResume() {
                setDataStatus(currentPlayeing, 1, false);
                MobclickAgent.onEvent(PlayerActivity.this, "CoursePlayerStart");

            }

            @Override
            public void onPause() {

                setDataStatus(currentPlayeing, 2, false);
                MobclickAgent.onEvent(PlayerActivity.this, "CoursePlayerPause");


            }

        });
        playerView.setEnableSwipeOnPotrait(true);
    }


    /**
     * Copies videos in order, skipping any whose URL StringUtils.isEmpty rejects; for videos [a,
     * "", c] the list becomes [a, c], so row 1 plays c.
     */
    private void initData() {
        videoUrlStatusItems = new ArrayList<>();
        for (int i = 0; i < cetVideosItem.getVideos().size(); i++) {
            if (!StringUtils.isEmpty(cetVideosItem.getVideos().get(i).getUrl())) {
                videoUrlStatusItems.add(cetVideosItem.getVideos().get(i));
            }
        }
    }


    @Override
    protected void setListeners() {

    }

    @Override
    protected void onPause() {
        // Reads the position before super.onPause so resumePlayer has it even if the activity is
        // then stopped.
        logCurrentPosition();
        super.onPause();
    }

    @Override
    protected void onStop() {
        playerView.pause();
        isOnPaused = true;
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeks only after onStop has run; a pause without a stop keeps playback where it was.
        if (isOnPaused) {
            resumePlayer();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back leaves full screen through the player instead of closing the
        // activity.
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            playerView.switchOrientation();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playerView.setLandscape();
            MobclickAgent.onEvent(this, "CoursePlayerFullscreen");

            // The full-screen window flag hides the status bar in landscape; portrait clears it
            // again.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            playerView.setPortrait();
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    /**
     * Any exception from seekTo is printed and swallowed, so the player stays at its current
     * position.
     */
    private void resumePlayer() {
        if (playerView != null) {
            try {
                playerView.seekTo(stopPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void logCurrentPosition() {
        stopPosition = this.playerView.getCurrentPos();
    }


    /**
     * Gives the row at position the status and isNewVideo flag, and sets every other row to 0
     * while leaving their isNewVideo as it was; with 3 rows, position 1 and status 2 give statuses
     * [0, 2, 0].
     */
    private void setDataStatus(int position, int status, boolean isNewVideo) {
        if (videoUrlStatusItems != null) {
            for (int i = 0; i < videoUrlStatusItems.size(); i++) {
                if (i != position) {
                    videoUrlStatusItems.get(i).setStatus(0);
                } else {
                    videoUrlStatusItems.get(i).setStatus(status);
                    videoUrlStatusItems.get(i).setNewVideo(isNewVideo);
                }
            }
            playerActivityLessonAdapter.notifyDataSetChanged();
        }
    }


    private RecyclerVewOnclickListener onclickListener = new RecyclerVewOnclickListener() {
        @Override
        public void onClick(Context ctx, int position) {
            // position refers to the filtered list shown by the adapter
            playerView.setVideoAddress(videoUrlStatusItems.get(position).getUrl().trim(), false);
            setDataStatus(position, 1, false);
            // Stored after the row is marked so that later pause and resume callbacks update this
            // row.
            currentPlayeing = position;
        }
    };

}
