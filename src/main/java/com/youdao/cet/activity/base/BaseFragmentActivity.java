package com.youdao.cet.activity.base;

/**
 * Base of the screens that host fragments; AppCompatActivity already is a FragmentActivity, so it
 * is a BaseActivity with the same contract.
 */
public abstract class BaseFragmentActivity extends BaseActivity {
}
