package com.youdao.community.activity.base;

import android.support.v7.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Base of the community screens: an AppCompat activity with one request queue shared by them.
 */
public class BaseActivity extends AppCompatActivity {

    private static RequestQueue sRequestQueue;

    protected RequestQueue getRequestQueue() {
        synchronized (BaseActivity.class) {
            if (sRequestQueue == null) {
                sRequestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            return sRequestQueue;
        }
    }
}
