/*
 * Static wrappers around Gson that convert between JSON text, org.json objects and Java objects or
 * lists. Each call builds a new Gson instance. Every method catches any exception, prints its
 * stack trace and returns null instead of throwing, so callers must check results for null. The
 * org.json-typed methods pass through the object's string form in both directions.
 */
package com.youdao.yjson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * <b>功能描述：</b> gson简单封装<br>
 * <b>使用场景：</b> json解析<br>
 */
public class YJson {

    private static final String TAG = YJson.class.getSimpleName();

    /**
     * 将json字符串解析成对象
     *
     * @param json   json字符串
     * @param tClass 对象的类型
     * @return 返回相应的对象
     */
    public static <T> T getObj(String json, Class<T> tClass) {
        // Null also comes back when Gson rejects the text or cannot map it onto tClass, because
        // the exception is swallowed.
        T obj = null;
        try {
            Gson gson = new Gson();
            obj = gson.fromJson(json, tClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 将json字符串解析成泛型对象
     *
     * @param json      json字符串
     * @param typeToken 对象的类型
     * @return 返回相应的对象
     */
    public static <T> T getObj(String json, TypeToken<T> typeToken) {
        T obj = null;
        try {
            Gson gson = new Gson();
            // The token's Type keeps generic arguments, so for example new TypeToken<Map<String,
            // Integer>>(){} gives a typed map that a plain Class cannot describe.
            obj = gson.fromJson(json, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 将json对象解析成对象
     *
     * @param json   json对象
     * @param tClass 对象的类型
     * @return 返回相应的对象
     */
    public static <T> T getObj(JSONObject json, Class<T> tClass) {
        T obj = null;
        // A null JSONObject returns null at once; otherwise its toString text is parsed as in the
        // String overload.
        if (json == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            obj = gson.fromJson(json.toString(), tClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 将json字符串解析成List对象
     * java中数组的表现不是特别好，需要传入class类型确定JSArray中的类型
     * 比如：<b>getList(array,ClassType.class)</b>
     *
     * @param jsonArray json数组字符串
     * @param tClass    数组对象的类型
     * @return 返回List集合
     */
    public static <T> List<T> getList(JSONArray jsonArray, Class<T> tClass) {
        List<T> list = null;
        try {
            Gson gson = new Gson();
            // getParameterized builds List of tClass at run time, so elements become tClass
            // instances rather than generic maps; getList(array, Word.class) gives a List of Word.
            list = gson.fromJson(jsonArray.toString(), TypeToken.getParameterized(List.class, tClass).getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 将json字符串解析成数组对象
     *
     * @param json   json字符串
     * @param tClass 数组对象
     * @return 返回List集合
     */
    public static <T> List<T> getList(String json, Class<T[]> tClass) {
        List<T> list = null;
        try {
            Gson gson = new Gson();
            // The array class fixes the element type, and Arrays.asList wraps the array as a
            // fixed-size list, so add and remove on the result throw.
            T[] arr = gson.fromJson(json, tClass);
            list = Arrays.asList(arr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 将实体对象转成json字符串
     *
     * @param obj    实体对象
     * @param tClass 实体对象的类型
     * @return 返回json字符串
     */
    public static <T> String getString(T obj, Class<T> tClass) {
        // A null object returns null without reaching Gson.
        if (obj == null) {
            return null;
        }
        String json = null;
        try {
            Gson gson = new Gson();
            json = gson.toJson(obj, tClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 将实体对象的集合转成json字符串
     *
     * @param list 集合
     * @return 返回相应的json数组
     */
    public static <T> String getString(List<T> list, Class<T> tClass) {
        // A null list returns null without reaching Gson.
        if (list == null) {
            return null;
        }
        String json = null;
        try {
            Gson gson = new Gson();
            json = gson.toJson(list, new TypeToken<List<T>>() {
            }.getType());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 将实体对象转成json对象
     *
     * @param obj    实体对象
     * @param tClass 实体对象的类型
     * @return 返回json对象
     */
    public static <T> JSONObject getJSObj(T obj, Class<T> tClass) {
        JSONObject json = null;

        try {
            Gson gson = new Gson();
            // Serializes to text and then reparses it with org.json, so a failure in either step
            // gives null.
            String jsonStr = gson.toJson(obj, tClass);
            json = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 将实体对象的集合转json数组解析成JSArray对象
     *
     * @param list 集合
     * @return 返回相应的json数组
     */
    public static <T> JSONArray getJSArray(List<T> list, Class<T> tClass) {
        JSONArray json = null;
        try {
            Gson gson = new Gson();
            // As in the string overload, the list becomes text first and is then reparsed into a
            // JSONArray; a result that cannot be parsed yields null.
            String jsonStr = gson.toJson(list, new TypeToken<List<T>>() {
            }.getType());
            json = new JSONArray(jsonStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


}
