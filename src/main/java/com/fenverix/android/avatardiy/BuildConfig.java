package com.fenverix.android.avatardiy;

public final class BuildConfig {
    /** Whether this is a debug build. */
    public final static boolean DEBUG = true;
}
