/*
 * Declares the app's custom permission names as string constants, grouped in a nested class named
 * permission.
 */
package com.calledor.dongast;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.calledor.dongast.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.calledor.dongast.permission.MAPS_RECEIVE";
    }
}
