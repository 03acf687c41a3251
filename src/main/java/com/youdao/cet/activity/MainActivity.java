/*
 * Runs the app's home screen: four radio buttons drive a fragment tab host whose tab positions 0
 * to 3 follow the order of the fragments array. On creation it counts launches per app version and
 * shows a market rating dialog once. When the controls are built it starts resource initialisation
 * behind a blocking progress dialog, checks for community messages and fetches the WeChat login
 * switch. The message check sets a notification or default icon on the mine tab and runs again on
 * every tab change except to the mine tab. The mine tab clears the badge and cancels the pending
 * check. An activity result under the request code either restores the tab that was shown before
 * the forum or switches to the forum tab through the handler.
 */
package com.youdao.cet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseFragmentActivity;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.util.Logcat;
import com.youdao.cet.env.Env;
import com.youdao.cet.fragment.CourseFragment;
import com.youdao.cet.fragment.MainFragment2;
import com.youdao.cet.fragment.MineFragment;
import com.youdao.cet.fragment.NewForumFragment;
import com.youdao.cet.model.UserInfo;
import com.youdao.cet.model.community.MessageData;
import com.youdao.cet.utils.ViewUtils;
import com.youdao.cet.view.FragmentTabHost;
import com.youdao.community.resourcemanager.ResourceHandleCallback;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.android.volley.VolleyError;
import com.youdao.yjson.YJson;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * App 首页
 */
