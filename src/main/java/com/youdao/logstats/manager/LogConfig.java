/*
 * Holds log-module settings behind getters; only the Builder changes them, and build returns the
 * same instance the Builder keeps mutating. All servers share one map, the default under a fixed
 * reserved key, so addServer with that key replaces the default. Settings without a Builder setter
 * keep the values declared on their fields.
 */
package com.youdao.logstats.manager;

import android.content.Context;

import com.youdao.logstats.model.Server;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the log module, made with a Builder: the servers by name (the default one under
 * "com.youdao.logstats.default_server"), the DB name, and when and how often logs are uploaded.
 */
public class LogConfig {
    private static final String DEFAULT_SERVER = "com.youdao.logstats.default_server";

    private Context context;
    private Map<String, Server> servers = new HashMap<String, Server>();
    private boolean debugMode = false;
    private int uploadMinNum = 50;
    /**
     * 60 * 1000 ms is 60 seconds for Wi-Fi uploads, 5 * 60 * 1000 ms is 5 minutes for mobile ones;
     * the session window is 30 seconds and the upload timeout 10 seconds.
     */
    private long wifiUploadIntervalMillis = 60 * 1000;
    private long gprsUploadIntervalMillis = 5 * 60 * 1000;
    private long pageSessionContinueMillis = 30 * 1000;
    private int uploadTimeoutMillis = 10 * 1000;
    private String logDBName = "logstats.db";
    private int dailyRetryTimes = 3;

    private LogConfig(Context context) {
        // Keeps the application context, so holding the config retains no activity; context must
        // not be null.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public Map<String, Server> getServers() {
        return servers;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public int getUploadMinNum() {
        return uploadMinNum;
    }

    public long getWIFIUploadIntervalMillis() {
        return wifiUploadIntervalMillis;
    }

    public long getGPRSUploadIntervalMillis() {
        return gprsUploadIntervalMillis;
    }

    public long getPageSessionContinueMillis() {
        return pageSessionContinueMillis;
    }

    public int getUploadTimeoutMillis() {
        return uploadTimeoutMillis;
    }

    public String getLogDBName() {
        return logDBName;
    }

    public int getDailyRetryTimes() {
        return dailyRetryTimes;
    }

    public static class Builder {
        private LogConfig config;

        public Builder(Context context) {
            config = new LogConfig(context);
        }

        public Builder setDefaultServer(Server server) {
            config.servers.put(DEFAULT_SERVER, server);
            return this;
        }

        public Builder addServer(String name, Server server) {
            config.servers.put(name, server);
            return this;
        }

        public Builder setLogDBName(String logDBName) {
            config.logDBName = logDBName;
            return this;
        }

        public Builder setUploadMinNum(int uploadMinNum) {
            config.uploadMinNum = uploadMinNum;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy: setters called afterwards still change
         * the built config.
         */
        public LogConfig build() {
            return config;
        }
    }
}
