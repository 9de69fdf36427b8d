/*
 * Takes the "list" array from a JSON reply and has Gson turn it into a typed list; type must
 * describe the whole list.
 */
package com.bralalia.android.library.ttc.model;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GenericListResponse<T> {

    private ArrayList<T> list;

    public GenericListResponse(Gson gson, JSONObject response, Type type) {
        // optJSONArray gives null when the key is missing or is not an array, and list then stays
        // null.
        JSONArray array = response.optJSONArray("list");
        if (array != null) {
            list = gson.fromJson(array.toString(), type);
        }
    }

    public ArrayList<T> getList() {
        return list;
    }
}
