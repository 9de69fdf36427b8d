package com.androidnetworking.error;

// Stand-in for Fast Android Networking's error: the HTTP code, 0 when no reply came,
// and the error body, or the failure message when there is no body.
public class ANError extends Exception {
    private final int code;
    private final String body;

    public ANError(int code, String body) {
        super(body);
        this.code = code;
        this.body = body;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorBody() {
        return body;
    }
}
