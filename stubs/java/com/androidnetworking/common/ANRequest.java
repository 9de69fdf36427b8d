// Stand-in for Fast Android Networking's request, handing on to OkHttp: run asynchronously, its
// reply body or error goes to a StringRequestListener on the main thread; run synchronously, it
// gives an ANResponse. Upload progress goes to an UploadProgressListener on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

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

public class ANRequest {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final OkHttpClient client;
    private final Request request;
    private UploadProgressListener progressListener;

    ANRequest(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void getAsString(final StringRequestListener listener) {
        call().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    mainHandler.post(() -> listener.onError(new ANError(0, e.getMessage())));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (response.isSuccessful()) {
                    mainHandler.post(() -> listener.onResponse(body));
                } else {
                    mainHandler.post(() -> listener.onError(new ANError(response.code(), body)));
                }
            }
        });
    }

    public ANResponse executeForString() {
        try (Response response = call().execute()) {
            String body = response.body().string();
            if (response.isSuccessful()) {
                return new ANResponse(body, null);
            }
            return new ANResponse(null, new ANError(response.code(), body));
        } catch (IOException e) {
            return new ANResponse(null, new ANError(0, e.getMessage()));
        }
    }

    private Call call() {
        Request counted = request;
        if (progressListener != null && request.body() != null) {
            counted = request.newBuilder().method(request.method(), new ProgressBody(request.body(), progressListener)).build();
        }
        return client.newCall(counted);
    }

    // What the builders share: a Map goes to the query for GET, to a form or multipart body otherwise.
    static class Builder<T extends Builder<T>> {
        private final OkHttpClient client;
        private final String method;
        private final String url;
        private final boolean multipart;
        Map<?, ?> params;
        JSONObject json;
        private Object tag;
        String fileKey;
        File file;

        Builder(OkHttpClient client, String method, String url, boolean multipart) {
            this.client = client;
            this.method = method;
            this.url = url;
            this.multipart = multipart;
        }

        @SuppressWarnings("unchecked")
        public T setTag(Object tag) {
            this.tag = tag;
            return (T) this;
        }

        public ANRequest build() {
            Request.Builder builder = new Request.Builder().tag(tag);
            if (method.equals("GET")) {
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                if (params != null) {
                    for (Map.Entry<?, ?> e : params.entrySet()) {
                        query.addQueryParameter(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                }
                return new ANRequest(client, builder.url(query.build()).get().build());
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
            return new ANRequest(client, builder.url(url).method(method, body).build());
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {
        public GetRequestBuilder(OkHttpClient client, String url) {
            super(client, "GET", url, false);
        }

        /**
         * Each call replaces the map held before, so only the last map passed is sent, whereas
         * Fast Android Networking merges every map passed in.
         */
        public GetRequestBuilder addQueryParameter(Map<String, String> queryParameterMap) {
            params = queryParameterMap;
            return this;
        }
    }

    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {
        public PostRequestBuilder(OkHttpClient client, String method, String url) {
            super(client, method, url, false);
        }

        /**
         * Replaces any earlier map rather than merging it in as the library does.
         */
        public PostRequestBuilder addBodyParameter(Map<String, String> bodyParameterMap) {
            params = bodyParameterMap;
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            json = jsonObject;
            return this;
        }
    }

    public static class PutRequestBuilder extends PostRequestBuilder {
        public PutRequestBuilder(OkHttpClient client, String url) {
            super(client, "PUT", url);
        }
    }

    public static class MultiPartBuilder extends Builder<MultiPartBuilder> {
        public MultiPartBuilder(OkHttpClient client, String url) {
            super(client, "POST", url, true);
        }

        /**
         * Replaces any earlier map rather than merging it in as the library does.
         */
        public MultiPartBuilder addMultipartParameter(Map<String, String> multiPartParameterMap) {
            params = multiPartParameterMap;
            return this;
        }

        /**
         * Only one file is kept, a later call replacing the earlier key and file, whereas the
         * library keeps every file added.
         */
        public MultiPartBuilder addMultipartFile(String key, File file) {
            this.fileKey = key;
            this.file = file;
            return this;
        }
    }

    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final UploadProgressListener listener;

        ProgressBody(RequestBody body, UploadProgressListener listener) {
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
                    mainHandler.post(() -> listener.onProgress(uploaded, total));
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