public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * onActivityResult acts only on results returned under this code; results with any other
     * request code are ignored.
     */
    private static final int MAIN_ACTIVITY_REQUEST_CODE = 0x0501;

    @ViewId(android.R.id.tabhost)
    private FragmentTabHost mTabHost;
    @ViewId(R.id.tab_index)
    private RadioButton indexTab;
    @ViewId(R.id.tab_forum)
    private RadioButton forumTab;
    @ViewId(R.id.tab_course)
    private RadioButton courseTab;
    @ViewId(R.id.tab_mine)
    private RadioButton mineTab;

    private int curTabIndex = 0;  //当前选中的tab，默认为 MainFragment
    private int preTabIndex = 0;  // 上次选中的tab，用于返回失败时恢复选中

    @ViewId(R.id.tab_rg_menu)
    private RadioGroup tabGroup;

    /**
     * Stays null until a logged-in check runs. It is compared with a freshly built address, so a
     * changed user id or changed common info cancels the older request before the new one starts.
     */
    private String mMessageUrl;

    /**
     * Both icons go on top of the mine tab. checkCommunityMessage skips its request while the
     * current top icon equals the notification one, so an existing badge is not fetched again.
     */
    private Drawable mMineDefaultDrawable;
    private Drawable mMineNotificationDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 处理新版本引导评分、 应用市场评分逻辑
        try {
            // The stored version is compared with the running version, so the entry counter and
            // the asked flag are kept separately for each app version.
            String launchVersion = PreferenceUtil.getString("main_launch_version", "");
            // 升级新版本，需要重置评分相关数据
            if (!Env.agent().version().equals(launchVersion)) {
                PreferenceUtil.putInt("main_entry_count", 0);
                PreferenceUtil.putBoolean("has_asked_grade", false);
                PreferenceUtil.putString("main_launch_version", Env.agent().version());
            }
            boolean hasAskedGrade = false;
            // A missing key counts as not yet asked.
            if (PreferenceUtil.contains("has_asked_grade")) {
                hasAskedGrade = PreferenceUtil.getBoolean("has_asked_grade", false);
            }
            if (!hasAskedGrade) {
                int enteredCount = PreferenceUtil.getInt("main_entry_count", 0);
                // Example: after a version change the count is reset to 0. Launches one to five
                // store 1 to 5, and the sixth launch reads 5 and shows the dialog.
                if (enteredCount >= 5) {  // 进入5次及以上弹出引导评分
                    // The dialog gets the result of checkMarketMark as its flag.
                    if (ViewUtils.checkMarketMark(this)) {
                        ViewUtils.showMarketGradeDialog(this, true);
                    } else {
                        ViewUtils.showMarketGradeDialog(this, false);
                    }
                    // The flag is set right after showing, so the dialog appears at most once
                    // until the next version change resets it.
                    PreferenceUtil.putBoolean("has_asked_grade", true);
                } else {
                    PreferenceUtil.putInt("main_entry_count", enteredCount + 1);
                }
            }
        } catch (Exception e) {
            // Any preference or dialog exception is printed and swallowed, so the activity still
            // starts.
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void readIntent() {
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        // setCompoundDrawables draws with whatever bounds a drawable already has, so both icons
        // get their intrinsic size here before use.
        mMineDefaultDrawable = getResources().getDrawable(R.drawable.tab_mine_selector);
        mMineDefaultDrawable.setBounds(0, 0, mMineDefaultDrawable.getIntrinsicWidth(), mMineDefaultDrawable.getIntrinsicHeight());
        mMineNotificationDrawable = getResources().getDrawable(R.drawable.tab_mine_notification);
        mMineNotificationDrawable.setBounds(0, 0, mMineNotificationDrawable.getIntrinsicWidth(), mMineNotificationDrawable.getIntrinsicHeight());
        mTabHost.setup(this, getSupportFragmentManager(), R.id.lv_tab_content);
        // The fragments field is initialised at construction, so its four classes are available
        // here even though it is declared further down.
        int count = fragments.length;

        for (int i = 0; i < count; i++) {
            // 以下标作为每个Tab的标签
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(i+"").setIndicator(i+"");
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, fragments[i], null);

        }
        // Resources, the message badge and the login switch are started in this order, each with
        // its own asynchronous callback.
        initResource();
        checkCommunityMessage();
        preSetupWeixinLogin();
    }

    /**
     * 初始化（更新）资源
     */
    private void initResource() {
        // Not cancelable, so the user cannot dismiss it until the resource manager reports that it
        // has finished.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setTitle("正在初始化资源");
        ResourceManager.getInstance().initOrUpdateResource(new ResourceHandleCallback() {
            @Override
            public void onRMHandlerStart(State state) {
                progress.show();
            }

            @Override
            public void onRMHandlerFinish(State state) {
                progress.dismiss();
            }
        });
    }

    /**
     * Index order is the tab order: 0 home, 1 forum, 2 course, 3 mine. It must match the cases in
     * onCheckedChanged and setTabChecked.
     */
    private final Class<?>[] fragments = new Class<?>[]{
            MainFragment2.class, NewForumFragment.class, CourseFragment.class, MineFragment.class
    };

    @Override
    protected void setListeners() {
        tabGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Message -1 switches the content to position 1 without checking a radio button.
     * onActivityResult posts it after a successful result.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    mTabHost.setCurrentTab(1);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        Map<String, String> map = new Hashtable<String, String>();
        // The stored choice 0 is reported as a CET-4 user, and any other value as a CET-6 user.
        map.put("UserType", PreferenceUtil.getInt("pref_cet_chose", 0) == 0? "Cet4User":"Cet6User");
        switch (checkedId) {
            case R.id.tab_index:
                mTabHost.setCurrentTab(0);
                curTabIndex = 0;
                MobclickAgent.onEvent(this,"HomeTabClick",map);
                break;
            case R.id.tab_forum:
                mTabHost.setCurrentTab(1);
                // Only the forum case records the previous tab. preTabIndex therefore holds the
                // tab shown before the forum was opened, and a failed result restores it.
                preTabIndex = curTabIndex;
                curTabIndex = 1;
                MobclickAgent.onEvent(this,"CommunityTabClick",map);
                break;
            case R.id.tab_course:
                mTabHost.setCurrentTab(2);
                curTabIndex = 2;
                MobclickAgent.onEvent(this,"CourseTabClick",map);
                break;
            case R.id.tab_mine:
                mTabHost.setCurrentTab(3);
                curTabIndex = 3;
                MobclickAgent.onEvent(this,"PersonalTabClick",map);
                break;
            default:
                break;
        }
        // Opening the mine tab clears the badge and cancels any in-flight check, so a late
        // response cannot put the badge back. Every other tab starts a new check.
        if (checkedId == R.id.tab_mine) {
            mineTab.setCompoundDrawables(null, mMineDefaultDrawable, null, null);
            if (!TextUtils.isEmpty(mMessageUrl)) VolleyManager.getInstance().cancelAll(mMessageUrl);
        } else {
            checkCommunityMessage();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * @param index 需选取的tab，从 0 起算
     */
    public void setTabChecked(int index) {
        // setChecked lets the RadioGroup call onCheckedChanged, which switches the content. Case 1
        // also sets the tab directly. Indexes outside 0 to 3 do nothing.
        switch (index) {
            case 0:
                indexTab.setChecked(true);
                break;
            case 1:
                forumTab.setChecked(true);
                mTabHost.setCurrentTab(1);
                break;
            case 2:
                courseTab.setChecked(true);
                break;
            case 3:
                mineTab.setChecked(true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MAIN_ACTIVITY_REQUEST_CODE) {
            if (resultCode != Activity.RESULT_OK) {
                // 未成功返回，则切回上次选择的tab页
                setTabChecked(preTabIndex);
            } else {
                // 切换到社区tab
                curTabIndex = 1;
                handle.sendEmptyMessage(-1);
            }
        }
    }

    /**
     * 检测社区是否有新消息
     */
    private void checkCommunityMessage() {
        // Skipped for guests and while the badge is already shown. Index 1 of getCompoundDrawables
        // is the top drawable.
        if (YDLoginManager.getInstance(MainActivity.this).isLogin()
                && !mineTab.getCompoundDrawables()[1].equals(mMineNotificationDrawable)) {
            // Rebuilt for the current user on every check. The same string serves as the cancel tag in onCheckedChanged.
            String messageUrl = String.format("https://dict.youdao.com/message/faxian?app=forum&userid=%s",
                    UserInfo.getInstance().getId())
                    + Env.agent().getCommonInfo();
            // Example: if the user id changes from one check to the next, the old address differs,
            // so requests tagged with it are cancelled before the field is replaced.
            if (!messageUrl.equals(mMessageUrl)) {
                if (!TextUtils.isEmpty(mMessageUrl)) VolleyManager.getInstance().cancelAll(mMessageUrl);
                mMessageUrl = messageUrl;
            }
            VolleyManager.getInstance().doStringRequest(new BaseRequest() {
                @Override
                public String getURL() {
                    // The field is read when the request is built, so it always points at the
                    // address stored just above.
                    return mMessageUrl;
                }

                @Override
                public Map<String, String> getHeaders() {
                    return YDUserManager.getInstance(MainActivity.this).getCookieHeader();
                }
            }, new VolleyManager.Listener<String>() {
                @Override
                public void onSuccess(String s) {
                    // An empty body leaves the current icon unchanged. The null check on mineTab
                    // guards callbacks that arrive without a bound view.
                    if (!TextUtils.isEmpty(s) && null != mineTab) {
                        MessageData messageData = YJson.getObj(s, MessageData.class);
                        // 设置 mineTab 中的图片
                        if (null != messageData && null != messageData.getForum()
                                && messageData.getForum().getCount() > 0) {
                                // The count is stored only when it is positive. A zero count, a
                                // missing forum part or unparsable JSON shows the default icon
                                // instead.
                                PreferenceUtil.putInt("community_message_count", messageData.getForum().getCount());
                                mineTab.setCompoundDrawables(null, mMineNotificationDrawable, null, null);
                        } else {
                            mineTab.setCompoundDrawables(null, mMineDefaultDrawable, null, null);
                        }
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    if (null != mineTab) {
                        // A failed request falls back to the default icon rather than keeping a
                        // stale badge.
                        mineTab.setCompoundDrawables(null, mMineDefaultDrawable, null, null);
                    }
                }
            });
        }
    }

    private void preSetupWeixinLogin() {
        VolleyManager.getInstance().doJSONObjectRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return HttpConsts.URL_WEIXIN_SWITCH;
            }
        }, new VolleyManager.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // optBoolean returns false when a key is absent. A missing success flag skips the
                // update, while a missing hideWeixinLogin key stores false.
                if (object.optBoolean("success")) {
                    JSONObject jsonObject = object.optJSONObject("result");
                    if (jsonObject != null) {
                        PreferenceUtil.putBoolean("wexin_login_hide", jsonObject.optBoolean("hideWeixinLogin"));
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Errors are only logged, and any value stored by an earlier launch stays in
                // place.
                Logcat.e(TAG, volleyError.getMessage());
            }
        });
    }
}
