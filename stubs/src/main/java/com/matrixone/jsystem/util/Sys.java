// Stand-in for the platform: the process environment.
package com.matrixone.jsystem.util;

public final class Sys {
    private Sys() {
    }

    public static String getEnv(String name) {
        return System.getenv(name);
    }
}
