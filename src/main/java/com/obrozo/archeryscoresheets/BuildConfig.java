package com.obrozo.archeryscoresheets;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
