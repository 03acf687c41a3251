/*
 * Hosts the forum tab by making its own toolbar the activity's action bar and embedding a
 * community child fragment that opens a local channel page. initControls builds an intent only so
 * that its extras can become the child fragment's arguments. The options menu adds a "more" item
 * that starts the community channel screen.
 */
package com.youdao.cet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.youdao.cet.R;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.fragment.base.BaseFragment;
import com.youdao.community.context.CommunityContext;
import com.youdao.community.fragment.CommunityFragment;
import com.youdao.dict.resourcemanager.core.ResourceManager;

/**
 * 论坛tab
 *
 */
public class ForumFragment extends BaseFragment {

    private CommunityFragment communityFragment;

    private AppCompatActivity mActivity;

    @ViewId(R.id.toolbar)
    private Toolbar toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forum;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        // Without this call the framework never invokes onCreateOptionsMenu, so the forum menu
        // would not appear.
        setHasOptionsMenu(true);
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        mActivity = (AppCompatActivity)getActivity();
        mActivity.setSupportActionBar(toolbar);
        // The page path is built from the resource manager's directory, and the channel id is
        // passed as a query parameter.
        Intent intent = IntentManager.getCommUrlIntent(getContext(), String.format("file://%s/wenda/channel_detail.html?id=%s",
                ResourceManager.getInstance().getResourceDir(), "35"), null);

        communityFragment = new CommunityFragment();
        communityFragment.setArguments(intent.getExtras());
        // Using the child fragment manager ties the embedded community fragment to this fragment's
        // lifecycle.
        getChildFragmentManager().beginTransaction().add(R.id.fragment_placer, communityFragment).commit();
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.forum_tab_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_forum_more is handled here and reported as consumed; other items go to super,
        // and its result is returned.
        if(item.getItemId() == R.id.menu_forum_more) {
            // Opens the community screen on the local channel URL, tagged with a fixed source
            // string.
            CommunityContext.getInstance().startCommunity(getActivity(), "from_dixcovery", CommunityContext.LocalUrl.CHANNEL.get());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
