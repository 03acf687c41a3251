/*
 * Builds the intents for the app's screens and starts them, mostly through the private start
 * helper, which adds the new-task flag when the context is not an Activity. Screens that return a
 * result are started with startActivityForResult on the given activity or fragment, so their
 * results arrive in that caller's onActivityResult. Three words methods delegate to the
 * IntentManager in the utils package. Community pages are file addresses inside the
 * ResourceManager folder and open through CommunityContext with a fixed source; the two intent
 * builders near the end return intents for the caller to start.
 */
package com.youdao.cet.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.youdao.cet.R;
import com.youdao.cet.activity.AnalysisActivity;
import com.youdao.cet.activity.CETChooseActivity;
import com.youdao.cet.activity.GuideActivity;
import com.youdao.cet.activity.ListenSubjectActivity;
import com.youdao.cet.activity.MainActivity;
import com.youdao.cet.activity.SectionActivity;
import com.youdao.cet.activity.TrainActivity;
import com.youdao.cet.activity.TrainGuideActivity;
import com.youdao.cet.activity.WebviewActivity;
import com.youdao.cet.activity.login.LoginActivity;
import com.youdao.cet.activity.login.LoginNetEaseActivity;
import com.youdao.cet.activity.morningPractice.MorningPracticeActivity;
import com.youdao.cet.activity.morningPractice.MorningPracticeDetailActivity;
import com.youdao.cet.activity.setting.AboutActivity;
import com.youdao.cet.activity.setting.AccountActivity;
import com.youdao.cet.activity.setting.CacheClearActivity;
import com.youdao.cet.activity.setting.FeedBackActivity;
import com.youdao.cet.activity.setting.NPSActivity;
import com.youdao.cet.activity.setting.SettingActivity;
import com.youdao.cet.activity.speaking.PractiveSplitActivity;
import com.youdao.cet.activity.speaking.SpeakingPracticeActivity;
import com.youdao.cet.activity.task.DailyTaskActivity;
import com.youdao.cet.activity.task.MyLearningDataActivity;
import com.youdao.cet.activity.words.WordsRemActivity;
import com.youdao.cet.activity.xuetang.VideoLessonListActivity;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.model.SubjectItem;
import com.youdao.cet.model.morningPractice.MorningPracticeInfoItem;
import com.youdao.cet.model.speaking.SpeakingQuestionFullModel;
import com.youdao.cet.model.words.WordItem;
import com.youdao.community.activity.CommunityActivity;
import com.youdao.community.context.CommunityContext;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.YDLoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app's screens, each with the extras it reads. A context that is not an Activity starts
 * the screen in a new task.
 */
public class IntentManager {
    /**
     * The source tag passed with every page opened through startCommunity.
     */
    private static final String COMMUNITY_SOURCE = "from_discovery";

    private static void start(Context context, Class<?> screen) {
        start(context, new Intent(context, screen));
    }

