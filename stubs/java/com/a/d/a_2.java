package com.a.d;

// Stand-in for the networking library's error (com.a names): the HTTP code, 0 when no reply came,
// and the error body, or the failure message when there is no body.
public class a_2 extends Exception {
    private final int code;
    private final String body;

    public a_2(int code, String body) {
        super(body);
        this.code = code;
        this.body = body;
    }

    public int b() {
        return code;
    }

    public String d() {
        return body;
    }
}
