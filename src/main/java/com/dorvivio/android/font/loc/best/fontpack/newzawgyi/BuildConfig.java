package com.dorvivio.android.font.loc.best.fontpack.newzawgyi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
