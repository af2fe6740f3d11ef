/*
 * Holds the package's custom permission name as a string constant for code references.
 */
package com.dalnorel.xvideo;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.dalnorel.xvideo.permission.C2D_MESSAGE";
  }
}
