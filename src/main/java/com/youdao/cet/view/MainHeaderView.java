/*
 * Builds the home screen header: it inflates a layout into itself, binds its child views by
 * annotation and routes the nav items, the plan button and the reload button to one click handler.
 * A host passes the fetched NewMainInfo to setData, which stores it, refreshes the exam-type
 * countdown, then either shows a reload area sized to fill the screen or shows the banner and the
 * daily-task state. Clicks log an analytics event tagged with the user type and then open the
 * matching screen, using the stored info and the exam type last read from preferences. The header
 * height in dp is kept for the host to read.
 */
package com.youdao.cet.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.annotation.Injector;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.fragment.MainFragment2;
import com.youdao.cet.model.task.NewMainInfo;
import com.youdao.cet.model.task.TaskInfo;
import com.youdao.cet.utils.task.TaskManager;
import com.youdao.device.YDDevice;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.yjson.YJson;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class MainHeaderView extends LinearLayout implements View.OnClickListener {

    @ViewId(R.id.banner_ad_image)
    private BannerSlideView ivAd;
    @ViewId(R.id.tv_reload)
    private TextView tvReload;
    @ViewId(R.id.reload_ll)
    private FrameLayout reloadLayout;
    @ViewId(R.id.iv_plan_new)
    private ImageView ivPlanNew;
    @ViewId(R.id.tv_plan)
    private ProgressTextView tvPlan;
    @ViewId(R.id.item_speaking)
    private MainNavItemView itemSpeaking;
    @ViewId(R.id.item_words)
    private MainNavItemView itemWords;
    @ViewId(R.id.item_listen)
    private MainNavItemView itemListen;
    @ViewId(R.id.item_reading)
    private MainNavItemView itemReading;
    @ViewId(R.id.item_writing)
    private MainNavItemView itemWriting;
    @ViewId(R.id.item_translation)
    private MainNavItemView itemTranslation;
    @ViewId(R.id.item_morning_practice)
    private MainNavItemView itemMorningPractice;
    @ViewId(R.id.tv_left_time)
    private TextView tvLeftTime;
    @ViewId(R.id.tv_cet_type)
    private TextView tvCetType;
    @ViewId(R.id.divider)
    private View divider;
    @ViewId(R.id.tv_top)
    private TextView tv_top;
    private Context mContext;
    /**
     * Exam type from preference pref_cet_chose, default 0; 0 picks the first label and the
     * Cet4User tag, any other value the second, and it indexes the HttpConsts URL arrays, so it
     * must stay within their bounds.
     */
    private int type;
    /**
     * Info from the last setData call; null before any call or after a failed load, so
     * refreshNewTaskView and onPlanClick check it first.
     */
    private NewMainInfo mainInfo;
    /**
     * Header height in dp reported by getDpHeight: 458 with a banner, 314 without one, or a
     * full-screen value when the info is null.
     */
    private int dpHeight = 458;
    /**
     * Analytics parameters for the plan button: refreshNewTaskView writes Status and onClick
     * writes UserType, and the entries carry over between clicks and refreshes.
     */
    private Map<String, String> taskLogParams =
            new HashMap<String, String>();
    /**
     * Needed by the reload and morning-practice clicks; set by the fragment constructor or
     * setFragment, otherwise null.
     */
    private MainFragment2 mFragment;


    public MainHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public MainHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MainHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The fragment is stored before initView so it is already set once the listeners are attached.
     */
    public MainHeaderView(Context context, MainFragment2 fragment) {
        super(context);
        mFragment = fragment;
        initView(context);
    }

    /**
     * Injection runs after inflating so the ViewId fields can be filled from the inflated views,
     * and setListeners needs those fields filled.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext)
                .inflate(R.layout.view_main_header_23, this);
        Injector.inject(this, this);
        type = PreferenceUtil.getInt("pref_cet_chose", 0);
        setListeners();
    }

    /**
     * Re-reads the exam type so a changed choice reaches the label and the URLs used by later
     * clicks; the countdown shows 0 when there is no info or no remaining-time entry.
     */
    public void refreshCETType() {
        type = PreferenceUtil.getInt("pref_cet_chose", 0);
        String leftTime = String.valueOf(getLeftTime());
        String cetType = String.format(mContext.getString(R.string.left_time_base),
                type == 0 ? "四级" : "六级");
        tvCetType.setText(cetType);
        tvLeftTime.setText(leftTime);
    }

    private int getLeftTime() {
        return mainInfo != null && mainInfo.getCetRemain()!=null ?
                mainInfo.getCetRemain().getRemain() : 0;
    }

    public void setFragment(MainFragment2 fragment) {
        this.mFragment = fragment;
    }

    /**
     * The divider is hidden first and shown again only by setReloadPage or initAdBanner.
     */
    public void setData(NewMainInfo info) {
        mainInfo = info;
        refreshCETType();
        divider.setVisibility(GONE);
        // Null info shows the reload area and sets a height that fills the screen below the status
        // bar; if px2dip gives 640 for the screen and 24 for the status bar, dpHeight is 640 - 24
        // - 52 = 564.
        if (info == null) {
            ivPlanNew.setVisibility(GONE);
            setReloadPage();
            int heightPixels = YDDevice.getDefaultDisplayMetrics(mContext)
                    .heightPixels;
            dpHeight = YDDevice.px2dip(mContext, heightPixels)
                    - YDDevice.px2dip(mContext, getStatusBarHeight(mContext))
                    - 52;
            return;
        }
        // Reset to the banner height because an earlier null call may have left the full-screen
        // value.
        dpHeight = 458;
        // A missing or empty banner list hides the banner and lowers the height to 314.
        if (info.getNewHead() == null || info.getNewHead().size() <= 0) {
            ivAd.setVisibility(GONE);
            dpHeight = 314;
        } else {
            initAdBanner();
        }
        // The reload area is hidden only when the info line list has entries; otherwise it shows
        // even though data arrived.
        if (info.getInfoline() != null && info.getInfoline().getList() != null
                && info.getInfoline().getList().size() > 0) {
            reloadLayout.setVisibility(GONE);
        } else {
            setReloadPage();
        }
        refreshNewTaskView();
    }

    /**
     * Looks up the status_bar_height dimension id by reflection and converts it to pixels; any
     * exception is printed and 0 returned, so callers then subtract nothing.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * The reload area takes the screen height left after the status bar, banner, nav card, bottom
     * bar and two separators, all in pixels; for example 1920 - 72 - 360 - 600 - 150 - 2 * 3 =
     * 732, with the float result truncated by the cast.
     */
    private void setReloadPage() {
        divider.setVisibility(VISIBLE);
        reloadLayout.setVisibility(VISIBLE);
        int height =
                (int) (YDDevice.getResourceDisplayMetrics(mContext).heightPixels
                        - getStatusBarHeight(mContext)
                        - mContext.getResources()
                        .getDimension(R.dimen.home_banner_height)
                        - mContext.getResources()
                        .getDimension(R.dimen.home_nav_card_height)
                        - mContext.getResources()
                        .getDimension(R.dimen.bottom_height)
                        - mContext.getResources()
                        .getDimension(R.dimen.line_separator_height) * 2);
        ViewGroup.LayoutParams params = reloadLayout.getLayoutParams();
        params.height = height;
        reloadLayout.setLayoutParams(params);
    }

    /**
     * The banner height is a third of the screen width, truncated: a 1080 px wide screen gives
     * (int) (1080 * 0.33) = 356 px.
     */
    private void initAdBanner() {
        divider.setVisibility(VISIBLE);
        ivAd.setVisibility(VISIBLE);
        ivAd.setData(mainInfo.getNewHead());
        int screenWidth =
                YDDevice.getDefaultDisplayMetrics(mContext).widthPixels;
        double scale = 0.33;
        int bannerHeight = (int) (screenWidth * scale);
        ViewGroup.LayoutParams layoutParams = ivAd.getLayoutParams();
        layoutParams.height = bannerHeight;
        ivAd.setLayoutParams(layoutParams);
    }

    /**
     * Each target uses this view as its listener, so all clicks meet in onClick.
     */
    private void setListeners() {
        tvPlan.setOnClickListener(this);
        itemSpeaking.setOnClickListener(this);
        itemWords.setOnClickListener(this);
        itemListen.setOnClickListener(this);
        itemReading.setOnClickListener(this);
        itemWriting.setOnClickListener(this);
        itemTranslation.setOnClickListener(this);
        itemMorningPractice.setOnClickListener(this);
        tvReload.setOnClickListener(this);
    }

    /**
     * Each click first writes UserType, from login state and the current type, into both a fresh
     * per-click map and the shared taskLogParams, then dispatches on the view id.
     */
    @Override
    public void onClick(View view) {
        Map<String, String> params = new Hashtable<String, String>();
        if (YDLoginManager.getInstance(mContext).isLogin()) {
            params.put("UserType", type == 0 ? "Cet4User" : "Cet6User");
            taskLogParams.put("UserType", type == 0 ? "Cet4User" : "Cet6User");
        } else {
            params.put("UserType", "default");
            taskLogParams.put("UserType", "default");
        }
        switch (view.getId()) {
            // Reloading is left to the fragment, so mFragment must be non-null here.
            case R.id.tv_reload:
                MobclickAgent.onEvent(mContext, "HomeLoadfail");
                mFragment.reloadPage();
                break;
            // Logs taskLogParams, whose Status comes from the last refreshNewTaskView.
            case R.id.tv_plan:
                MobclickAgent.onEvent(mContext, "HomeTaskBtn", taskLogParams);
                onPlanClick();
                break;
            case R.id.item_speaking:
                MobclickAgent.onEvent(mContext, "SpokenBtnClick", params);
                IntentManager.startPracticeSplitActivity(mContext);
                break;
            case R.id.item_words:
                MobclickAgent.onEvent(mContext, "HomeWordsClick", params);
                IntentManager.startWordRemActivity(mContext);
                break;
            // The current exam type selects the writing URL from the array.
            case R.id.item_writing:
                MobclickAgent.onEvent(mContext, "HomeWritingClick", params);
                IntentManager.startWebviewActivity(mContext, null,
                        HttpConsts.WRITING_URL[type]);
                break;
            case R.id.item_listen:
                MobclickAgent.onEvent(mContext, "HomeListeningClick", params);
                IntentManager.startListenSubjectActivity(mContext, type);
                break;
            case R.id.item_translation:
                MobclickAgent.onEvent(mContext, "HomeTransClick", params);
                IntentManager.startWebviewActivity(mContext, null,
                        HttpConsts.TRANSLATION_URL[type]);
                break;
            // A zero practice time is not stored, which leaves any earlier saved value in place;
            // the new mark is hidden either way.
            case R.id.item_morning_practice:
                MobclickAgent.onEvent(mContext, "TestIcon", params);
                IntentManager.startMorningPracticeActivity(mContext);
                if (mFragment.newestMorningPracticeTime != 0) {
                    PreferenceUtil.putLong(
                            "newest_morning_practice_time",
                            mFragment.newestMorningPracticeTime);
                }
                hideNewMorningPractice();
                break;
            case R.id.item_reading:
                MobclickAgent.onEvent(mContext, "HomeReadingClick", params);
                IntentManager.startWebviewActivity(mContext, null,
                        HttpConsts.READING_URL[type]);
                break;
            // The logged template and the page to open come from getHead, not from the getNewHead
            // list that feeds the banner.
            case R.id.banner_ad_image:
                params.put("PlateType", mainInfo.getHead().getTemplate());
                MobclickAgent.onEvent(mContext, "HomeAdClick", params);
                IntentManager.startWebviewActivity(mContext,
                        mainInfo.getHead().getTitle(),
                        mainInfo.getHead().getClickUrl());
                break;
            default:
                break;
        }
    }

    public void showNewMorningPractice() {
        itemMorningPractice.showNewTask();
    }

    public void hideNewMorningPractice() {
        itemMorningPractice.hideNewTask();
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it reports
     * whether the active network is available.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo =
                    mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * The plan button gets the same enabled state as this header.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        tvPlan.setEnabled(enabled);
    }


    /**
     * getDailyTaskVer picks one of two modes: "2" shows daily-task progress from TaskManager, and
     * any other value tracks whether the current plan was already opened. Each branch writes a
     * Status into taskLogParams for the next plan click.
     */
    public void refreshNewTaskView() {
        if (mainInfo == null) {
            return;
        }
        if ("2".equals(mainInfo.getDailyTaskVer())) {
            ivPlanNew.setVisibility(VISIBLE);
            // A completed task gets done status, zero progress and a hidden mark.
            if (TaskManager.getInstance(mContext).isDailyTaskSuccess()) {
                taskLogParams.put("Status", "done");
                tvPlan.setmProgress(0);
                tv_top.setText(R.string.task_main_complete);
                ivPlanNew.setVisibility(INVISIBLE);
            } else {
                int finishedSize =
                        TaskManager.getInstance(mContext).getFinishedSize();
                // With nothing finished the status is new and the new mark image is shown.
                if (finishedSize == 0) {
                    taskLogParams.put("Status", "new");
                    tvPlan.setmProgress(0);
                    tv_top.setText(R.string.task_main_not_start);
                    ivPlanNew.setImageResource(R.drawable.mark_new_23);
                } else {
                    int taskSize =
                            TaskManager.getInstance(mContext).getTaskSize();
                    // With every task finished but the task not yet successful, the status is
                    // gift, progress is full and the present mark is shown.
                    if (finishedSize == taskSize) {
                        taskLogParams.put("Status", "gift");
                        tvPlan.setmProgress(100);
                        tv_top.setText(R.string.task_main_badge);
                        ivPlanNew.setImageResource(R.drawable.ic_mark_present);
                    } else {
                        taskLogParams.put("Status", "doing");
                        // Progress is the finished share as a truncated percent: 2 of 3 gives
                        // (int) (0.6667 * 100) = 66.
                        tvPlan.setmProgress(
                                (int) (1f * finishedSize / taskSize * 100));
                        tv_top.setText(R.string.task_main_underway);
                        ivPlanNew.setVisibility(INVISIBLE); //正在进行中也不显示标记
                    }
                }
            }
        }else{
            tvPlan.setmProgress(0);
            tv_top.setText(R.string.task_main_not_start);
            // The plan is compared by its JSON form with the stored one. The mark is hidden only
            // if both match and the plan was clicked; otherwise the new plan is stored with
            // clicked reset to false, so a changed plan shows the mark until onPlanClick runs.
            String lastPlan = PreferenceUtil.getString(
                    "home_plan_url", "");
            boolean planClicked =PreferenceUtil.getBoolean(
                    "home_plan_url_clicked", false);
            String newPlan = YJson.getString(mainInfo.getTask(), TaskInfo.class);
            if (newPlan.equals(lastPlan) && planClicked) {
                taskLogParams.put("Status", "normal");
                ivPlanNew.setVisibility(INVISIBLE);
            } else {
                taskLogParams.put("Status", "new");
                ivPlanNew.setVisibility(VISIBLE);
                PreferenceUtil.putString("home_plan_url", newPlan);
                PreferenceUtil.putBoolean("home_plan_url_clicked", false);
            }
        }
    }

    /**
     * Without info it only shows a toast, whose text depends on whether a network is available.
     */
    private void onPlanClick() {
        if (mainInfo == null) {
            if (!isNetworkConnected(mContext)) {
                Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "请刷新页面", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Version 2 opens the daily task screen, or the login screen first when the user is signed
        // out.
        if ("2".equals(mainInfo.getDailyTaskVer())) {
            if (!YDLoginManager.getInstance(mContext).isLogin()) {
                IntentManager.startLoginActivity(mContext);
            } else {
                IntentManager.startDailyTaskActivity(mContext);
            }
        } else {
            // Records the click so that refreshNewTaskView keeps the mark hidden for this same
            // plan.
            PreferenceUtil.putBoolean("home_plan_url_clicked", true);
            ivPlanNew.setVisibility(INVISIBLE);
            final String template = mainInfo.getTask().getTemplate();
            // Templates other than post and outLink open nothing.
            switch (template) {
                case "post":
                    IntentManager.startCommunityActivity(mContext,mainInfo.getTask().getPostId());
                    break;
                case "outLink":
                    IntentManager.startWebviewActivity(mContext, mContext.getString(R.string.click_plan),
                            mainInfo.getTask().getClickUrl());
                    break;
                case "channel"://不做处理
                    break;
            }
        }
    }
    /**
     * Set by the last setData call; 458 before any call.
     */
    public int getDpHeight() {
        return dpHeight;
    }
}
