/*
 * Collects a NetEase mail account and password and logs in through YDLoginManager with the NETEASE
 * login type. Typing in the mail field fills a suggestion adapter with the address completed by
 * each known mail suffix, and picking a suggestion moves focus to the password. The password
 * watcher enables the login button only while the password is non-empty. checkAndLogin validates
 * the input, then shows a loading dialog that a LoginListener later dismisses. On success that
 * listener sets RESULT_OK and finishes this activity, and the calling screen reads that result in
 * onActivityResult.
 */
package com.youdao.cet.activity.login;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.adapter.LoginMailFilterAdapter;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.utils.ViewUtils;
import com.youdao.tools.NetWorkUtils;
import com.youdao.tools.StringUtils;
import com.youdao.tools.Toaster;
import com.youdao.ydaccount.login.Params;
import com.youdao.ydaccount.login.YDLoginManager;

public class LoginNetEaseActivity extends BaseActivity implements
        View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {
    /**
     * Suffixes offered as completions, in this order. Once the user has typed an "@" part, they
     * are filtered by that prefix.
     */
    private static final String[] EMAIL_SUFFIX_ARRAY = new String[]{
            "@163.com", "@126.com", "@yeah.net", "@popo.163.com",
            "@netease.com", "@vip.163.com", "@vip.126.com", "@188.com"
    };
    @ViewId(R.id.edit_text_mail)
    private AutoCompleteTextView mViewMail;
    @ViewId(R.id.edit_text_pass)
    private EditText mViewPwd;
    @ViewId(R.id.text_view_register)
    private TextView mViewRegister;
    @ViewId(R.id.text_view_forget_pwd)
    private TextView mViewForget;
    @ViewId(R.id.login_netease_confirm_btn)
    private Button mBtnLogin;
    @ViewId(R.id.login_netease_clear_mail_btn)
    private ImageButton mBtnClearMail;

    private LoginMailFilterAdapter mFilterAdapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_register:
                YDLoginManager.getInstance(LoginNetEaseActivity.this).register();
                break;
            case R.id.text_view_forget_pwd:
                YDLoginManager.getInstance(LoginNetEaseActivity.this).forgetPwd();
                break;
            case R.id.login_netease_confirm_btn:
                checkAndLogin();
                break;
            case R.id.login_netease_clear_mail_btn:
                if (mViewMail != null) {
                    mViewMail.setText("");
                    mViewMail.requestFocus();
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On focus gain the hint moves into the view's tag and is blanked, so it vanishes while
        // editing. Losing focus reads back the tag stored by the earlier gain. It is attached only
        // to the mail and password fields, so the cast holds.
        EditText editText = (EditText) v;
        if (hasFocus) {
            String hint = editText.getHint().toString();
            editText.setTag(hint);
            editText.setHint("");
        } else {
            String hint = editText.getTag().toString();
            editText.setHint(hint);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // After a suggested address is picked, the user goes straight on to the password.
        mViewPwd.requestFocus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_netease;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        mFilterAdapter = new LoginMailFilterAdapter(this);
        mViewMail.setAdapter(mFilterAdapter);
    }

    @Override
    protected void setListeners() {
        mViewRegister.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mViewForget.setOnClickListener(this);
        mBtnClearMail.setOnClickListener(this);
        mViewMail.addTextChangedListener(mMailEditTextWatcher);
        mViewMail.setOnFocusChangeListener(this);
        // Threshold 1 shows suggestions from the first typed character.
        mViewMail.setThreshold(1);
        mViewMail.setOnItemClickListener(this);
        mViewPwd.setOnFocusChangeListener(this);
        mViewPwd.addTextChangedListener(mPassEditTextWatcher);
    }

    private TextWatcher mMailEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int before, int start, int count) {
            // The clear button is shown only while the mail field has text.
            if (s != null && s.length() > 0) {
                mBtnClearMail.setVisibility(View.VISIBLE);
            } else
                mBtnClearMail.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            // Old suggestions are dropped on every change, so the list always matches the current
            // text, and empty input leaves it empty.
            mFilterAdapter.clear();
            // suggest mail addresses completed with the known suffixes
            if (input.length() > 0) {
                for (int i = 0; i < EMAIL_SUFFIX_ARRAY.length; i++) {
                    int index = input.lastIndexOf("@");
                    if (index != -1) {
                        String in = input.substring(index);
                        if (!StringUtils.isEmpty(EMAIL_SUFFIX_ARRAY[i])
                                && EMAIL_SUFFIX_ARRAY[i].startsWith(in)) {
                            mFilterAdapter.add(input.substring(0, index) + EMAIL_SUFFIX_ARRAY[i]);
                        }
                    } else {
                        mFilterAdapter.add(input + EMAIL_SUFFIX_ARRAY[i]);
                    }
                }
            }
            mFilterAdapter.notifyDataSetChanged();
        }
    };

    private TextWatcher mPassEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int before, int start, int count) {
            // Only the password enables the button; an empty mail field is caught by checkAndLogin
            // on click.
            if (s != null && s.length() > 0) {
                mBtnLogin.setEnabled(true);
            } else {
                mBtnLogin.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void checkAndLogin() {
        if (!NetWorkUtils.isNetworkAvailable(this)) {
            Toaster.show(this, R.string.network_connect_unavailable);
            return;
        }
        String name = mViewMail.getText().toString().trim();
        String pwd = mViewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toaster.show(this, R.string.login_name_not_null);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toaster.show(this, R.string.login_pwd_not_null);
            return;
        }
        if (name.contains(" ")) {
            Toaster.show(this, R.string.login_name_not_correct);
            return;
        }

        // The dialog is shown here and passed to LoginListener, which dismisses it on status
        // success, status failure or login error. Because it is not null, the listener does not
        // create a second one.
        final Dialog loadingDialog = ViewUtils.createLoadingDialog(this, getString(R.string.waiting_hint));
        loadingDialog.show();

        // No follow-up intent is passed, so on success the listener only sets RESULT_OK and
        // finishes this activity.
        YDLoginManager.getInstance(LoginNetEaseActivity.this).login(this, new Params() {
            @Override
            public YDLoginManager.LoginType getLoginType() {
                return YDLoginManager.LoginType.NETEASE;
            }

            @Override
            public String getUserName() {
                return name;
            }

            @Override
            public String getPwd() {
                return pwd;
            }
        }, new LoginListener(this, loadingDialog, null));
    }
}
