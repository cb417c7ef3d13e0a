package com.nortevex.cow.milk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
