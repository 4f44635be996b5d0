package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseToken;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.syscat.syscatParameters;
import com.taldevex.syscat.syscatRoutines;
import com.taldevex.syscat.syscatStatic;

/**
 *  Resolves a routine signature against the routines stored in the system
 *  catalog and builds the matching defRoutine.
 */
public class defRoutineDefiner extends defBase {

  public void define(compileContext context) throws dbexcpException {
    super.define(context);
  }

  /**
   *  The method which determines which is the best candidate.
   *
   *  @param routineSignature  the signature to resolve
   *  @return                  defRoutine, or null when nothing matches
   *  @exception  dbexcpException
   */
  public defRoutine defineRoutine(defRoutineSignature routineSignature) throws dbexcpException {

    // Variable declarations ...
    collxnVector candidatesFiltered = new collxnVector();
    collxnVector candidatesParameters = new collxnVector();
    syscatRoutines catalogRoutine = null;

    String schemaName = routineSignature.getRoutineSchemaName();
    String routineName = routineSignature.getRoutineName();
    String specificName = routineSignature.getRoutineSpecifcName();

    int routineType = routineSignature.getRoutineType();
    int paramCount = routineSignature.getParameterCount();

    boolean isExactInvocation = false;

    // A null specific name would throw here; the signature constructor starts it as an empty
    // string, so only an explicit null set causes this.
    if (!specificName.equals("")) {
      isExactInvocation = true;
    }

    // Create the schema path.
    collxnVector schemaPath = new collxnVector();

    boolean pathFlag = false;
    collxnIEnumerator pathItr = getSessionManager().getCurrentSession().getCurrentPath().elements();

    // The schemaName of the signature may not be part of the current path.
    // Such case is treated separately below.

    while (pathItr.hasMoreElements()) {
      String path = (String)pathItr.nextElement();

      // The comparison ignores case, so a signature schema differing from a path entry only in
      // case does not get prepended a second time.
      if (schemaName.equalsIgnoreCase(path)) {
        pathFlag = true;
      }
      schemaPath.addElement(path);
    }

    // Prepend the schemaName. This would not be a duplicate entry.
    if (pathFlag == false) {
      // The signature's own schema is searched before every schema of the current path, so its
      // routines win when the first candidate is taken.
      schemaPath.insertElementAt(schemaName, 0);
    }

    collxnIEnumerator paths = schemaPath.elements();
    while (paths.hasMoreElements()) {
      String pathName = (String)paths.nextElement();
      // Gets the schemaId of pathName.
      int schemaId = syscatStatic.getSchemaId(pathName);
      collxnIEnumerator candidates = null;
      if (isExactInvocation) {
        candidates = syscatStatic.getSpecificRoutineIds(schemaId, specificName);
      }
      else {
        candidates = syscatStatic.getRoutineIds(schemaId, routineName);
      }

      while (candidates.hasMoreElements()) {
        syscatRoutines tempRoutine = (syscatRoutines)candidates.nextElement();
        // the routine type must match, unless type PARSE_TYPE_ROUTINE was requested
        boolean cond = (routineType == tempRoutine.getRoutineType()) || (routineType == parseConstants.PARSE_TYPE_ROUTINE);
        if (cond){
          if (isExactInvocation) {
            // In exact invocation only the first match found along the path is kept.
            if (catalogRoutine == null) {
              catalogRoutine = tempRoutine;
            }
          }
          else {
            int cnt = syscatStatic.getParameterCount(schemaId, tempRoutine.getRoutineId());
            // Routines with a different parameter count are dropped before any family comparison,
            // so the pairwise check never sees lists of unequal length.
            if (paramCount == cnt) {
              // check for signature type compatible.
              collxnVector definedParameterList = syscatStatic.getParametersOnly(schemaId, tempRoutine.getRoutineId());
              if (sameFamilyParameters(routineSignature.getParameterList(), definedParameterList.elements())) {
              // Both vectors grow together so the routine at index i has its parameter list at
              // index i; getBestMatch relies on this pairing.
              candidatesFiltered.addElement(tempRoutine);
              candidatesParameters.addElement(definedParameterList);
              }
            }
          }
        }
      }
    }

    // Return based on exact invocation..
    if (isExactInvocation) {
      if (catalogRoutine == null) {
        return null;
      }
      else {
        // An exact invocation is built with an empty parameter list; returns and casts are still
        // read from the catalog.
        return populateDefRoutine(catalogRoutine, (new collxnVector()).elements());
      }
    }

    // Find the best match (the first matching) out of the vector.
    defRoutine defRoutineBestMatch = getBestMatch(routineSignature, candidatesFiltered,  candidatesParameters);

    return defRoutineBestMatch;
  }

