/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.apps.dtidc;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.apps.dtidc.permission.C2D_MESSAGE";
    }
}
