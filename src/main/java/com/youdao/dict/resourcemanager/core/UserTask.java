package com.youdao.dict.resourcemanager.core;

import android.os.AsyncTask;

/**
 * An AsyncTask whose steps subclasses override in public: onPreExecute and onPostExecute run on
 * the thread that calls execute (the main thread), doInBackground on a background thread.
 */
public abstract class UserTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    public void onPreExecute() {
    }

    @Override
    public abstract Result doInBackground(Params... params);

    @Override
    public void onPostExecute(Result result) {
    }
}
