// Stand-in for the networking library's request (com.a names), handing on to OkHttp: run
// asynchronously, its reply body or error goes to a p listener on the main thread; run
// synchronously, it gives a b_2 reply. Upload progress goes to a q listener on the main thread.
package com.a.b;

import android.os.Handler;
import android.os.Looper;

import com.a.f.p;
import com.a.f.q;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class a_2 {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final OkHttpClient client;
    private final Request request;
    private q progressListener;

    a_2(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public a_2 a(q listener) {
        progressListener = listener;
        return this;
    }

    public void a(final p listener) {
        call().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    mainHandler.post(() -> listener.a(new com.a.d.a_2(0, e.getMessage())));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (response.isSuccessful()) {
                    mainHandler.post(() -> listener.a(body));
                } else {
                    mainHandler.post(() -> listener.a(new com.a.d.a_2(response.code(), body)));
                }
            }
        });
    }

    public com.a.b.b_2 a() {
        try (Response response = call().execute()) {
            String body = response.body().string();
            if (response.isSuccessful()) {
                return new com.a.b.b_2(body, null);
            }
            return new com.a.b.b_2(null, new com.a.d.a_2(response.code(), body));
        } catch (IOException e) {
            return new com.a.b.b_2(null, new com.a.d.a_2(0, e.getMessage()));
        }
    }

    private Call call() {
        Request counted = request;
        if (progressListener != null && request.body() != null) {
            counted = request.newBuilder().method(request.method(), new ProgressBody(request.body(), progressListener)).build();
        }
        return client.newCall(counted);
    }

    // Builds a request: a Map goes to the query for GET, to a form or multipart body otherwise.
    public static class b_2 {
        private final OkHttpClient client;
        private final String method;
        private final String url;
        private final boolean multipart;
        private Map<?, ?> params;
        private JSONObject json;
        private Object tag;
        private String fileKey;
        private File file;

        public b_2(OkHttpClient client, String method, String url, boolean multipart) {
            this.client = client;
            this.method = method;
            this.url = url;
            this.multipart = multipart;
        }

        public b_2 a(Map<?, ?> params) {
            this.params = params;
            return this;
        }

        public b_2 a(JSONObject json) {
            this.json = json;
            return this;
        }

        public b_2 a(Object tag) {
            this.tag = tag;
            return this;
        }

        public b_2 a(String key, File file) {
            this.fileKey = key;
            this.file = file;
            return this;
        }

        public a_2 a() {
            Request.Builder builder = new Request.Builder().tag(tag);
            if (method.equals("GET")) {
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                if (params != null) {
                    for (Map.Entry<?, ?> e : params.entrySet()) {
                        query.addQueryParameter(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                }
                return new a_2(client, builder.url(query.build()).get().build());
            }
            RequestBody body;
            if (json != null) {
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
            } else if (multipart) {
                MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
                if (params != null) {
                    for (Map.Entry<?, ?> e : params.entrySet()) {
                        parts.addFormDataPart(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                }
                if (file != null) {
                    parts.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
                }
                body = parts.build();
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<?, ?> e : params.entrySet()) {
                        form.add(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                }
                body = form.build();
            }
            return new a_2(client, builder.url(url).method(method, body).build());
        }
    }

    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final q listener;

        ProgressBody(RequestBody body, q listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long done;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    done += byteCount;
                    final long uploaded = done;
                    mainHandler.post(() -> listener.a(uploaded, total));
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
