/*
 * Builder for one request: each setter returns the builder so calls chain, and send() ends the
 * chain.
 */
package com.bralalia.android.library.ttc.api;

import java.util.Map;

public interface ApiRequestBuilder {
    ApiRequestBuilder setListener(ApiListener listener);

    ApiRequestBuilder setBody(Object body);

    ApiRequestBuilder setParams(Map<String, String> params);

    void send();
}
