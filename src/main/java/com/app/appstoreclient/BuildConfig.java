package com.app.appstoreclient;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
