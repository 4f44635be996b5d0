/*
 * Names type codes one through five for classes implementing this interface.
 */
package com.taldevex.cast;

public interface CastTypeConstants
{
	int typeCodeOne		= 1;
	int typeCodeTwo		= 2;
	int typeCodeThree	= 3;
	int typeCodeFour	= 4;
	int typeCodeFive	= 5;
}
