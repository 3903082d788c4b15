/*
 * Holds the app's C2D_MESSAGE permission name as a static string constant that other code can
 * reference.
 */
package com.belvotra.tloh;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.belvotra.tloh.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
