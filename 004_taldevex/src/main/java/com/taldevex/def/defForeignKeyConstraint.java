package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.ref.refTable;

/**
 * Definition of a foreign key constraint.
 *
 */
public class defForeignKeyConstraint extends defConstraint {

  private refTable m_ReferencedTable;
  private collxnVector m_ReferencedColumnList;
  private boolean m_MatchTypeFull;
  private short m_DeleteRule;
  private short m_UpdateRule;
  
  /**
   * The index on the referenced columns of the
   * foreign key constraint this definition represents
   */
  private defIndex m_ReferencedIndex;

  /**
   * Construts the object.  Puts in a flag for checking the match type.
   * @param tableName defTableName
   */
  public defForeignKeyConstraint(defTableName tableName) {
    super();
    // The referenced table is built from the given name and can be replaced later by
    // setReferencedTable.
    m_ReferencedTable = new refTable(tableName);
    m_ReferencedColumnList = new collxnVector();
    // Defaults to full matching, with delete and update rules of 0.
    m_MatchTypeFull = true; // match type = full?
    m_DeleteRule = 0;
    m_UpdateRule = 0;
  }
  
  /**
   * This returns the type of the constraint.
   * @return int
   */  
  public final int getConstraintType() {
    // 3 makes isIndexConstraint true for foreign keys.
    return defConstraintTypes.DEF_FOREIGN_KEY_CONSTRAINT;
  }

  /**
   * Gets the delete rule
   * @return short indicating the delete rule
   */
  public short getDeleteRule() {
    return this.m_DeleteRule;
  }

  /**
   * Get the match type
   * @return boolean
   */
  public boolean getMatchType() {
    return this.m_MatchTypeFull;
  }

  /**
   * get the referenced columns
   * @return collxnIEnumerator
   */
  public collxnIEnumerator getReferencedColumnList() {
    // Returns a new enumeration over the live vector. This throws if setReferencedColumnList
    // stored null.
    return this.m_ReferencedColumnList.elements();
  }

  /**
   * get the number of referenced columns
   * @return int
   */
  public int getReferencedColumnListSize() {
    // The null check is needed because setReferencedColumnList may store null.
    if (m_ReferencedColumnList == null) {
      return 0;
    }
    return this.m_ReferencedColumnList.size();
  }

  /**
   * @return Returns the referencedIndex.
   */
  public final defIndex getReferencedIndex() {
    // Null until setReferencedIndex is called.
    return m_ReferencedIndex;
  }

  /**
   * @return refTable
   */
  public refTable getReferencedTable() {
    return this.m_ReferencedTable;
  }

  /**
   * Gets the update rule
   * @return short indicating the update rule
   */
  public short getUpdateRule() {
    return this.m_UpdateRule;
  }

  /**
   * set the delete rule
   * @param deleteRule short
   */
  public void setDeleteRule(short deleteRule) {
    this.m_DeleteRule = deleteRule;
  }

  /**
   * Set the match type
   * @param matchType boolean
   */
  public void setMatchType(boolean matchType) {
    this.m_MatchTypeFull = matchType;
  }

  /**
   * Sets the column list
   * @param columnList collxnVector
   */
  public void setReferencedColumnList(collxnVector columnList) {
    // Replaces the list and keeps the caller's vector by reference. setConstraintColumnList, by
    // contrast, appends.
    this.m_ReferencedColumnList = columnList;
  }

  /**
   * @param referencedIndex The referencedIndex to set.
   */
  public final void setReferencedIndex(defIndex referencedIndex) {
    this.m_ReferencedIndex = referencedIndex;
  }

  /**
   * Set the referenced table
   * @param referencedTable refTable
   */
  public void setReferencedTable(refTable referencedTable) {
    this.m_ReferencedTable = referencedTable;
  }

  /**
   * set the update rule
   * @param updateRule short
   */
  public void setUpdateRule(short updateRule) {
    this.m_UpdateRule = updateRule;
  }
  
}
