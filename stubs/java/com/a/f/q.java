package com.a.f;

// Stand-in for the networking library's upload progress listener (com.a names).
public interface q {
    void a(long bytesUploaded, long totalBytes);
}
