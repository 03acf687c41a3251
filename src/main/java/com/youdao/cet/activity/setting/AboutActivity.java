/*
 * Shows the app version and vendor, checks for updates and links to the privacy statement. On
 * entry it runs a silent update check that only lights a badge. Tapping the update row runs a
 * visible check with a loading dialog and the library's own popup. Six quick taps on the content
 * area toggle a hidden debug group, whose visibility is persisted in the "show_debug_group"
 * preference. A button in that group flips between the test and production servers.
 */
package com.youdao.cet.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.Consts;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.env.Env;
import com.youdao.cet.view.setting.PreferenceNormalView;
import com.youdao.tools.NetWorkUtils;
import com.youdao.tools.PreferenceUtil;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {


    // 版本号
    @ViewId(R.id.about_version)
    private TextView mTextVersion;

    // 更新按钮
    @ViewId(R.id.update)
    private PreferenceNormalView mViewUpdate;

    /**
     * Badge marking an available update. Only the silent check sets it visible, and tapping the
     * update row hides it again.
     */
    @ViewId(R.id.new_update)
    private View mNewView;

    // 隐私声明
    @ViewId(R.id.tv_privacy_declaration)
    private TextView mPrivacyDeclaration;

    // 关于界面内容布局，新增debug
    @ViewId(R.id.about_content)
    private View aboutContent;

    @ViewId(R.id.switch_server_debug_btn)
    private Button btnSwitchServer;

    // 是否显示视频播放器的debug信息
    @ViewId(R.id.show_video_debug_btn)
    private Button btnShowVideoDebug;

    // 计数
    private int count = 0;

    @ViewId(R.id.debug_group)
    private View debugGroup;

    @ViewId(R.id.tv_vendor)
    private TextView mVendorTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each delayed message from a content tap lands here and resets the tap counter. This is what
     * makes the debug toggle need quick taps.
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            count = 0;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        mTextVersion.setText("2.4.1");
        checkUpdate(false);
        // Restores the debug group from the saved preference, so once it is enabled it stays
        // visible on later visits.
        if (PreferenceUtil.getBoolean("show_debug_group", false)) {
            debugGroup.setVisibility(View.VISIBLE);
        }
        mVendorTV.setText("vendor:" + Env.agent().vendor());
    }

    @Override
    protected void setListeners() {
        mViewUpdate.setOnClickListener(this);
        mPrivacyDeclaration.setOnClickListener(this);
        aboutContent.setOnClickListener(this);
        btnSwitchServer.setOnClickListener(this);
        btnShowVideoDebug.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_privacy_declaration:
                IntentManager.startLicenseActivity(this);
                break;
            case R.id.update:
                mNewView.setVisibility(View.GONE);
                // The visible check runs only with a network connection. Without one a snackbar is
                // shown instead, and the badge stays hidden.
                if (NetWorkUtils.isNetworkAvailable(this)) {
                    checkUpdate(true);
                } else {
                    Snackbar.make(toolbar, R.string.network_unavailable, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                break;
            case R.id.about_content:
                count++;
                // The sixth quick tap toggles the debug group. Both branches reset count, so
                // another six quick taps are needed to toggle it again.
                if (count > 5) {
                    if (PreferenceUtil.getBoolean("show_debug_group", false)) {
                        debugGroup.setVisibility(View.GONE);
                        Snackbar.make(toolbar, "测试模块已关闭。", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        PreferenceUtil.putBoolean("show_debug_group", false);
                        count = 0;
                    } else {
                        PreferenceUtil.putBoolean("show_debug_group", true);
                        debugGroup.setVisibility(View.VISIBLE);
                        Snackbar.make(toolbar, "测试模块已启动。", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        count = 0;
                    }
                }
                // Earlier pending messages are not removed, so the count drops to 0 one second
                // after the oldest pending tap. Six taps therefore have to fall within about a
                // second; taps at 0, 300 and 1100 ms never get past 1.
                mainHandler.sendEmptyMessageDelayed(0, 1000);
                break;
            case R.id.switch_server_debug_btn:
                // Flips the static flag and persists it under "connect_test_server". Nothing here
                // reconnects, which is why the snackbar asks for a restart.
                Consts.ON_TEST_MODEl = !Consts.ON_TEST_MODEl;
                PreferenceUtil.putBoolean("connect_test_server", Consts.ON_TEST_MODEl);
                if (Consts.ON_TEST_MODEl) {
                    Snackbar.make(toolbar, "已切换到测试服， 请重新启动应用.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    Snackbar.make(toolbar, "已切换到正式服， 请重新启动应用。", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * isAlert selects between the visible check from the update row and the silent check on entry.
     */
    private void checkUpdate(final boolean isAlert) {
        if (isAlert) {
            onShowLoadingDialog();
        }

        // Lets the check run on any network, not only Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // With auto popup on for the visible check, the library shows its own dialog, so the
        // listener only has to cover the no-update case.
        UmengUpdateAgent.setUpdateAutoPopup(isAlert);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int statusCode, UpdateResponse updateInfo) {
                onDismissLoadingDialog();
                // Other status codes only dismiss the loading dialog.
                switch (statusCode) {
                    case 0: // has update
                        if (!isAlert) {
                            mNewView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1: // has no update
                        if (isAlert) {
                            Snackbar.make(toolbar, R.string.about_version_update, Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                        break;
                }
            }
        });

        UmengUpdateAgent.update(this);
    }
}
