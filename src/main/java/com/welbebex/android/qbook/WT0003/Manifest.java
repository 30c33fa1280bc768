/*
 * Holds the package's custom messaging permission name as a string constant.
 */
package com.welbebex.android.qbook.WT0003;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.welbebex.android.qbook.WT0003.permission.C2D_MESSAGE";
    }
}