 /**
  *  Gets the bestMatch attribute of the defRoutineDefiner object
  *
  *  @param routineSignature   the signature being resolved
  *  @param candidatesElement  matching catalog routines
  *  @param parameterElement   parameter lists of the matching routines
  *  @return                   The bestMatch value
  */
  private defRoutine getBestMatch(defRoutineSignature routineSignature,
                                  collxnVector candidatesElement,
                                  collxnVector parameterElement) throws dbexcpException {

    // Get the first match from candidates..

    boolean match = false;
    syscatRoutines catRoutine = null;

    collxnIEnumerator candidates = candidatesElement.elements();
    collxnIEnumerator paramElements = parameterElement.elements();

    // The loop always stops on the first element, so the best match is simply the earliest
    // candidate in path order. With no candidates match stays false and null is returned.
    while (candidates.hasMoreElements()) {

      catRoutine = (syscatRoutines) candidates.nextElement();

      match = true;

      if (match) {
        break;
      }
    }

    if (match) {
       // Only the first parameter list is read, which pairs with the first candidate because both
       // vectors were filled in step.
       return populateDefRoutine(catRoutine, ((collxnVector) paramElements.nextElement()).elements());
    }
    else {
      // No match found..
      return  null;
    }
  }

  /**
   *  Check for signature match between left and right parameter families.
   *  Type 120 matches any type.
   *
   *  @param leftSide   the resolved signature
   *  @param rightSide  SYSCAT rep for a signature
   *  @return           true when same else false
   */
  private boolean isAFamilyMatch(int leftSide, int rightSide) {

    // Codes fall into groups that match only within their own group; 120 on either side matches
    // anything. For example 4 against 8 matches, 4 against 12 does not, and 16 against 120
    // matches.
    boolean match = false;

    switch (leftSide) {

      case sqlDataTypeConstants.SQLCharacter:
      case sqlDataTypeConstants.SQLVarChar:
      case sqlDataTypeConstants.SQLClob:
        switch (rightSide) {
          case sqlDataTypeConstants.SQLCharacter:
          case sqlDataTypeConstants.SQLVarChar:
          case sqlDataTypeConstants.SQLClob:
          case sqlDataTypeConstants.SQLMarker:
            match = true;
            break;
          default:
            break;
        }
        break;

      case sqlDataTypeConstants.SQLNumeric:
      case sqlDataTypeConstants.SQLDecimal:
      case sqlDataTypeConstants.SQLInteger:
      case sqlDataTypeConstants.SQLSmallInt:
      case sqlDataTypeConstants.SQLFloat:
      case sqlDataTypeConstants.SQLReal:
      case sqlDataTypeConstants.SQLDoublePrecision:
      case sqlDataTypeConstants.SQLBigInt:
        switch (rightSide) {
          case sqlDataTypeConstants.SQLNumeric:
          case sqlDataTypeConstants.SQLDecimal:
          case sqlDataTypeConstants.SQLInteger:
          case sqlDataTypeConstants.SQLSmallInt:
          case sqlDataTypeConstants.SQLFloat:
          case sqlDataTypeConstants.SQLReal:
          case sqlDataTypeConstants.SQLDoublePrecision:
          case sqlDataTypeConstants.SQLBigInt:
          case sqlDataTypeConstants.SQLMarker:
            match = true;
            break;
          default:
            break;
        }
        break;

      case sqlDataTypeConstants.SQLBoolean:
        if (rightSide == sqlDataTypeConstants.SQLBoolean || rightSide == sqlDataTypeConstants.SQLMarker)
          match = true;
        break;

      case sqlDataTypeConstants.SQLBlob:
        if (rightSide == sqlDataTypeConstants.SQLBlob || rightSide == sqlDataTypeConstants.SQLMarker)
          match = true;
        break;

      case sqlDataTypeConstants.SQLDate:
      case sqlDataTypeConstants.SQLTime:
      case sqlDataTypeConstants.SQLTimestamp:
        switch (rightSide) {
          case sqlDataTypeConstants.SQLDate:
          case sqlDataTypeConstants.SQLTime:
          case sqlDataTypeConstants.SQLTimestamp:
          case sqlDataTypeConstants.SQLMarker:
            match = true;
            break;
          default:
            break;
        }
        break;

      case sqlDataTypeConstants.SQLMarker:
        match = true;
        break;

      // An unlisted code on the left never matches, even against 120 on the right.
      default:
        break;
    }

    return match;
  }

  /**
   *  Return the defParameter populated from catParameter
   *
   *  @param catParameter           contains parameter informations
   *  @return                       defParameter
   *  @exception  dbexcpException
   */
  private defParameter populateDefParameter(syscatParameters catParameter) throws dbexcpException {
    defParameter parameter = new defParameter();

    parseToken tokenParameterName = new parseToken();
    tokenParameterName.setStringValue(catParameter.getParameterName());
    parameter.setParameterName(tokenParameterName);

    parameter.setParameterType(catParameter.getParameterType());

    parameter.setOrdinalPosition(catParameter.getOrdinalPosition());

    // Populate the data type
    defDataType dataType = new defDataType();
    parameter.setParameterDataType(dataType);

    //Extract the data type and set it
    dataType.setType(catParameter.getParameterCode());
    dataType.setLength(catParameter.getParameterLength());
    dataType.setScale(catParameter.getParameterScale());
    parameter.setParameterMode(catParameter.getParameterMode());

    return parameter;

  }

