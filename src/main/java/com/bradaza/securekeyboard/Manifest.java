/*
 * Exposes the app's custom cloud-to-device messaging permission name as a constant.
 */
package com.bradaza.securekeyboard;

public final class Manifest {
    public static final class permission {
        /**
         * 
	     * Custom permission for GCM 
         */
        public static final String C2D_MESSAGE="com.bradaza.securekeyboard.permission.C2D_MESSAGE";
    }
}
