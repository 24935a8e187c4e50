package com.welsatec.shoot;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
