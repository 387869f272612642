/*
 * Holds one permission-name string, nested under a lowercase permission class.
 */
package com.valberex.architecture;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.valberex.ampler.permission.C2D_MESSAGE";
    }
}
