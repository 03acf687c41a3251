package com.youdao.ydaccount.login;

import android.app.Activity;
import android.content.Intent;

/**
 * One way of logging in. YDLoginManager creates the subclass named by the login type through
 * its public no-arg constructor.
 */
public abstract class BaseLogin {

    public abstract void login(Activity activity);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void logout() {
    }
}
