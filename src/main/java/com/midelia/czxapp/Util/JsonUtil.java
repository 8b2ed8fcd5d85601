package com.midelia.czxapp.Util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class JsonUtil {
    /**
     * The object's fields by their Java names; toString() gives the JSON text.
     */
    public static JsonElement objectToJson(Object obj) {
        return new Gson().toJsonTree(obj);
    }
}
