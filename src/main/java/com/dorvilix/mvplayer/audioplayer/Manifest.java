/*
 * Exposes one custom permission name as a string constant for use in code.
 */
package com.dorvilix.mvplayer.audioplayer;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorvilix.mvplayer.audioplayer.permission.C2D_MESSAGE";
    }
}
