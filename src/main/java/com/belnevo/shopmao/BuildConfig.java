package com.belnevo.shopmao;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
