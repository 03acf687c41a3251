package com.youdao.community.webapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Agent for start WebViewActivity with ease.
 */
public class WebAppAgent {

    /**
     * Activities and fragments keep the options under different keys.
     */
    private static final String OPTIONS_BUNDLE = "option_bundle";
    private static final String OPTION_FRAGMENT_TAG = "option_fragment";

    /**
     * Get pre-binded options in an Activity for WebAppBaseActivity, which is used for get Options
     * it needed. Which is used in Derived Class from WebAppBaseActivity.
     *
     * @param activity to get Intent
     * @return options, packed in intent
     */
    public static WebFactory.Options getOptionsInActivity(WebAppBaseActionBarActivity activity) {
        // The activity must be started with an intent from getIntentWithOptions. Without extras
        // this throws, and with extras but no options it returns null.
        return (WebFactory.Options) activity.getIntent().getExtras().getSerializable(OPTIONS_BUNDLE);
    }

    /**
     * Generate an intent with options, for start all derived WebAppBaseActionBarActivity with custom options.
     *
     * @param web    context to start intent
     * @param option option for the web
     * @return intent which can start by startActivity()
     */
    public static Intent getIntentWithOptions(Context web, WebFactory.Options option, Class<? extends WebAppBaseActionBarActivity> webActivity) {
        Intent intent = new Intent(web, webActivity);
        intent.putExtra(OPTIONS_BUNDLE, option);
        return intent;
    }

    public static void setOptionToFragment(WebAppBaseFragment fragment, WebFactory.Options webOptions) {
        // Existing arguments are kept and only the options entry is replaced. Call this before the
        // fragment is added.
        Bundle bundle = fragment.getArguments();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putSerializable(OPTION_FRAGMENT_TAG, webOptions);
        fragment.setArguments(bundle);
    }

    public static WebFactory.Options getOptionFromFragment(WebAppBaseFragment fragment) {
        Bundle bundle = fragment.getArguments();
        // Null when the fragment has no arguments or no options were stored.
        return bundle == null ? null : (WebFactory.Options) bundle.getSerializable(OPTION_FRAGMENT_TAG);
    }
}
