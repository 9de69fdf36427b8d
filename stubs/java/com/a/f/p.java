package com.a.f;

import com.a.d.a_2;

// Stand-in for the networking library's reply listener (com.a names), called on the main thread.
public interface p {
    void a(String response);

    void a(a_2 error);
}