  /**
   *  Return a defRoutine populated from catRoutine
   *
   *  @param catRoutine             the catalog routine
   *  @param paramElement           enumeration of syscatParameters objects
   *  @return                       defRoutine
   *  @exception  dbexcpException
   */
  private defRoutine populateDefRoutine(syscatRoutines catRoutine,  collxnIEnumerator paramElement) throws dbexcpException {

    defRoutine defRoutine = new defRoutine();

    defRoutine.setDataAccess(catRoutine.getDataAccess());
    defRoutine.setLanguage(catRoutine.getLanguage());
    // Every populated routine is marked deterministic regardless of the catalog row.
    defRoutine.setDeterministic(true);
    defRoutine.setRoutineId(catRoutine.getRoutineId());

    // Populate routine name.
    defSchemaObjectName defSchemaManager = new defSchemaObjectName();
    parseToken schemaName = new parseToken();
    schemaName.setStringValue( syscatStatic.getSchemaName( catRoutine.getSchemaId() ) );
    defSchemaManager.setSchemaName( schemaName );

    parseToken procedureName = new parseToken();
    procedureName.setStringValue(catRoutine.getRoutineName());
    defSchemaManager.setObjectName(procedureName);
    defRoutine.setRoutineName(defSchemaManager);

    defRoutine.setRoutineType(catRoutine.getRoutineType());

    // Populate specific name.
    defSchemaObjectName defSpecificSchemaManager = new defSchemaObjectName();
    parseToken specificSchemaName = new parseToken();
    specificSchemaName.setStringValue(syscatStatic.getSchemaName( catRoutine.getSpecificSchemaId() ));
    defSpecificSchemaManager.setSchemaName( specificSchemaName );

    parseToken specificName = new parseToken();
    specificName.setStringValue(catRoutine.getSpecificName());
    defSpecificSchemaManager.setObjectName(specificName);
    defRoutine.setSpecificRoutineName(defSpecificSchemaManager);

    parseToken javaClass = new parseToken();
    javaClass.setStringValue(catRoutine.getExternalName());
    defRoutine.setExternalName(javaClass);
    defRoutine.setParameterStyle(catRoutine.getParameterStyle());

    // process the parameter element.
    while (paramElement.hasMoreElements()) {
      syscatParameters catParameter = (syscatParameters) paramElement.nextElement();
      // Each call adds one parameter, so the list follows the order of the enumeration passed in.
      defRoutine.setParameterList(populateDefParameter(catParameter));
    }

    collxnIEnumerator paramReturnsElems = syscatStatic.getParametersReturns(catRoutine.getSchemaId(), catRoutine.getRoutineId());
    collxnIEnumerator paramCastsElems = syscatStatic.getParametersCasts(catRoutine.getSchemaId(), catRoutine.getRoutineId());

    while (paramReturnsElems.hasMoreElements()) {
      syscatParameters aParam = (syscatParameters) paramReturnsElems.nextElement();
      defRoutine.setReturnsList(populateDefParameter(aParam));
    }

    while (paramCastsElems.hasMoreElements()) {
      syscatParameters aParam = (syscatParameters) paramCastsElems.nextElement();
      defRoutine.setCastsList(populateDefParameter(aParam));
    }

    return defRoutine;
  }

  /**
   *  Check that the resolved parameters and the catalog parameters are of
   *  the same type families, pairwise.
   *
   *  @param onesOnHand       contains resolved parameters.
   *  @param fromDictionary   contains list of SYSCAT parameters.
   *  @return                 boolean true when the arguement families are same.
   *  @exception  dbexcpException
   */
  private boolean sameFamilyParameters(collxnIEnumerator onesOnHand, collxnIEnumerator fromDictionary) throws dbexcpException {

    boolean familiesMatch = true;
    defParameter userParam = null;
    syscatParameters dictParam = null;
    // Stops at the first mismatch or when either list runs out; unequal lengths and two empty
    // lists both yield true, so the caller must check the counts first.
    while (onesOnHand.hasMoreElements() && fromDictionary.hasMoreElements() && familiesMatch) {
      userParam = (defParameter) onesOnHand.nextElement();
      dictParam = (syscatParameters) fromDictionary.nextElement();

      familiesMatch = isAFamilyMatch(userParam.getParameterDataType().getType(), dictParam.getParameterCode());
    }
    return familiesMatch;
  }

}
