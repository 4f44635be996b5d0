package com.taldevex.def;

import com.taldevex.bexp.bexpAnd;
import com.taldevex.bexp.bexpInterface;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This is the constraint def holder object.  It holds a vector of
 * boolean expressions which are the define the rules for the check
 * constraint.
 *
 */
public class defCheckConstraint extends defConstraint {

  private collxnVector m_SearchCondition;
  private String m_CheckText;

  /**
   * Constructs an empty check constraint.
   */
  public defCheckConstraint() {
    super();
    m_SearchCondition = new collxnVector();
    m_CheckText = new String();
  }

  /**
   * This returns the type of the constraint.
   * @return int
   */
  public final int getConstraintType() {
    // 5 is this constraint's type code. isIndexConstraint does not count it, so no index is
    // expected for a check constraint.
    return defConstraintTypes.DEF_CHECK_CONSTRAINT;
  }

  /**
   * returns the original text for the boolean expression
   * @return String
   */
  public String getCheckText() {
    return m_CheckText;
  }

  /**
   * returns the search condition which is a vector of the boolean
   * expressions required to evaluate this constraint.
   * @return collxnVector
   */
  public collxnVector getSearchCondition() {
    return m_SearchCondition;
  }

  /**
   * Sets an pushes the boolean expressions as a result from evaluating
   * the parser generated CHECK constraint text.
   * @param expression bexpInterface
   * @throws dbexcpException
   */
  public void setBooleanExpression(bexpInterface expression) throws
      dbexcpException {   
    // Flattens nested ANDs into a flat list of conjuncts. Each pass replaces the first AND it
    // finds with its two operands, appended at the end. For example, (a AND b) AND c becomes [(a
    // AND b), c] and then [c, a, b].
    m_SearchCondition.addElement(expression);
    while (true) {
      boolean wasAnd = false;
      collxnIEnumerator e = m_SearchCondition.elements();
      while (e.hasMoreElements()) {
        Object o = e.nextElement();
        // split AND expressions into their operands
        if (o instanceof bexpAnd) {
          wasAnd = true;
          m_SearchCondition.addElement( ( (bexpAnd) o).getOperand(0));
          m_SearchCondition.addElement( ( (bexpAnd) o).getOperand(1));
          m_SearchCondition.removeElement(o);
          // The vector was just changed, so the scan starts over with a new enumerator rather than
          // continuing with the old one.
          break;
        }
      }
      if (wasAnd == false) {
        break;
      }
    }
  }

  /**
   * sets the original text of the boolean expression
   * @param text
   */
  public void setSearchConditionText(String text) {
    m_CheckText = text;
  }
}
