/*
 * Wraps a shared Gson instance with a validity check, so blank or malformed input yields an empty
 * list or null instead of a parse attempt.
 */
package com.evrotia.app.gzrffc.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static Gson gson = new Gson();

    public static <T> ArrayList<T> parseList(String json, Type type) {
        ArrayList<T> list = new ArrayList<T>();
        if (isValidJson(json)) {
            list = gson.fromJson(json, type);
        }
        return list;
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        T obj = null;
        if (isValidJson(json)) {
            obj = gson.fromJson(json, clazz);
        }
        return obj;
    }
    
    /**
     * Blank text and the literal "null" in any case are rejected; otherwise the text must parse as
     * a JSONObject or, failing that, a JSONArray, e.g. "[1,2]" fails the first check and passes
     * the second.
     */
    public static boolean isValidJson(String json){
        if(!StringUtils.isBlank(json) && !json.equalsIgnoreCase("null")){
            try {
                new JSONObject(json);
            } catch (JSONException ex) {
                try {
                    new JSONArray(json);
                } catch (JSONException ex1) {
                    ex1.printStackTrace();
                    return false;
                }
            }
            return true;
        } else{
            return false;
        }
    }
}
