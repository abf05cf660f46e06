/*
 * Holds the permission name that ChatActivity requires of any app sending it incoming-message
 * broadcasts.
 */
package com.alnedex.afinally;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.alnedex.afinally.permission.C2D_MESSAGE";
    }
}
