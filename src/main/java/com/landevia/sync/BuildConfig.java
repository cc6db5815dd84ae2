package com.landevia.sync;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
