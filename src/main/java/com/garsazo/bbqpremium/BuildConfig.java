package com.garsazo.bbqpremium;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
