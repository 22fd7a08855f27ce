/*
 * Holds the name of a custom READ permission as a compile-time constant.
 */
package com.ObdaNor;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String READ="com.ObdaNor.contentpacks.ContentProvider.READ";
    }
}
