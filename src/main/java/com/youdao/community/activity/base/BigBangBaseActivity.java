/*
 * Base activity that fixes the order of setup for its subclasses and hands out one shared Volley
 * request queue. onCreate reads the intent or saved state, sets the layout, runs Injector.inject,
 * then calls onInitControls and onInit.
 */
package com.youdao.community.activity.base;

import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.youdao.cet.annotation.Injector;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BigBangBaseActivity extends BaseActivity  {

    /**
     * Static, so every activity shares one queue, built the first time any instance calls
     * getRequestQueue.
     */
    private static RequestQueue mRequestQueue = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before setContentView, so this hook must not rely on the layout's views.
		onReadIntent(savedInstanceState);
		setContentView(layoutId());
		Injector.inject(this, this);
		// Runs after Injector.inject, so control setup comes after injection.
		onInitControls();
		onInit();
	}

	protected abstract int layoutId();

	protected abstract void onInitControls();
	
	protected abstract void onInit();

	protected abstract void onReadIntent(Bundle savedInstanceState);
	
	public final RequestQueue getRequestQueue(){
        if(null == mRequestQueue){
        	mRequestQueue = Volley.newRequestQueue(this, new HurlStack(){
        		@Override
        		protected HttpURLConnection createConnection(URL url) throws IOException {
        		    HttpURLConnection connection;
        		    connection = super.createConnection(url);
        		    
		    		// A 3xx response is handed back to the queue as it is instead of being
		    		// followed to the new location.
		    		connection.setInstanceFollowRedirects(false);
        		    
        		    return connection;
        		}
        	});
        }
        
        return mRequestQueue;
    }
}
