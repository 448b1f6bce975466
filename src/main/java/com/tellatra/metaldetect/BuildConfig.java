package com.tellatra.metaldetect;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
