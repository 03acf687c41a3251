/*
 * Small shared helpers: reading an asset file into one string, computing a training progress count
 * from stored answer preferences, showing or hiding the soft keyboard, and formatting a count of
 * seconds as HH:MM:SS.
 */
package com.youdao.cet.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.youdao.tools.PreferenceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Utils
{
    /**
     * Lines are joined with no separator, so line breaks are lost; an empty asset gives an empty
     * string and any failure to open or read gives null. The reader is closed in finally either
     * way.
     */
    public static String getFromAssets(Context context, String fileName)
    {
        String result = null;
        BufferedReader bufReader = null;
        try
        {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets()
                    .open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            result = "";
            while ((line = bufReader.readLine()) != null)
                result += line;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = null;
        }
        finally
        {
            if (bufReader != null)
            {
                try
                {
                    bufReader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    
    /**
     * cetLevel 0 selects the cet4 keys and any other value the cet6 keys. Progress is the number
     * of '-'-separated parts in the answer preference plus 10 when the _c preference is non-empty,
     * so "A-B-C" with a _c value gives 13.
     */
    public static int getTrainProgress(int cetLevel, String id)
    {
        int progress = 0;
        String prefKeyABCDE = null;
        String prefKeyC = null;
        if (cetLevel == 0)
        {
            prefKeyABCDE = "pref_cet4_answer_" + id;
            prefKeyC = "pref_cet4_answer_" + id + "_c";
        }
        else
        {
            prefKeyABCDE = "pref_cet6_answer_" + id;
            prefKeyC = "pref_cet6_answer_" + id + "_c";
        }
        String abcde = PreferenceUtil.getString(prefKeyABCDE, null);
        if (!TextUtils.isEmpty(abcde))
        {
            progress += abcde.split("-").length;
        }
        String c = PreferenceUtil.getString(prefKeyC, null);
        if (!TextUtils.isEmpty(c))
        {
            progress += 10;
        }
        return progress;
    }
    
    /**
     * 输入法操作.
     * @param show 是否显示
     */
    public static void inputMethodToggle(Context context, View v, boolean show)
    {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show)
        {
            imm.showSoftInput(v, 0);
        }
        else
        {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    
    /*
     * 秒单位转换成小时 分钟 秒
     */
    public static String getFormatTime(int time)
    {
        long seconds = time;
        // Hours are not wrapped at 24; 3725 seconds gives 1 hour, 2 minutes and 5 seconds,
        // formatted as 01:02:05.
        final long hours = seconds / 3600;
        seconds -= 3600 * hours;
        final long minutes = seconds / 60;
        seconds -= 60 * minutes;
        
        StringBuffer sb = new StringBuffer();
        sb.append(getFormatNum(hours)).append(":").append(getFormatNum(minutes)).append(":")
                .append(getFormatNum(seconds));
        return sb.toString();
    }
    
    public static String getFormatNum(final long num)
    {
        // Pads values below 10 to two digits; larger values print in full.
        return num < 10 ? "0" + num : String.valueOf(num);
    }
    
}
