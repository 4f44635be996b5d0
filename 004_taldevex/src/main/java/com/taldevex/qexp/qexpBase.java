/*
 * Abstract base for query expressions. It holds an ordered vector of expressions, reached by index
 * or by enumeration, plus separate vectors of constraints and triggers filled by the matching add
 * methods. Each getter returns the field itself, so callers that change the vector change this
 * object. Subclasses supply rows and releaseResources.
 */
package com.taldevex.qexp;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;
import com.taldevex.ref.refCheckConstraint;
import com.taldevex.ref.refConstraint;
import com.taldevex.ref.refForeignKeyConstraint;
import com.taldevex.ref.refTrigger;
import com.taldevex.tcheck.tcheckContainerCollection;

public abstract class qexpBase
  implements qexpInterface, tcheckContainerCollection
{

  public qexpBase()
  {
    // Every vector is created empty here except m_RefIntegrityVec, which stays null until
    // setRefIntegrityVec or addRIIntegrity assigns it.
    m_ExpressionVector = new collxnVector();
    m_PKeyConstraints = new collxnVector();
    m_CheckConstraints = new collxnVector();
    m_FKeyConstraints = new collxnVector();
    m_ARTriggerConstraints = new collxnVector();
    m_ATTriggerConstraints = new collxnVector();
    m_BTriggerConstraints = new collxnVector();
    m_RIVerifyTableVec = new collxnVector();
    m_RIUpdateTables = new collxnVector();
  }

  public collxnIEnumerator getTypeCheckElements()
  {
    // Enumerates the same vector that expressions() does.
    return m_ExpressionVector.elements();
  }

  public void addExpression(expInterface expression)
  {
    m_ExpressionVector.addElement(expression);
  }

  public void addExpression(expInterface expression, int i)
  {
    // Inserts at position i and shifts later expressions up by one.
    m_ExpressionVector.insertElementAt(expression, i);
  }

  public collxnVector getBTriggerConstraints()
  {
    return m_BTriggerConstraints;
  }

  public void setRefIntegrityVec(collxnVector refIntegrityVec)
  {
    m_RefIntegrityVec = refIntegrityVec;
  }

  public collxnVector getRefIntegrityVec()
  {
    return m_RefIntegrityVec;
  }

  public void removeExpressionAt(int i)
  {
    // Removes at position i, so the indexes of all later expressions drop by one.
    m_ExpressionVector.removeElementAt(i);
  }

  public void addBTriggerConstraint(refTrigger trigger)
    throws dbexcpException
  {
    m_BTriggerConstraints.addElement(trigger);
  }

  public abstract collxnIEnumerator rows()
    throws dbexcpException;

  public collxnVector getARowTriggerConstraints()
  {
    return m_ARTriggerConstraints;
  }

  public collxnVector getFKeyConstraints()
  {
    return m_FKeyConstraints;
  }

  public void addARowTriggerConstraint(refTrigger trigger)
    throws dbexcpException
  {
    m_ARTriggerConstraints.addElement(trigger);
  }

  public void addFKeyConstraint(refForeignKeyConstraint constraint)
    throws dbexcpException
  {
    m_FKeyConstraints.addElement(constraint);
  }

  public collxnVector getExpressionVector()
  {
    return m_ExpressionVector;
  }

  public int getExpressionIndex(expInterface expression)
  {
    return m_ExpressionVector.indexOf(expression);
  }

  public collxnIEnumerator expressions()
  {
    return m_ExpressionVector.elements();
  }

  public collxnVector getRIVerifyTables()
  {
    return m_RIVerifyTableVec;
  }

  public collxnVector getRIUpdateTables()
  {
    return m_RIUpdateTables;
  }

  public collxnVector getATableTriggerConstraints()
  {
    return m_ATTriggerConstraints;
  }

  public collxnVector getCheckConstraints()
  {
    return m_CheckConstraints;
  }

  public abstract void releaseResources()
    throws dbexcpException;

  public collxnVector getPKeyConstraints()
  {
    return m_PKeyConstraints;
  }

  public int getElementCount()
  {
    return m_ExpressionVector.size();
  }

  public expInterface getExpressionAt(int i)
  {
    return (expInterface)m_ExpressionVector.elementAt(i);
  }

  public void addATableTriggerConstraint(refTrigger trigger)
    throws dbexcpException
  {
    m_ATTriggerConstraints.addElement(trigger);
  }

  public void addCheckConstraint(refCheckConstraint constraint)
    throws dbexcpException
  {
    m_CheckConstraints.addElement(constraint);
  }

  public void addRIIntegrity(collxnVector refIntegrityVec, collxnVector riUpdateTables, collxnVector riVerifyTableVec)
  {
    // All three vectors are replaced outright rather than appended to, so the empty vectors made
    // in the constructor for the last two are discarded.
    m_RefIntegrityVec = refIntegrityVec;
    m_RIUpdateTables = riUpdateTables;
    m_RIVerifyTableVec = riVerifyTableVec;
  }

  public void addPKeyConstraint(refConstraint constraint)
    throws dbexcpException
  {
    m_PKeyConstraints.addElement(constraint);
  }

  public void setExpressionAt(expInterface expression, int i)
  {
    // Overwrites the expression at i in place, so the count and the other positions stay the same.
    m_ExpressionVector.setElementAt(expression, i);
  }

  public void evaluateExpressionVector()
    throws dbexcpException
  {
    collxnIEnumerator enumerator = expressions();
    // The work happens in the loop's update step and the body is empty. Expressions are evaluated
    // in vector order, and an exception from one stops the rest from being evaluated.
    for (; enumerator.hasMoreElements(); ((expInterface)enumerator.nextElement()).evaluate());
  }

  private collxnVector m_ExpressionVector;
  private collxnVector m_PKeyConstraints;
  private collxnVector m_CheckConstraints;
  private collxnVector m_FKeyConstraints;
  private collxnVector m_ARTriggerConstraints;
  private collxnVector m_ATTriggerConstraints;
  private collxnVector m_BTriggerConstraints;
  /**
   * Null until assigned, unlike the other vectors.
   */
  private collxnVector m_RefIntegrityVec;
  private collxnVector m_RIVerifyTableVec;
  private collxnVector m_RIUpdateTables;
}
