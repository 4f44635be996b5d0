/*
 * Builds a registry of SQL functions keyed by integer id. Each entry is an expTableFunction
 * holding an argument count, an argument descriptor, a return descriptor and a function type code.
 * The constructor registers the built-ins through the add* methods, all of which pass a null
 * factory to addGenericFunction. When lookup first sees an entry without a factory, it calls
 * assignFactory, which picks a factory class by the entry's function id. Factories are therefore
 * created on demand rather than at construction, and getTable exposes the same hashtable the
 * entries live in.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnIntToObjHashtable;

public class expSQLFunctionTable
{

  /**
   * Maps each function id to its expTableFunction; addGenericFunction fills it and lookup reads
   * it.
   */
  private collxnIntToObjHashtable functionTable;

  public expSQLFunctionTable()
  {
    functionTable = new collxnIntToObjHashtable(40);
    // Each call adds one entry under a distinct id, 33 in all, so no two registrations share a
    // key.
    addLowerFunction();
    addUpperFunction();
    addTrimFunction();
    addAbsFunction();
    addSubstringFunction();
    addConcatFunction();
    addExtractDatetimeFunction();
    addPositionFunction();
    addCharLengthFunction();
    addOctetLengthFunction();
    addCurrentDateFunction();
    addSysDateFunction();
    addCurrentTimeFunction();
    addSysTimeFunction();
    addCurrentTimestampFunction();
    addSysTimestampFunction();
    addCurrentUserFunction();
    addCurrentDatabaseFunction();
    addCurrentPathFunction();
    addCurrentSchemaFunction();
    addCurrentSessionFunction();
    addCurrentLSNFunction();
    addSqrtFunction();
    addLocateFunction();
    addModFunction();
    addCurrentFreeSpaceFunction();
    addIdentityValFunction();
    addRawToHexFunction();
    addCountFunction();
    addMinFunction();
    addMaxFunction();
    addSumFunction();
    addAvgFunction();
  }

  public void addCurrentDateFunction()
  {
    // Zero-argument entries pass 0 as numArgs. The id pairs 45/254, 47/255 and 48/256 register
    // separate entries with identical descriptors, and assignFactory later gives each pair the
    // same factory class.
    addGenericFunction(45, null, 0, -10, 0, 91);
  }

  public void addSysDateFunction()
  {
    addGenericFunction(254, null, 0, -10, 0, 91);
  }

  public void addCurrentTimeFunction()
  {
    addGenericFunction(47, null, 0, -15, 0, 92);
  }

  public void addSysTimeFunction()
  {
    addGenericFunction(255, null, 0, -15, 0, 92);
  }

  public void addCurrentTimestampFunction()
  {
    addGenericFunction(48, null, 0, -26, 0, 93);
  }

  public void addSysTimestampFunction()
  {
    addGenericFunction(256, null, 0, -26, 0, 93);
  }

  public void addCurrentUserFunction()
  {
    addGenericFunction(49, null, 0, -30, 0, 12);
  }

  public void addCurrentDatabaseFunction()
  {
    addGenericFunction(243, null, 0, -30, 0, 12);
  }

  public void addCurrentPathFunction()
  {
    addGenericFunction(46, null, 0, -30, 0, 12);
  }

  public void addCurrentSchemaFunction()
  {
    addGenericFunction(244, null, 0, -30, 0, 12);
  }

  public void addCurrentSessionFunction()
  {
    addGenericFunction(245, null, 0, -30, 0, 12);
  }

  public void addCurrentLSNFunction()
  {
    addGenericFunction(264, null, 0, -30, 0, 12);
  }

  public void addExtractDatetimeFunction()
  {
    addGenericFunction(76, null, 2, -10, 0, 4);
  }

  public void addConcatFunction()
  {
    // Only the key -506 is placed in the table, although assignFactory handles both -506 and 506
    // with the concat factory.
    addGenericFunction(-506, null, 2, 1, 1, 1);
  }

  public void addLocateFunction()
  {
    addGenericFunction(284, null, 3, -10, 0, 4);
  }

  public void addLowerFunction()
  {
    addGenericFunction(222, null, 1, 1, 1, 1);
  }

  public void addUpperFunction()
  {
    addGenericFunction(221, null, 1, 1, 1, 1);
  }

  public void addAbsFunction()
  {
    addGenericFunction(1, null, 1, 1, 1, 3);
  }

  public void addTrimFunction()
  {
    addGenericFunction(198, null, 2, 2, 2, 1);
  }

  public void addSubstringFunction()
  {
    addGenericFunction(185, null, 3, 1, 1, 1);
  }

  public void addSqrtFunction()
  {
    addGenericFunction(285, null, 1, 1, 1, 6);
  }

  public void addPositionFunction()
  {
    addGenericFunction(144, null, 2, -10, 0, 4);
  }

  public void addCharLengthFunction()
  {
    addGenericFunction(29, null, 1, -10, 0, 4);
  }

  public void addOctetLengthFunction()
  {
    addGenericFunction(130, null, 1, -10, 0, 4);
  }

  public void addCountFunction()
  {
    // The aggregate entries that follow all take one argument with descriptor -38. Min, max, sum
    // and avg share function type 120, while count uses 4.
    addGenericFunction(40, null, 1, -38, 0, 4);
  }

  public void addMinFunction()
  {
    addGenericFunction(118, null, 1, -38, 0, 120);
  }

  public void addMaxFunction()
  {
    addGenericFunction(117, null, 1, -38, 0, 120);
  }

  public void addSumFunction()
  {
    addGenericFunction(186, null, 1, -38, 0, 120);
  }

  public void addAvgFunction()
  {
    addGenericFunction(14, null, 1, -38, 0, 120);
  }

  public void addModFunction()
  {
    addGenericFunction(120, null, 2, -10, 0, 4);
  }

  public void addCurrentFreeSpaceFunction()
  {
    addGenericFunction(330, null, 0, -10, 0, 4);
  }

  public void addIdentityValFunction()
  {
    addGenericFunction(331, null, 0, -38, 0, 2);
  }

  public void addRawToHexFunction()
  {
    addGenericFunction(332, null, 1, 1, 1, 1);
  }

  /**
   * The id must already be in the table, because the result is dereferenced without a null check.
   * An entry whose id has no case in assignFactory keeps a null factory, so every lookup of it
   * runs the switch again. Each id the constructor registers has a case, so a built-in keeps its
   * factory after the first lookup.
   */
  public expTableFunction lookup(int id)
  {
    expTableFunction expFun = (expTableFunction)functionTable.get(id);
    // factories are created lazily on first lookup
    if(expFun.getFactory() == null)
      assignFactory(expFun);
    return expFun;
  }

  /**
   * Returns the live table rather than a copy, so entries added through it are what lookup sees.
   */
  public collxnIntToObjHashtable getTable()
  {
    return functionTable;
  }

  /**
   * Stores the new entry keyed by name. A non-null factory given here is kept, because lookup only
   * calls assignFactory when the factory is null.
   */
  public void addGenericFunction(int name, expISQLFunctionFactory factory,
                               int numArgs, int argType, int returnType,
                               int fnType)
  {
    expTableFunction function =
      new expTableFunction(name, factory, numArgs, argType, returnType,
                           fnType);
    functionTable.put(name, function);
  }

  /**
   * Creates a new factory instance for the entry, chosen by its function id. Ids that share a
   * case, such as 45 and 254, get separate instances of the same class, one per entry. Unknown ids
   * fall to the default and leave the factory unset.
   */
  private void assignFactory(expTableFunction function)
  {
    switch(function.getFunctionID())
    {
      case 186:
      function.setFactory(new expSumFactory());
      break;

      case 40:
      function.setFactory(new expCountFactory());
      break;

      case 120:
      function.setFactory(new expModFactory());
      break;

      case 118:
      function.setFactory(new expMinFactory());
      break;

      case 117:
      function.setFactory(new expMaxFactory());
      break;

      case 198:
      function.setFactory(new expTrimFactory());
      break;

      case 185:
      function.setFactory(new expSubstringFactory());
      break;

      case 285: 
      function.setFactory(new expSqrtFactory());
      break;

      case 144:
      function.setFactory(new expPositionFactory());
      break;

      case 29:
      function.setFactory(new expCharLengthFactory());
      break;

      case 130:
      function.setFactory(new expOctetLengthFactory());
      break;

      case 222:
      function.setFactory(new expLowerCaseFactory());
      break;

      case 221:
      function.setFactory(new expUpperCaseFactory());
      break;

      case -506:
      case 506: 
      function.setFactory(new expConcatFactory());
      break;

      case 76:
      function.setFactory(new expExtractDatetimeFactory());
      break;

      case 284: 
      function.setFactory(new expLocateFactory());
      break;

      case 1:
      function.setFactory(new expAbsFactory());
      break;

      case 45:
      case 254: 
      function.setFactory(new expCurrentDateFactory());
      break;

      case 47:
      case 255: 
      function.setFactory(new expCurrentTimeFactory());
      break;

      case 48:
      case 256: 
      function.setFactory(new expCurrentTimestampFactory());
      break;

      case 46:
      function.setFactory(new expCurrentPathFactory());
      break;

      case 243: 
      function.setFactory(new expCurrentDatabaseFactory());
      break;

      case 245: 
      function.setFactory(new expCurrentSessionFactory());
      break;

      case 244: 
      function.setFactory(new expCurrentSchemaFactory());
      break;

      case 264: 
      // Id 264, registered by addCurrentLSNFunction, gets expCurrentTxnStartBookmarkFactory.
      function.setFactory(new expCurrentTxnStartBookmarkFactory());
      break;

      case 49:
      function.setFactory(new expCurrentUserFactory());
      break;

      case 330: 
      function.setFactory(new expCurrentFreeSpaceFactory());
      break;

      case 331: 
      function.setFactory(new expIdentityValFunctionFactory());
      break;

      case 14:
      function.setFactory(new expAvgFactory());
      break;

      case 332: 
      function.setFactory(new expRawToHexFunctionFactory());
      break;

      default:
      break;
    }
  }
}
