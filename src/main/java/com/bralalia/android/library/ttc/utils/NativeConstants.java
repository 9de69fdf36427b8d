package com.bralalia.android.library.ttc.utils;

// The api paths are kept in the native library, out of the Java code
public class NativeConstants {
    static {
        // Runs on first use of this class. If the library cannot be loaded, that first use throws
        // UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    public static native String getApiInitialize();

    public static native String getApiRegisterGcmTokenUrl();

    public static native String getApiUsers();

    public static native String getPhoneOtpUrl();

    public static native String getVerifyPhoneOtpUrl();

    public static native String getEmailOtpUrl();

    public static native String getApiComments();

    public static native String getApiPublish();

    public static native String getApiAdsLogUrl();

    public static native String getApiEventLogUrl();
}
