package com.edu.child.ebook;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
