/*
 * Holds the permission name string used for shared SDK access.
 */
package com.dalnenex.storefront;

public final class Manifest {
  public static final class permission {
    public static final String CD_SHARED_SDK_ACCESS="com.dalnenex.storefront.permission.CD_SHARED_SDK_ACCESS";
  }
}
