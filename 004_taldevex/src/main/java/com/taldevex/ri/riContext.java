/*
 * Plans the referential-integrity work of one command on a table. After setRefTable names the
 * target table, defineReferentialActions loads the referential constraints and records which
 * target indexes the command touches. It then adds a parent existence check for each touched
 * foreign key of the target and, except for inserts, walks the constraint graph depth-first to
 * build one action per reached child constraint whose referenced index is touched. Tables the
 * actions change join the update list, tables they only read join the verify list, and
 * setUpTableAccess prepares both. Updated columns and affected indexes stored per table as each
 * level is planned decide the rule and the skipping at deeper levels.
 */
package com.taldevex.ri;

import com.taldevex.bexp.bexpEquals;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandInterface;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defColumn;
import com.taldevex.def.defIndex;
import com.taldevex.exp.expAssign;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expDefault;
import com.taldevex.exp.expNull;
import com.taldevex.exp.expOperator;
import com.taldevex.ref.refColumn;
import com.taldevex.ref.refReferentialAction;
import com.taldevex.ref.refTable;
import com.taldevex.syscat.syscatReferentialConstraints;
import com.taldevex.update.updateCommand;

public class riContext
{
  /**
   * The command being planned; its id selects the rule applied, and for an update its column list
   * gives the updated columns.
   */
  private commandInterface m_Command;

  /**
   * The command's target table; it is also the first entry of the update list until
   * defineReferentialActions removes it.
   */
  private refTable m_RefTable;

  /**
   * Table id of the target, set together with m_RefTable; the parent-check pass only matches
   * constraints whose child table has this id.
   */
  private int m_TableId;

  /**
   * Generated referential actions in planning order: the target's parent checks first, then child
   * actions in depth-first constraint order.
   */
  private collxnVector m_RefIntegrityVec;

  /**
   * Each non-null assignment list that genAssigns builds, in the order built.
   */
  private collxnVector m_RIAssignsList;

  //keeps the unique list of parent tables to verify
  private collxnVector m_RIVerifyTableVec;

  //keeps list of referential integrity tables (reftable)
  private collxnVector m_RIUpdateTables;

  //keeps list of indexes required by this query.
  private collxnHashtable m_RIIndexes;

  //keeps the updated column ids per table id
  private collxnHashtable m_UpdateCol = new collxnHashtable();

  //keeps list of indexes to be updated by this query.
  private collxnHashtable m_UpdateIndex = new collxnHashtable();

  /**
   * The target table is left unset here; setRefTable must run before defineReferentialActions,
   * which reads m_RefTable and removes the first update-list entry.
   */
  public riContext(commandInterface command)
  {
    m_RIUpdateTables = new collxnVector();
    m_RIIndexes = new collxnHashtable();
    m_RIVerifyTableVec = new collxnVector();
    m_RIAssignsList = new collxnVector();
    m_RefIntegrityVec = new collxnVector();
    m_Command = command;
  }

  public commandInterface getCommand()
  {
    return m_Command;
  }

  public collxnVector getRefIntegrityVec()
  {
    return m_RefIntegrityVec;
  }

  public int getTableId()
  {
    return m_TableId;
  }

  public collxnVector getVerifyTableVec()
  {
    return m_RIVerifyTableVec;
  }

  public collxnVector getUpdateTables()
  {
    return m_RIUpdateTables;
  }

  public collxnVector getRIAssignsVec()
  {
    return m_RIAssignsList;
  }

  public void putCommand(commandInterface command)
  {
    m_Command = command;
  }

  /**
   * Putting the target in the update list lets getRefTable find it as the parent of first-level
   * child constraints; defineReferentialActions later drops element 0 of that list.
   */
  public void setRefTable(int tid, refTable refTable)
  {
    m_RefTable = refTable;
    m_TableId = tid;
    addRefTable(m_RefTable);
  }

  /**
   * Order matters: the target's affected indexes must be recorded before either generator reads
   * them, and the target leaves the update list only after genChildrenExp has looked up parents
   * there.
   */
  public void defineReferentialActions()
    throws dbexcpException
  {
    collxnVector constraintList = new syscatReferentialConstraints()
      .selectRowArray(0);
    findAffectedIndexes();
    genParentVerifyExp(constraintList);
    genChildrenExp(constraintList);
    // Element 0 is the target added by setRefTable, so afterwards the list holds only child tables
    // added by genChildrenExp.
    m_RIUpdateTables.removeElementAt(0);
  }

