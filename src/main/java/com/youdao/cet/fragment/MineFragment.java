/*
 * Runs the profile tab: it shows the avatar, nickname and chosen exam, plus rows for messages,
 * feedback, a satisfaction survey, settings and switching exam. setLoginView fills the header from
 * UserInfo and preferences; it runs at setup and again on resume only while the need_refresh_login
 * flag is set, and it clears that flag. checkCommunityMessage sets the message badge from a stored
 * count at setup and each time the tab is unhidden. A single onClick routes every tap by view id
 * to an analytics event and the matching screen.
 */
package com.youdao.cet.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.LoginConsts;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.fragment.base.BaseFragment;
import com.youdao.cet.model.UserInfo;
import com.youdao.cet.view.setting.PreferenceNormalView;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydimage.YDNetworkImageView;
import com.youdao.ydinternet.VolleyManager;

/**
 * mine fragment
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = MineFragment.class.getSimpleName();
    @ViewId(R.id.mine_avatar)
    private YDNetworkImageView mImageAvatar;
    @ViewId(R.id.mine_nick_name)
    private TextView mTextNickName;
    @ViewId(R.id.tv_mine_exam)
    private TextView mExamTV;
    @ViewId(R.id.btn_mine_switch_exam)
    private Button mSwitchExamBtn;
    @ViewId(R.id.mine_view_message)
    private PreferenceNormalView mViewMessage;
    @ViewId(R.id.mine_view_advice)
    private View mViewAdvice;
    @ViewId(R.id.mine_view_satisfaction)
    private View mViewSatisfaction;
    @ViewId(R.id.mine_view_setting)
    private View mViewSetting;

    /**
     * Used for both the login screen and the account screen, so a result for either one arrives
     * with this code.
     */
    private static final int LOGIN_VIEW_REQUEST_CODE = 0x16;
    public static final int BIND_PHONE_REQUEST_CODE = 0x21;

    public static final String BIND_PHONE_RESULT_KEY = "bind_phone_result_key";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void readIntent() {
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        setLoginView();

        checkCommunityMessage();
    }

    @Override
    protected void setListeners() {
        mImageAvatar.setOnClickListener(this);
        mTextNickName.setOnClickListener(this);
        mSwitchExamBtn.setOnClickListener(this);
        mViewMessage.setOnClickListener(this);
        mViewAdvice.setOnClickListener(this);
        mViewSatisfaction.setOnClickListener(this);
        mViewSetting.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This class only ever clears the flag, in setLoginView. While the flag is false, resuming
        // leaves the header as it is.
        if (PreferenceUtil.getBoolean("need_refresh_login", false)) {
            setLoginView();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //check for new community message everytime show in page
            checkCommunityMessage();
        }
    }

    /**
     * Every branch logs its analytics event before opening a screen. Ids not listed here do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_view_message:
                MobclickAgent.onEvent(getActivity(), "PersonalNews");
                // Only the badge is cleared; the stored message count is unchanged. The next
                // checkCommunityMessage will show the badge again if that count is still above
                // zero.
                mViewMessage.setShowNew(false);
                IntentManager.startMessageCenterActivity(getActivity());
                break;
            case R.id.mine_view_advice:
                MobclickAgent.onEvent(getActivity(), "PersonalFeedback");
                IntentManager.startFeedbackActivity(getActivity());
                break;
            case R.id.mine_view_satisfaction:
                MobclickAgent.onEvent(getActivity(), "PersonalNPS");
                IntentManager.startNPSActivity(getActivity());
                break;
            case R.id.mine_view_setting:
                MobclickAgent.onEvent(getActivity(), "PersonalSet");
                IntentManager.startSettingActivity(getActivity());
                break;
            case R.id.mine_avatar:
            case R.id.mine_nick_name:
                MobclickAgent.onEvent(getActivity(), "PersonalHead");
                // The avatar and the nickname behave the same: a logged-in user goes to the
                // account screen, and anyone else goes to the login screen.
                if (YDLoginManager.getInstance(getActivity()).isLogin()) {
                    IntentManager.startAccountActivityForResult(this,
                            LOGIN_VIEW_REQUEST_CODE);
                } else {
                    IntentManager.startLoginActivityForResult(this, LOGIN_VIEW_REQUEST_CODE);
                }
                break;
            case R.id.btn_mine_switch_exam:
                MobclickAgent.onEvent(getActivity(), "PersonalChange");
                IntentManager.startCETChooseActivity(getActivity());
                break;
            default:
                break;
        }
    }

    private void setLoginView() {
        // The flag is cleared first, so a refresh requested before resume is consumed here.
        PreferenceUtil.putBoolean("need_refresh_login", false);
        String url = UserInfo.getInstance().getAvatar(LoginConsts.AVATAR_WIDTH,
                LoginConsts.AVATAR_HEIGHT);
        // The default avatar is used both while the image loads and if loading fails.
        mImageAvatar.setDefaultImageResId(R.drawable.ic_avatar_default);
        mImageAvatar.setErrorImageResId(R.drawable.ic_avatar_default);
        mImageAvatar.setImageUrl(url, VolleyManager.getInstance().getImageLoader());
        // The message row is hidden when logged out and shown again after a login.
        if (!YDLoginManager.getInstance(getActivity()).isLogin()) {
            mViewMessage.setVisibility(View.GONE);
            mTextNickName.setText(R.string.not_logged_in);
        } else {
            mViewMessage.setVisibility(View.VISIBLE);
            mTextNickName.setText(UserInfo.getInstance().getNickname());
        }
        // Uses the same mapping as the home tab: 0, or no stored choice, shows CET-4, and any
        // other value shows CET-6.
        if (PreferenceUtil.getInt("pref_cet_chose", 0) == 0) {
            mExamTV.setText(R.string.cet4);
        } else {
            mExamTV.setText(R.string.cet6);
        }
    }

    private void checkCommunityMessage() {
        int msgCount = PreferenceUtil.getInt("community_message_count", 0);
        // Any positive count shows the new marker. Zero or a negative count hides it.
        if (msgCount > 0) {
            mViewMessage.setShowNew(true);
        } else {
            mViewMessage.setShowNew(false);
        }

    }


}
