/*
 * Holds two permission name strings as constants in a nested permission class.
 */
package com.jalmeto.vcpitv;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="br.com.vcpitv.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.jalmeto.vcpitv.views.permission.MAPS_RECEIVE";
  }
}
