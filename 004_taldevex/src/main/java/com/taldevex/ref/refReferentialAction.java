/*
 * Holds the plan for one referential action between a parent and a child table: the catalog
 * constraint, both tables, their indexes, the cascade and verify where clauses, the assignment
 * list and an action code. The constructor fixes most of these, while the cascade set and the
 * verify set, index and table are attached later through the put methods and read back through the
 * matching getters. getTypeCheckArray hands both where clauses and the assignments on for type
 * checking, and the constraint id comes from the catalog entry.
 */
package com.taldevex.ref;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.def.defIndex;
import com.taldevex.set.setInterface;
import com.taldevex.syscat.syscatReferentialConstraints;
import com.taldevex.tcheck.tcheckContainerArray;

public class refReferentialAction implements tcheckContainerArray
{
	private syscatReferentialConstraints m_CatalogDef;
	private refTable m_ParentRefTable; // Parent table
	private defIndex m_ParentKeyIndex;
	private refTable m_ChildRefTable; // Child table
	private defIndex m_DefIndex;
	private commandWhere m_CascadeWhere;
	private commandWhere m_VerifyWhere;
	/**
	 * The constructor replaces this initializer with its assigns argument, so passing null leaves
	 * the field null.
	 */
	private collxnVector m_Assigns = new collxnVector();

	/*
	 * Cached set, index and table used for the verify where clause.
	 */
	private setInterface m_VerifySet = null;
	private defIndex m_VerifyDefIndex;
	private refTable m_VerifyTable;

	// The join whose scan runs this action, set for actions with a cascade where.
	private setInterface m_CascadeSet;
	
	/**
	 * Action code given at construction; setAction can change it later.
	 */
	private int m_Action;
	
	public refReferentialAction(syscatReferentialConstraints defRefAct,
								refTable parentRefTab,
								defIndex parentKeyIndex,
								refTable childRefTab,
								defIndex defIndex,
								commandWhere cascadeWhere, 
								collxnVector assigns,
								commandWhere verifyWhere, 
								int action)
	{
		m_CatalogDef = defRefAct;
		m_ParentRefTable = parentRefTab;
		m_ParentKeyIndex = parentKeyIndex;
		m_ChildRefTable = childRefTab;
		m_DefIndex = defIndex;
		m_CascadeWhere = cascadeWhere;
		m_Assigns = assigns;
		m_VerifyWhere = verifyWhere;
		m_Action = action;
	}
	
	/**
	 * Objects handed on for type checking.
	 */
	public Object[] getTypeCheckArray()
	{
		return new Object[] {m_CascadeWhere, m_VerifyWhere, m_Assigns};
	}
	
	public syscatReferentialConstraints getCatalogDef()
	{
		return m_CatalogDef;
	}
	
	public int getAction()
	{
		return m_Action;
	}
	
	public void setAction(int action)
	{
		m_Action = action;
	}
	
	public refTable getParentRefTable()
	{
		return m_ParentRefTable;
	}
	
	public defIndex getParentKeyIndex()
	{
		return m_ParentKeyIndex;
	}

	public refTable getChildRefTable()
	{
		return m_ChildRefTable;
	}
	
	public defIndex getDefIndex()
	{
		return m_DefIndex;
	}
	
	public commandWhere getCascadeWhere()
	{
		return m_CascadeWhere;
	}
	
	public commandWhere getVerifyWhere()
	{
		return m_VerifyWhere;
	}
	
	public collxnVector getAssigns()
	{
		return m_Assigns;
	}
	
	/**
	 * Read from the catalog entry on every call, so m_CatalogDef must be non-null.
	 */
	public int getRefConstraintId()
	{
		return m_CatalogDef.getConstraintId();
	}
	
	public setInterface getCascadeSet() {

		return m_CascadeSet;
	}

	public setInterface getVerifySet() {

		return m_VerifySet;
	}

	public defIndex getVerifyDefIndex() {

		return m_VerifyDefIndex;
	}

	public refTable getVerifyTable() {

		return m_VerifyTable;
	}

	public void putCascadeSet(setInterface cascadeSet) {

		m_CascadeSet = cascadeSet;
	}

	public void putVerifySet(setInterface verifySet) {

		m_VerifySet = verifySet;
	}

	public void putVerifyDefIndex(defIndex defIndex) {

		m_VerifyDefIndex = defIndex;
	}

   	public void putVerifyTable(refTable verifyTable) {

		m_VerifyTable = verifyTable;
   	}
}
