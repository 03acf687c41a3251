/*
 * Shows the signed-in account's avatar, user id and nickname, and handles logout. Logout unbinds
 * the account from push, removes the "push_mask" preference and logs out through the account
 * library. It then returns RESULT_OK to the caller, releases tasks, flags login info for refresh,
 * clears the cached user info and closes the screen.
 */
package com.youdao.cet.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;
import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.CetApplication;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.LoginConsts;
import com.youdao.cet.common.util.Logcat;
import com.youdao.cet.model.UserInfo;
import com.youdao.cet.push.PushManager;
import com.youdao.cet.utils.task.TaskManager;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydimage.YDNetworkImageView;
import com.youdao.ydinternet.VolleyManager;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

    // 头像布局
    @ViewId(R.id.account_view_avatar)
    private View mViewAvatar;

    // 昵称布局
    @ViewId(R.id.account_view_nick_name)
    private View mViewAccountNickName;

    // 头像
    @ViewId(R.id.account_avatar)
    private YDNetworkImageView mImageAvatar;

    // 用户名
    @ViewId(R.id.account_name)
    private TextView mTextName;

    // 昵称
    @ViewId(R.id.account_nick_name)
    private TextView mTextNickName;

    // 注销按钮
    @ViewId(R.id.account_logout)
    private Button mBtnLogout;

    @ViewId(R.id.toolbar)
    private Toolbar toolbar;

    /**
     * Set in initControls and read later by the push callback and clear(), so it must be assigned
     * before any click is handled.
     */
    private Context mContext;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    protected void readIntent() {
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        mContext = this;
        setSupportActionBar(toolbar);

        // The error image is set before the URL, so a failed avatar load falls back to the default
        // drawable.
        String url = UserInfo.getInstance().getAvatar(LoginConsts.AVATAR_WIDTH, LoginConsts.AVATAR_HEIGHT);
        mImageAvatar.setErrorImageResId(R.drawable.ic_avatar_default);
        mImageAvatar.setImageUrl(url, VolleyManager.getInstance().getImageLoader());
        mTextName.setText(YDUserManager.getInstance(this).getUserId());
        mTextNickName.setText(UserInfo.getInstance().getNickname());
    }

    @Override
    protected void setListeners() {
        mBtnLogout.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow records an analytics event and finishes. The item still goes on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            MobclickAgent.onEvent(this, "PersonalBackClick");
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_logout: // 注销
                MobclickAgent.onEvent(this, "PersonalQuitBtn");
                // Uses the application context, so the unbind call is not tied to this activity
                // finishing right afterwards. The handler only logs the result, and logout below
                // goes ahead without waiting on it.
                PushManager.unBindAccount(CetApplication.getInstance().getApplicationContext(), new EventHandler() {

                    @Override
                    public void processEvent(Event event) {
                        if (event.isSuccess()){
                            Logcat.d(mContext.toString(), "unbind成功");
                        }else{
                            Logcat.d(mContext.toString(), "unbind失败");
                        }
                        return;
                    }
                });
                PreferenceUtil.remove("push_mask");
                YDLoginManager.getInstance(this).logout();
                // Lets an activity that started this one for a result learn that the user logged
                // out.
                setResult(RESULT_OK);
                // Local state is cleared after the account logout call. Then finish() closes the
                // screen.
                clear();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 清除数据
     */
    private void clear() {
        // 清除任务
        TaskManager.getInstance(mContext).release();
        // 标记重新获取登录信息
        PreferenceUtil.putBoolean("need_refresh_login", true);
        // 清除登录信息
        UserInfo.getInstance().clear();
    }
}
