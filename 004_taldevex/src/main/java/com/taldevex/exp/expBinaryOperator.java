package com.taldevex.exp;

/** 
 * Base class for all binary operators. 
 */


public abstract class expBinaryOperator extends expOperator
{

  /**************************************************************************

    Return the number of operands  
  */
  public int getNumberOfOperands()
  {
    // Fixed at two operands for every subclass.
    return 2;
  }

}