    private static void start(Context context, Intent intent) {
        // Android refuses to start an activity from a non-Activity context, such as the
        // application, unless the new-task flag is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Also "go home": the screens above the home screen are closed.
     */
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes the screens above an existing home screen in the task, and SINGLE_TOP
        // lets that screen take the intent through onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    /**
     * First start after the level choice: the guide, which then opens the home screen.
     */
    public static void startMainActivityFirst(Context context) {
        start(context, GuideActivity.class);
    }

    public static void startCETChooseActivity(Context context) {
        start(context, CETChooseActivity.class);
    }

    // listening

    public static void startListenSubjectActivity(Context context, int type) {
        // The int goes under the "type" key, the same key put by the train, guide and analysis
        // starters below.
        start(context, new Intent(context, ListenSubjectActivity.class).putExtra("type", type));
    }

    public static void startTrainActivity(Context context, int type, SubjectItem subjectItem) {
        start(context, new Intent(context, TrainActivity.class).putExtra("type", type).putExtra("subjectItem", subjectItem));
    }

    public static void startTrainGuideActivity(Context context, int type, SubjectItem subjectItem) {
        start(context, new Intent(context, TrainGuideActivity.class).putExtra("type", type).putExtra("subjectItem", subjectItem));
    }

    public static void startAnalysisActivity(Context context, String title, String id, int type) {
        start(context, new Intent(context, AnalysisActivity.class).putExtra("title", title).putExtra("id", id).putExtra("type", type));
    }

    // words

    public static void startWordRemActivity(Context context) {
        start(context, WordsRemActivity.class);
    }

    public static void startWordsRemListActivity(Context context, int type, int learnedCount) {
        // The fully qualified name reaches the other IntentManager, in the utils package, since
        // the simple name means this class.
        com.youdao.cet.utils.IntentManager.startWordsRemListActivity(context, type, learnedCount);
    }

    public static void startWordsRemTestActivity(Context context, WordItem wordItem) {
        com.youdao.cet.utils.IntentManager.startWordsRemTestActivity(context, wordItem);
    }

    public static void startWordsRemTestActivityForResult(Activity activity, ArrayList<WordItem> wordItems, int requestCode) {
        com.youdao.cet.utils.IntentManager.startWordsRemTestActivityForResult(activity, wordItems, requestCode);
    }

    // speaking

    public static void startPracticeSplitActivity(Context context) {
        start(context, PractiveSplitActivity.class);
    }

    public static void startSpeakingPracticeActivity(Context context, List<SpeakingQuestionFullModel> questions) {
        Intent intent = new Intent(context, SpeakingPracticeActivity.class);
        // The list is copied into an ArrayList because the List type cannot be put as an extra,
        // while ArrayList is Serializable.
        intent.putExtra(SpeakingPracticeActivity.EXTRA_QUESTIONS, new ArrayList<>(questions));
        start(context, intent);
    }

    // morning practice and tasks

    public static void startMorningPracticeActivity(Context context) {
        start(context, MorningPracticeActivity.class);
    }

    public static void startMorningPracticeDetailActivity(Context context, MorningPracticeInfoItem item) {
        start(context, new Intent(context, MorningPracticeDetailActivity.class).putExtra("morning_practice_item", item));
    }

    public static void startDailyTaskActivity(Context context) {
        start(context, DailyTaskActivity.class);
    }

    public static void startLearningDataActivity(Context context) {
        start(context, MyLearningDataActivity.class);
    }

    // web pages

    public static void startWebviewActivity(Context context, String title, String url) {
        start(context, new Intent(context, WebviewActivity.class).putExtra("title", title).putExtra("url", url));
    }

    /**
     * The purchase page of a paid practice; the morning-practice list reloads when it returns.
     */
    public static void startWebviewActivityForResult(Context context, String practiceId, String courseId) {
        // The URL is the purchase address with both ids formatted in, and no title extra is set.
        // The context is cast to Activity, so any other context throws ClassCastException.
        Intent intent = new Intent(context, WebviewActivity.class)
                .putExtra("url", String.format(HttpConsts.URL_COURSE_BUY, practiceId, courseId));
        ((Activity) context).startActivityForResult(intent, MorningPracticeActivity.MORNING_PRACTICE_ACTIVITY_REQUEST_CODE);
    }

    public static void startLicenseActivity(Activity activity) {
        // Opens the agreement page through the generic web screen, with the title from resources.
        startWebviewActivity(activity, activity.getString(R.string.license_title), HttpConsts.URL_LICENSE);
    }

    // login and account

    public static void startLoginActivity(Context context) {
        start(context, LoginActivity.class);
    }

    public static void startLoginActivityForResult(Activity activity, int requestCode) {
        // The result returns to this activity's onActivityResult with the given request code.
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    public static void startLoginActivityForResult(Fragment fragment, int requestCode) {
        // Starting through the fragment delivers the result to the fragment's own
        // onActivityResult; the fragment must be attached, or getActivity gives null.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), LoginActivity.class), requestCode);
    }

    public static void startLoginNetEaseActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginNetEaseActivity.class), requestCode);
    }

    public static void startAccountActivityForResult(Fragment fragment, int requestCode) {
        // The same fragment result path as the login starter above.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), AccountActivity.class), requestCode);
    }

    // mine tab

    public static void startFeedbackActivity(Context context) {
        start(context, FeedBackActivity.class);
    }

    public static void startNPSActivity(Context context) {
        start(context, NPSActivity.class);
    }

    public static void startSettingActivity(Context context) {
        start(context, SettingActivity.class);
    }

    public static void startAboutActivity(Context context) {
        start(context, AboutActivity.class);
    }

    public static void startCacheClearActivity(Context context) {
        start(context, CacheClearActivity.class);
    }

    public static void startVideoLessonListActivity(Context context) {
        start(context, VideoLessonListActivity.class);
    }

    public static void startSectionActivity(Context context, Bundle bundle) {
        // Every entry of the caller's bundle becomes an extra of the section screen.
        start(context, new Intent(context, SectionActivity.class).putExtras(bundle));
    }

    // community pages, from the local resource bundle

    public static void startCommunityActivity(Context context, String postId) {
        startCommunity(context, String.format("file://%s/wenda/post_detail.html?id=%s", resourceDir(), postId));
    }

    public static void startCommunityChannelDetailActivity(Context context, String channelId) {
        startCommunity(context, String.format("file://%s/wenda/channel_detail.html?id=%s", resourceDir(), channelId));
    }

    public static void startCommunityChannelsActivity(Context context) {
        // The channel list address comes ready-made from CommunityContext and needs no formatting.
        startCommunity(context, CommunityContext.LocalUrl.CHANNEL.get());
    }

    /**
     * @param url a local page address with %s where the resource folder goes
     */
    public static void startCommunityTeacherActivity(Context context, String url) {
        startCommunity(context, String.format(url, resourceDir()));
    }

    /**
     * The message pages; the stored unread count is cleared as they open.
     */
    public static void startMessageCenterActivity(Activity activity) {
        // Cleared before the page opens, so the next read of the stored count gives 0.
        PreferenceUtil.putInt("community_message_count", 0);
        startCommunity(activity, CommunityContext.LocalUrl.REPLY_MSG.get());
    }

    /**
     * The community page, or when nobody is logged in the login screen, which opens the page after
     * a successful login.
     */
    public static Intent startCommOrLoginIntent(Context context, String url, String source) {
        // The login state decides which intent comes back; nothing is started here.
        if (YDLoginManager.getInstance(context).isLogin()) {
            return getCommUrlIntent(context, url, source);
        }
        Intent intent = new Intent(context, LoginActivity.class);
        // These three extras carry the page and its source to the login screen for use after
        // login.
        intent.putExtra("has_next_comm", true);
        intent.putExtra("next_comm_url", url);
        intent.putExtra("next_comm_source", source);
        return intent;
    }

    public static Intent getCommUrlIntent(Context context, String url, String source) {
        // The source is stored on the shared CommunityContext now, when the intent is built, not
        // when it is started.
        CommunityContext.getInstance().setSource(source);
        return new Intent(context, CommunityActivity.class).putExtra(CommunityContext.Params.URL, url);
    }

    private static void startCommunity(Context context, String url) {
        // The fixed source goes with each page, and the last argument is passed as null.
        CommunityContext.getInstance().startCommunity(context, COMMUNITY_SOURCE, url, null);
    }

    private static String resourceDir() {
        // Read on each call, so the folder in use at that moment goes into the page address.
        return ResourceManager.getInstance().getResourceDir();
    }

    /**
     * A course's page in the course app (the caller checks that it is installed).
     */
    public static void startCourseAPPDetailActivity(Context context, String courseId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(HttpConsts.URL_COURSE_DETAIL, courseId)));
        // setPackage limits the view intent to that app; if it is not installed, startActivity
        // throws ActivityNotFoundException instead of offering a browser.
        intent.setPackage("com.youdao.course");
        start(context, intent);
    }
}
