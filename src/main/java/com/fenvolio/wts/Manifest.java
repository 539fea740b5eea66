/*
 * Exposes the custom JPush message permission name as a compile-time string constant.
 */
package com.fenvolio.wts;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.fenvolio.wts.permission.JPUSH_MESSAGE";
  }
}
