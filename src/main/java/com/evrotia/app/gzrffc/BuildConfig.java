package com.evrotia.app.gzrffc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
