package com.vungle.mediation;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        /**
         * Uses the com.belvotra.tloh permission string, not one under the vungle package.
         */
        public static final String C2D_MESSAGE = "com.belvotra.tloh.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
