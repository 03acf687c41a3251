/*
 * Base of the app's screens. It lays out the screen, wires the toolbar and the @ViewId fields,
 * then hands control to the subclass hooks in a fixed order. It also holds at most one loading
 * dialog at a time.
 */
package com.youdao.cet.activity.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.youdao.cet.R;
import com.youdao.cet.annotation.Injector;
import com.youdao.cet.listener.OnLoadingViewListener;
import com.youdao.cet.utils.ViewUtils;

/**
 * Base of the app's screens. onCreate sets the layout (none when getLayoutId() is -1), makes the
 * layout's R.id.toolbar the action bar, sets the @ViewId fields, then calls readIntent,
 * initControls and setListeners in that order. The toolbar's home button acts as back.
 */
public abstract class BaseActivity extends AppCompatActivity implements OnLoadingViewListener {

    /**
     * Null when the layout has no R.id.toolbar; the action bar is then left as the theme made it.
     */
    protected Toolbar toolbar;

    /**
     * The dialog currently shown, or null; it is replaced on each show and cleared on each
     * dismiss.
     */
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses that set their own content return -1 to skip this step. BaseBindingActivity
        // overrides setLayout to bind instead.
        if (getLayoutId() != -1) {
            setLayout(getLayoutId());
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Must come after the layout is set, since the @ViewId fields are looked up in the
        // activity's views.
        Injector.inject(this, this);
        // The extras are read before initControls, so the controls can use them.
        readIntent();
        initControls(savedInstanceState);
        setListeners();
    }

    protected void setLayout(int layoutId) {
        setContentView(layoutId);
    }

    protected abstract int getLayoutId();

    protected abstract void readIntent();

    protected abstract void initControls(Bundle savedInstanceState);

    protected abstract void setListeners();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button goes through onBackPressed, so a subclass that overrides back also
            // changes up; WebviewActivity, for example, walks its page history.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onShowLoadingDialog() {
        onShowLoadingDialog(getString(R.string.waiting_hint));
    }

    @Override
    public void onShowLoadingDialog(String msg) {
        // Any earlier dialog is dismissed first, so two dialogs are never left open with only one
        // tracked.
        onDismissLoadingDialog();
        mLoadingDialog = ViewUtils.createLoadingDialog(this, msg);
        mLoadingDialog.show();
    }

    @Override
    public void onDismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so the next show starts fresh.
        mLoadingDialog = null;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away.
        onDismissLoadingDialog();
        super.onDestroy();
    }
}