  /**
   * After defineReferentialActions the target is no longer in the update list, so only tables
   * reached by actions are prepared here.
   */
  public void setUpTableAccess()
    throws dbexcpException
  {
    for (collxnIEnumerator e = m_RIUpdateTables.elements();e.hasMoreElements();)
    {
      refTable rt = (refTable) e.nextElement();
      rt.setUpTableAccess();
    }

    for (collxnIEnumerator e = m_RIVerifyTableVec.elements();e
      .hasMoreElements();)
    {
      refTable rt = (refTable) e.nextElement();
      rt.setUpTableAccess();
    }
  }

  /**
   * Linear search of the update list by table id; it returns the first match, so for a table added
   * more than once the earliest instance wins, and it returns null when none match.
   */
  private refTable getRefTable(int tid)
    throws dbexcpException
  {
    for (collxnIEnumerator e = m_RIUpdateTables.elements();e.hasMoreElements();)
    {
      refTable rt = (refTable) e.nextElement();
      if (rt.getTableDef().getTableId() == tid)
      {
        return rt;
      }
    }
    return null;
  }

  public void addRefTable(refTable refTable)
  {
    m_RIUpdateTables.addElement(refTable);
  }

  /**
   * For an update, the updated column ids become the column list. For any other command the list
   * stays null, which putUpdateInfo does not store, so a delete's target reports no updated
   * columns and its children follow the delete rule.
   */
  private collxnVector findAffectedIndexes()
    throws dbexcpException
  {
    collxnVector affectedIndexes = new collxnVector();
    collxnVector updateColVec = null;
    if (getCommand().getCommandId() == commandConstants.UPDATE)
    {
      updateColVec = new collxnVector();
      for (collxnIEnumerator e = ((updateCommand) getCommand())
        .getColumnList().elements();e.hasMoreElements();)
      {
        expColumn col = (expColumn) e.nextElement();
        updateColVec.addElement(new Integer(col.getColumnId()));
      }
    }
    affectedIndexes = findAffectedIndexes(m_RefTable, updateColVec);
    return affectedIndexes;
  }

  /**
   * Asks the table definition which indexes the given columns touch, then records the indexes, and
   * the columns when not null, under the table id, replacing any earlier entry for that id.
   */
  private collxnVector findAffectedIndexes(refTable refTable,
    collxnVector updateColVec)
    throws dbexcpException
  {
    collxnVector affectedIndexes = refTable.getTableDef().getAffectedIndexes(
      updateColVec);
    int tableId = refTable.getTableDef().getTableId();
    putUpdateInfo(tableId, updateColVec, affectedIndexes);
    return affectedIndexes;
  }

  /**
   * The cache is keyed by index id alone, so every table asking for the same id shares one
   * defIndex; on a miss the table's indexes are scanned and the first one with a matching id is
   * cached. The result is also set on refTable as its index definition.
   */
  public defIndex defineDefIndex(refTable refTable, int indexId)
    throws dbexcpException
  {
    defIndex index = null;
    if ((index = getDefIndex(indexId)) == null)
    {
      for (collxnIEnumerator idx = refTable.getTableDef().indexes();idx
        .hasMoreElements();)
      {
        index = (defIndex) idx.nextElement();
        if (index.getIndexId() == indexId)
        {
          putDefIndex(indexId, index);
          break;
        }
      }
    }
    //index should not be null
    refTable.setIndexDef(index);
    return index;
  }

  private defIndex getDefIndex(int indexId)
  {
    return (defIndex) m_RIIndexes.get(new Integer(indexId));
  }

  private void putDefIndex(int indexId, defIndex idx)
  {
    m_RIIndexes.put(new Integer(indexId), idx);
  }

  /**
   * True when any index in the list has the given catalog id, stopping at the first match; an
   * empty list, as getUpdateIndex returns for unrecorded tables, gives false, so callers skip the
   * constraint.
   */
  private boolean isIndexContainsIn(collxnVector updateIndex, int idxId)
    throws dbexcpException
  {
    boolean contained = false;
    for (collxnIEnumerator e = updateIndex.elements();e.hasMoreElements()
      && !contained;)
    {
      defIndex idx = (defIndex) e.nextElement();
      contained = (idx.getCatalogDef().getIndexId() == idxId);
    }
    return contained;
  }

