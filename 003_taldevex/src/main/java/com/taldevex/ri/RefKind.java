/*
 * Integer kind codes one through seven for constraint pairs; the planner tags its pairs with
 * KIND_ONE or KIND_TWO.
 */
package com.taldevex.ri;

/**
 * Referential pair kinds
 */
public class RefKind 
{
	public static int KIND_SIX = 6;
	public static int KIND_SEVEN = 7;
	public static int KIND_FOUR = 4;
	public static int KIND_FIVE = 5;	
	public static int KIND_THREE = 3;	
	public static int KIND_TWO = 2;
	public static int KIND_ONE = 1;
}
