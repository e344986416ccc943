/*
 * Turns a JSON string into an object of the given class through one shared Gson instance.
 */
package com.elrania.audit.utils;

import com.google.gson.Gson;

public class JsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
