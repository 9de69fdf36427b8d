package com.a;

import android.content.Context;

import com.a.b.a_2.b_2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

// Stand-in for the networking library behind the obfuscated com.a names: its entry point. It keeps
// the application's OkHttpClient, starts GET, POST, PUT and multipart requests on it and cancels them.
public class a_2 {
    private static OkHttpClient client;

    public static void a(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static b_2 a(String url) {
        return new b_2(client, "GET", url, false);
    }

    public static b_2 b(String url) {
        return new b_2(client, "POST", url, false);
    }

    public static b_2 c(String url) {
        return new b_2(client, "PUT", url, false);
    }

    public static b_2 d(String url) {
        return new b_2(client, "POST", url, true);
    }

    public static void a() {
        client.dispatcher().cancelAll();
    }

    public static void a(Object tag) {
        List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
