/*
 * Holds one integer Android resource ID for a string resource.
 */
package com.google.android.gms.cronet;

public final class R$string {
    public static int CronetProviderClassName = 2131820553;
}
