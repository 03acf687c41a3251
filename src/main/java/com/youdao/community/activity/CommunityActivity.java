package com.youdao.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.youdao.community.context.CommunityContext;
import com.youdao.community.fragment.CommunityFragment;

/**
 * Shows one community page: a CommunityFragment given the "url" and "goBackUrl" extras. The
 * fragment starts login, pictures and the post editor from this activity, so their results and
 * the back key are handed to it.
 */
public class CommunityActivity extends AppCompatActivity {

    private CommunityFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mFragment = new CommunityFragment();
            Bundle args = new Bundle();
            args.putString(CommunityContext.Params.URL, getIntent().getStringExtra(CommunityContext.Params.URL));
            args.putString(CommunityContext.Params.GOBACK_URL, getIntent().getStringExtra(CommunityContext.Params.GOBACK_URL));
            mFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
        } else {
            mFragment = (CommunityFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    /**
     * The fragment closes its reply editor, asks before dropping a reply, or leaves the page.
     */
    @Override
    public void onBackPressed() {
        if (mFragment != null) {
            mFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
