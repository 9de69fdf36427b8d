package com.androidnetworking.common;

import com.androidnetworking.error.ANError;

// Stand-in for Fast Android Networking's reply to a request run synchronously.
public class ANResponse {
    private final Object result;
    private final ANError error;

    ANResponse(Object result, ANError error) {
        this.result = result;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public Object getResult() {
        return result;
    }

    public ANError getError() {
        return error;
    }
}
