package com.common.korenpine;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
