package com.a.b;

// Stand-in for the networking library's reply to a request run synchronously (com.a names).
public class b_2 {
    private final Object result;
    private final com.a.d.a_2 error;

    b_2(Object result, com.a.d.a_2 error) {
        this.result = result;
        this.error = error;
    }

    public boolean b() {
        return error == null;
    }

    public Object a() {
        return result;
    }

    public com.a.d.a_2 c() {
        return error;
    }
}
