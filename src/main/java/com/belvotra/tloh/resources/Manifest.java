package com.belvotra.tloh.resources;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        /**
         * Same permission string as com.belvotra.tloh.Manifest, under another package.
         */
        public static final String C2D_MESSAGE = "com.belvotra.tloh.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
