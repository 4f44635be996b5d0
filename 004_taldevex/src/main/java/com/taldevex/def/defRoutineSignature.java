package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 *  This class is the intermtidate representaion of RoutineInvocation.
 *  This method populated from the context information to resolve the routine.
 *
 */
public class defRoutineSignature {

  // Variable declarations ...
  /** paths of the system */
  private collxnVector m_SchemaPath = new collxnVector();

  /** schema name */
  private String m_SchemaName;

  /** routine name */
  private String m_RoutineName = new String();

  private String m_SpecificName;
  private int m_RoutineType;
  private collxnVector m_ParameterList;

  /**
   *  Constructor for the defRoutineSignature object
   */
  public defRoutineSignature() {
    // Schema and specific name start empty rather than null; an empty specific name makes the
    // definer search by routine name. Type -1 matches no listed routine type unless it is set.
    m_SchemaName = new String("");
    m_SpecificName = new String("");
    m_RoutineType = -1;
    m_ParameterList = new collxnVector();
  }

  /**
   *  Return the number of parameters in the signature
   *
   *  @return    the parameter count
   */
  public int getParameterCount() {
    return m_ParameterList.size();
  }

  /**
   *  Return a list of parameters in the signature
   *
   *  @return    list of parameters
   */
  public collxnIEnumerator getParameterList() {
    return m_ParameterList.elements();
  }

  /**
   *  Return the routine name
   *
   *  @return    the routine name
   */
  public String getRoutineName() {
    return m_RoutineName;
  }

  public String getRoutineSchemaName() {
    return m_SchemaName;
  }

  /**
   *  Return the specific name
   *
   *  @return    the specific name
   */
  public String getRoutineSpecifcName() {
    return m_SpecificName;
  }

  /**
   *  Return the type
   *
   *  @return    type..
   */
  public int getRoutineType() {
    return m_RoutineType;
  }

  /**
   *  Return a list of possible path names
   *
   *  @return    list of possible path names
   */
  public collxnIEnumerator getSchemaPath() throws dbexcpException {
    return m_SchemaPath.elements();
  }

  /**
   *  Set the list of parameters for the signature
   *
   *  @param parameterList  list of parameters for the signature
   */
  public void setParameterList(collxnVector parameterList) throws dbexcpException {
    // Copies the elements into a new vector, so later changes to the caller's vector do not alter
    // this signature.
    m_ParameterList = new collxnVector();
    collxnIEnumerator collx = parameterList.elements();
    while (collx.hasMoreElements()) {
      m_ParameterList.addElement(collx.nextElement());
    }
  }

  /**
   *  Set the routine name
   *
   *  @param routineName  name of the routine
   */
  public void setRoutineName(String routineName) {
    m_RoutineName = routineName;
  }

  public void setRoutineSchemaName(String schemaName) {
    m_SchemaName = schemaName;
  }

  /**
   *  Set the specific name for this signature
   *
   *  @param specificName  specific name for this signatures
   */
  public void setRoutineSpecifcName(String specificName) {
    m_SpecificName = specificName;
  }

  /**
   *  Set the routine type for the signature
   *
   *  @param routineType  routine type for the signature
   */
  public void setRoutineType(int routineType) {
    m_RoutineType = routineType;
  }

  /**
   *  Set the list of possible path name(s)
   *
   *  @param schemaPath  list of possible path names
   */
  public void setSchemaPath(collxnVector schemaPath) throws dbexcpException {
    m_SchemaPath = new collxnVector();
    collxnIEnumerator collx = schemaPath.elements();
    while (collx.hasMoreElements()) {
      m_SchemaPath.addElement(collx.nextElement());
    }
  }

  /**
   *  Set the path information from the elements
   *
   *  @param schemaPaths  Elements for the path information comprising of
   *                      possible paths
   */
  public void setSchemaPaths(collxnIEnumerator schemaPaths) throws dbexcpException {
    // Drains the enumeration, leaving it exhausted for the caller, then reuses the copying setter.
    collxnVector paths = new collxnVector();

    while (schemaPaths.hasMoreElements()) {
      paths.addElement(schemaPaths.nextElement());
    }
    setSchemaPath(paths);
  }

}