  /**
   * Builds a column reference from the table's column definition and ties it back to that table;
   * getExpColVec then caches it on the table.
   */
  private refColumn constructRefColumn(refTable refTable, int columnId)
    throws dbexcpException
  {
    defColumn colDef = refTable.getTableDef().getColDefOf(columnId);
    refColumn refCol = new refColumn(colDef);
    refCol.setTableRef(refTable);
    return refCol;
  }

  /**
   * Collects, depth-first, every constraint reachable from table tid through child links. The
   * third argument holds visited table ids, so cycles stop; the fourth holds constraint ids
   * already taken, so each constraint is added once. Links out of a table always follow the first
   * link into it: with list order A-B, A-C, B-D, starting from A gives A-B, B-D, A-C.
   */
  private void findChildren(int tid, collxnVector referenceConstraintVec,
    collxnHashtable tableTable, collxnHashtable constraintTable,
    collxnVector children)
    throws dbexcpException
  {
    Integer keytid = new Integer(tid);
    tableTable.put(keytid, keytid);
    for (collxnIEnumerator e = referenceConstraintVec.elements();e
      .hasMoreElements();)
    {
      syscatReferentialConstraints constraint = (syscatReferentialConstraints) e
        .nextElement();
      if (constraint.getReferenceTableId() == tid)
      {
        Integer keyci = new Integer(constraint.getConstraintId());
         if (constraintTable.get(keyci) == null)
        {
          constraintTable.put(keyci, constraint);
          children.addElement(constraint);
          if (tableTable.get(new Integer(constraint.getConstraintTableId()))
            == null)
          {
            findChildren(
              constraint.getConstraintTableId(),
              referenceConstraintVec,
              tableTable,
              constraintTable,
              children);
          }
        }
      }
    }
  }

  /**
   * For each constraint whose child table is the target and whose foreign-key index the command
   * touches, builds a parent existence check: equalities of parent key columns to the target's key
   * columns, with updated columns carrying the update-value flag. The parent joins the verify
   * list, and the action has no cascade clause or assignments.
   */
  private void genParentVerifyExp(collxnVector constraintList)
    throws dbexcpException
  {
    collxnVector parentTableVec = new collxnVector();
    for (collxnIEnumerator e = constraintList.elements();e.hasMoreElements();)
    {
      syscatReferentialConstraints constraint = (syscatReferentialConstraints) e
        .nextElement();
      collxnVector updateIndex = getUpdateIndex(constraint
        .getConstraintTableId());
      if (constraint.getConstraintTableId() == getTableId()
        && isIndexContainsIn(updateIndex, constraint.getConstraintIndexId()))
      {
        refTable parentRefTable = defBase.constructRefTable(
          constraint.getReferenceSchemaId(),
          constraint.getReferenceTableId());
        // Added on each matching constraint, so a parent referenced through two constraints
        // appears twice in the verify list.
        m_RIVerifyTableVec.addElement(parentRefTable);
        defIndex parentIdx = defineDefIndex(
          parentRefTable,
          constraint.getReferenceIndexId());
        defIndex thisIdx = defineDefIndex(m_RefTable, constraint
          .getConstraintIndexId());
        collxnVector childExpColVec = getExpColVec(m_RefTable, thisIdx);
        collxnVector parentExpColVec = getExpColVec(parentRefTable, parentIdx);
        // An insert uses neither rule, so the action stays 0.
        short action = 0;
        if (m_Command.getCommandId() == commandConstants.UPDATE)
        {
          action = constraint.getUpdateRule();
        }
        else if (m_Command.getCommandId() == commandConstants.DELETE)
        {
          action = constraint.getDeleteRule();
        }
        commandWhere verifyExp = genParentWhereClause(childExpColVec,
          parentExpColVec, action);
        refReferentialAction refReferentialAction = new refReferentialAction(
          constraint,
          m_RefTable,
          thisIdx,
          parentRefTable,
          parentIdx,
          null,
          null,
          verifyExp,
          riConstants.RI_VERIFYEXISTS);
        m_RefIntegrityVec.addElement(refReferentialAction);
      }
    }
  }

