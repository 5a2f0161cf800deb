package com.quavoto.howtodraw;

/**
 * The settings that the app reads. Both servers are the stand-in in stubs/ on this machine.
 */
public final class BuildConfig {
    public static final String pass = "steps-pass";
    public static final String baseUrl = "http://localhost:8765/steps";
    public static final String promotionurl = "http://localhost:8765/promotion";
}
