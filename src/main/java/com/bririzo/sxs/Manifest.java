/*
 * Holds one permission-name string in a nested permission class, the way Android's generated
 * Manifest class does.
 */
package com.bririzo.sxs;

public final class Manifest { 
    public static final class permission { 
        public static final String sxs = "getui.permission.GetuiService.com.exampl.sxs";
    } 
}