  /**
   * Turns each constraint reachable below the target into one referential action in findChildren's
   * order. That order lets a child table's updated columns and affected indexes be recorded, in
   * the iteration of its own incoming link, before the constraints below it are examined.
   */
  private void genChildrenExp(collxnVector constraintList)
    throws dbexcpException
  {
    // An insert has no child rows to handle.
    if (m_Command.getCommandId() == commandConstants.INSERT) return;

    collxnVector restrictConstraintVec = new collxnVector();
    collxnHashtable tableTable = new collxnHashtable();
    collxnHashtable constraintTable = new collxnHashtable();
    collxnVector constraintVec = new collxnVector();
    findChildren(
      m_TableId,
      constraintList,
      constraintTable,
      tableTable,
      constraintVec);
    refReferentialAction refReferentialAction = null;
    for (collxnIEnumerator e = constraintVec.elements();e.hasMoreElements();)
    {
      syscatReferentialConstraints constraint = (syscatReferentialConstraints) e
        .nextElement();
      collxnVector updateIndex = getUpdateIndex(constraint
        .getReferenceTableId());
      // Tables never recorded, such as those only placed in the verify list, return an empty index
      // list here, so constraints below them are skipped unless the same table id was also
      // recorded through the update list.
      if (!isIndexContainsIn(updateIndex, constraint.getReferenceIndexId()))
      {
        continue; //ignore child table when index is not affected by the update.
      }
      // Children of rows the command deletes follow the DELETE rule; of rows updated, by the command
      // or by an action above that sets their foreign key, the UPDATE rule.
      boolean parentDeleted = getUpdateCol(constraint.getReferenceTableId()).isEmpty();
      short action = parentDeleted ? constraint.getDeleteRule() : constraint.getUpdateRule();
      refTable refTable = null;
      // These actions only read the child table, so it joins the verify list; other actions change
      // child rows, so the child joins the update list and its own affected indexes are recorded
      // below for deeper levels.
      if (action == riConstants.RI_UPDATE || action == riConstants.RI_ASSIGNSDEF)
      {
        refTable = defBase.constructRefTable(
          constraint.getConstraintSchemaId(),
          constraint.getConstraintTableId());
        m_RIVerifyTableVec.addElement(refTable);
      }
      else
      {
        refTable =
          defBase.constructRefTable(
            constraint.getConstraintSchemaId(),
            constraint.getConstraintTableId());
        // Appended after earlier levels, so getRefTable keeps returning the earliest instance of a
        // table reached twice.
        addRefTable(refTable);
      }
      refTable parentRefTable = null;
      // Parents come from the update list: either the target, which is still present at this
      // point, or a child table added there at an earlier level.
      if ((parentRefTable = getRefTable(constraint.getReferenceTableId()))
        == null)
      {
        System.out.println(
          " *** Referenced table "
            + constraint.getReferenceTableId()
            + " not found ");
      }
      defIndex thisIdx = defineDefIndex(
        refTable,
        constraint.getConstraintIndexId());
      defIndex parentIdx = defineDefIndex(
        parentRefTable,
        constraint.getReferenceIndexId());
      collxnVector childExpColVec = getExpColVec(refTable, thisIdx);
      collxnVector parentExpColVec = getExpColVec(parentRefTable, parentIdx);
      // Null for RI_UPDATE and RI_ASSIGNSDEF; otherwise one child = parent equality per key column
      // pair, in index key order.
      commandWhere cascadeExp =
        genWhereClause(childExpColVec, parentExpColVec, action);
      // Null for RI_UPDATE and RI_ASSIGNSDEF, and for RI_VERIFYNOTEXISTS under a deleted parent;
      // otherwise one assignment per child key column.
      collxnVector assignsExpColVec =
        genAssigns(childExpColVec, parentExpColVec, action, parentDeleted);
      // A deleted child row changes every index, an updated one those of its foreign key; the
      // table's first reference in the update list, which deeper levels read, decides.
      if (getRefTable(constraint.getConstraintTableId()) == refTable)
      {
        // With key columns 4 and 7 in thisIdx, assignments store [4, 7], so this child's own
        // children follow the update rule; with no assignments no columns are stored, so they
        // follow the delete rule.
        collxnVector updateColVec = (assignsExpColVec == null) ? null : new collxnVector();
        for (int i = 0; updateColVec != null && i < thisIdx.getNumberOfKeyColumns(); i++)
        {
          updateColVec.addElement(new Integer(thisIdx.getKeyColumnId(i)));
        }
        findAffectedIndexes(refTable, updateColVec);
      }
      // For RI_ASSIGNSNULL the parent table is constructed again for the verify list and given the
      // parent index, and the action becomes an RI_VERIFYEXISTS check with parent-to-child
      // equalities.
      if (action == riConstants.RI_ASSIGNSNULL)
      {
        refTable parentVerifyTable =
          defBase.constructRefTable(
            constraint.getReferenceSchemaId(),
            constraint.getReferenceTableId());
        m_RIVerifyTableVec.addElement(parentVerifyTable);
        defIndex parentVerifyIndex = parentIdx;
        commandWhere verifyExp =
          genParentWhereClause(
            childExpColVec,
            getExpColVec(parentVerifyTable, parentVerifyIndex),
            action);
        refReferentialAction =
          new refReferentialAction(
            constraint,
            parentRefTable,
            parentIdx,
            refTable,
            thisIdx,
            cascadeExp,
            assignsExpColVec,
            verifyExp,
            riConstants.RI_VERIFYEXISTS);
        parentVerifyTable.setIndexDef(parentVerifyIndex);
        refReferentialAction.putVerifyTable(parentVerifyTable);
        refReferentialAction.putVerifyDefIndex(parentVerifyIndex);
      }
      else
      {
        // genVerifyWhereClause returns null for RI_VERIFYNOTEXISTS and RI_VERIFYEXISTS, so only
        // other actions get a child = parent verify clause; the action is marked
        // RI_VERIFYNOTEXISTS.
        commandWhere verifyExp =
          genVerifyWhereClause(childExpColVec, parentExpColVec, action);
        refReferentialAction =
          new refReferentialAction(
            constraint,
            parentRefTable,
            parentIdx,
            refTable,
            thisIdx,
            cascadeExp,
            assignsExpColVec,
            verifyExp,
            riConstants.RI_VERIFYNOTEXISTS);
      }
      m_RefIntegrityVec.addElement(refReferentialAction);
    }
  }

