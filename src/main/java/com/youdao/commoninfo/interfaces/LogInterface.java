/*
 * Logging contract with three calls: a map of fields, an action name alone, or an action name
 * together with a map.
 */
package com.youdao.commoninfo.interfaces;

import android.content.Context;

import java.util.Map;

public interface LogInterface {
    public void logMap(Context context, Map<String, String> map);

    public void logOnlyName(Context context, String actionName);

    public void logWithActionName(Context context, String actionName, Map<String, String> map);
}
