/*
 * Integer codes compared against constraints' update and delete rules, and passed to each
 * generated action as its check kind.
 */
package com.taldevex.ri;

public class riConstants
{
  public static int RI_ASSIGNSNULL = 3;
  public static int RI_ASSIGNSDEF = 4;
  public static int RI_UPDATE = 5;
  public static int RI_VERIFY = 6;
  public static int RI_DELETE = 7;
  public static int RI_VERIFYEXISTS = 2;
  public static int RI_VERIFYNOTEXISTS = 1;
}