  //builds an expColumn for each key column of the index, reusing the
  //table's column reference or creating one when it is missing.
  private collxnVector getExpColVec(refTable refTable, defIndex defIndex)
    throws dbexcpException
  {
    int tid = refTable.getTableDef().getTableId();
    collxnVector expColVec = new collxnVector();
    collxnVector defColList = null;
    int numberOfKeyColumns = defIndex.getNumberOfKeyColumns();
    for (int i = 0; i < numberOfKeyColumns; i++)
    {
      int keyColumnId = defIndex.getKeyColumnId(i);
      refColumn refCol = null;
      // Reusing the table's cached reference makes every clause built for one table point at the
      // same refColumn.
      if ((refCol = refTable.getColRefById(keyColumnId)) == null)
      {
        refCol = constructRefColumn(refTable, keyColumnId);
        refTable.putColRefById(keyColumnId, refCol);
      }
      expColVec.addElement(new expColumn(refCol));
    }
    return expColVec;
  }

  private void putUpdateInfo(
    int tid,
    collxnVector updateColVec,
    collxnVector affectedIndexes)
  {
    if (updateColVec != null)
    {
      m_UpdateCol.put(new Integer(tid), updateColVec);
    }
    m_UpdateIndex.put(new Integer(tid), affectedIndexes);
  }

  /**
   * When the table has no entry, a new empty vector is returned and not stored, so callers can
   * test it or iterate without a null check.
   */
  private collxnVector getUpdateCol(int tid)
  {
    collxnVector cvec = (collxnVector) m_UpdateCol.get(new Integer(tid));
    return (cvec == null) ? new collxnVector() : cvec;
  }

  /**
   * Same fallback as getUpdateCol; an empty index list makes isIndexContainsIn return false.
   */
  private collxnVector getUpdateIndex(int tid)
  {
    collxnVector ivec = (collxnVector) m_UpdateIndex.get(new Integer(tid));
    return (ivec == null) ? new collxnVector() : ivec;
  }

  /**
   * Pairs parent and child key columns in index order into one equality each, parent operand
   * first, stopping at the shorter list. The update-value flag is set on a copy of the child
   * column, not on the vector's element.
   */
  public commandWhere genParentWhereClause(
    collxnVector childExpColVec,
    collxnVector parentExpColVec,
    int action)
    throws dbexcpException
  {
    collxnIEnumerator ce = childExpColVec.elements();
    collxnIEnumerator pe = parentExpColVec.elements();
    commandWhere where = new commandWhere();
    while (ce.hasMoreElements() && pe.hasMoreElements())
    {
      expOperator expOperator = new bexpEquals();
      //add parent column
      expOperator.addOperand((expColumn) pe.nextElement());
      //add child column, updated flag should be set if it is in colList
      expColumn e = ((expColumn) ce.nextElement()).copy();
      if (m_Command.getCommandId() == commandConstants.UPDATE
        && isInUpdateColList(e.getColumnId()))
      {
        e.setUpdateValueFlag(true);
      }
      expOperator.addOperand(e);
      where.addBooleanExpression(expOperator);
    }
    return where;
  }
  
