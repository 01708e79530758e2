package com.drarevan.littledebbie;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
