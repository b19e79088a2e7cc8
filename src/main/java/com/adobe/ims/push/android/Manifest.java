/*
 * Holds the constant name of the app's C2D_MESSAGE permission.
 */
package com.adobe.ims.push.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE =
        "com.adobe.ims.push.android.permission.C2D_MESSAGE";
  }
}