  /**
   * Cascade clause with the child operand first; null for RI_UPDATE and RI_ASSIGNSDEF, so no
   * cascade clause is built for them.
   */
  private commandWhere genWhereClause(
    collxnVector childExpColVec,
    collxnVector parentExpColVec,
    int action)
    throws dbexcpException
  {
    if (action == riConstants.RI_UPDATE
      || action == riConstants.RI_ASSIGNSDEF)
    {
      return null;
    }
    collxnIEnumerator ce = childExpColVec.elements();
    collxnIEnumerator pe = parentExpColVec.elements();
    commandWhere where = new commandWhere();
    while (ce.hasMoreElements() && pe.hasMoreElements())
    {
      expOperator expOperator = new bexpEquals();
      expOperator.addOperand((expColumn) ce.nextElement());
      expOperator.addOperand((expColumn) pe.nextElement());
      where.addBooleanExpression(expOperator);
    }
    return where;
  }
  
  /**
   * Builds the same equalities as genWhereClause, but returns null for RI_VERIFYNOTEXISTS and
   * RI_VERIFYEXISTS.
   */
  private commandWhere genVerifyWhereClause(
    collxnVector childExpColVec,
    collxnVector parentExpColVec,
    int action)
    throws dbexcpException
  {
    if (action == riConstants.RI_VERIFYNOTEXISTS
      || action == riConstants.RI_VERIFYEXISTS)
    {
      return null;
    }
    collxnIEnumerator ce = childExpColVec.elements();
    collxnIEnumerator pe = parentExpColVec.elements();
    commandWhere where = new commandWhere();
    while (ce.hasMoreElements() && pe.hasMoreElements())
    {
      expOperator expOperator = new bexpEquals();
      expOperator.addOperand((expColumn) ce.nextElement());
      expOperator.addOperand((expColumn) pe.nextElement());
      where.addBooleanExpression(expOperator);
    }
    return where;
  }

  /**
   * Builds one assignment per child key column, in key order, from the rule code: 1 copies the
   * parent column, flagged as an update value except for inserts; 2 assigns null; 3 assigns the
   * default. Every list built is also appended to m_RIAssignsList; the null returns record
   * nothing.
   */
  private collxnVector genAssigns(
    collxnVector childExpColVec,
    collxnVector parentExpColVec,
    int action,
    boolean parentDeleted)
    throws dbexcpException
  {
    if (action == riConstants.RI_UPDATE
      || action == riConstants.RI_ASSIGNSDEF)
    {
      return null;
    }
    else if (parentDeleted && action == riConstants.RI_VERIFYNOTEXISTS)
    {
      return null;
    }
    collxnVector assigns = new collxnVector();
    collxnIEnumerator ce = childExpColVec.elements();
    collxnIEnumerator pe = parentExpColVec.elements();
    while (ce.hasMoreElements() && pe.hasMoreElements())
    {
      expColumn child = (expColumn) ce.nextElement();
      expBase assignExp = null;
      switch (action)
      {
        case 1 :
          // A copy, so the flag is not set on the parent column element that the where clauses
          // share.
          assignExp = ((expColumn) pe.nextElement()).copy();
          if (m_Command.getCommandId() != commandConstants.INSERT)
          {
            ((expColumn) assignExp).setUpdateValueFlag(true);
          }
          break;
        case 2 :
          assignExp = new expNull();
          break;
        case 3 :
          assignExp = new expDefault();
          break;
      }
      assigns.addElement(new expAssign(assignExp, child));
    }
    m_RIAssignsList.addElement(assigns);
    return assigns;
  }

  /**
   * Linear search of the update command's column list; returns false for any other command.
   */
  private boolean isInUpdateColList(int colId)
    throws dbexcpException
  {
    if (m_Command.getCommandId() == commandConstants.UPDATE)
    {
      for (collxnIEnumerator e = ((updateCommand) m_Command)
        .getColumnList().elements();e.hasMoreElements();)
      {
        expColumn col = (expColumn) e.nextElement();
        if (col.getColumnId() == colId)
        {
          return true;
        }
      }
    }
    return false;
  }
}
