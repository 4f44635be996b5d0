/*
 * Turns the referential actions planned for a command into execution sets. Each action is taken in
 * order. When it has a verify clause, a join over a checking index scan is built and stored on the
 * action. When it has a cascade clause, a join over an index scan of the child table is built and
 * linked into a tree rooted at the command's RI set. Each scan is given the command, and addEndSet
 * finally closes every chain of that tree with an end set.
 */
package com.taldevex.ri;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDML;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.exp.expIOperator;
import com.taldevex.qexp.qexpBase;
import com.taldevex.ref.refReferentialAction;
import com.taldevex.ref.refTable;
import com.taldevex.set.setEnd;
import com.taldevex.set.setIndexScan;
import com.taldevex.set.setJoin;

public class riSet
{

  public riSet()
  {
  }

  public void generateRIPlan(commandDML command)
    throws dbexcpException
  {
    qexpBase qexpBase = (qexpBase) command.getQueryExp();
	if (qexpBase.getRefIntegrityVec() == null)
	{
	  return;
	}
    collxnIEnumerator riActions = qexpBase.getRefIntegrityVec().elements();
    setJoin previousTopJoinSet = null;
    // Parallel stacks: parent names as schema.table and, at the same index, the latest cascade
    // join built for that parent.
    collxnVector parentNameVec = new collxnVector(qexpBase.getRefIntegrityVec().size());
    collxnVector previousJoinSetVec = new collxnVector(qexpBase.getRefIntegrityVec().size());
    // Counts every action, with or without a cascade, so it equals the action's index in the
    // integrity vector.
    int riCount = 0;
    while (riActions.hasMoreElements())
    {
      refReferentialAction refReferentialAction =
        (refReferentialAction) riActions.nextElement();
      refTable childTable = refReferentialAction.getChildRefTable();
      defIndex childIndex = refReferentialAction.getDefIndex();
      commandWhere updateExp = refReferentialAction.getCascadeWhere();
      commandWhere verifyExp = refReferentialAction.getVerifyWhere();
      // A rule on a table a cascade reaches scans its child table for each row the cascade reaches,
      // as a cascade does; executeRI refuses any row it finds.
      if (updateExp == null && refReferentialAction.getAction() == riConstants.RI_VERIFYNOTEXISTS
        && refReferentialAction.getParentRefTable() != command.getTable())
      {
        updateExp = verifyExp;
        verifyExp = null;
      }
      if (verifyExp != null)
      {
        setJoin topJoinSet = new setJoin();
        commandWhere columnExp = verifyExp;
        collxnVector columnVec = new collxnVector();
        // Operand 1 of each equality in the clause becomes the scan's column list.
        for (collxnIEnumerator e = columnExp.elements(); e.hasMoreElements();)
        {
          expIOperator op = (expIOperator) e.nextElement();
          columnVec.addElement(op.getOperand(1));
        }
        topJoinSet.setNextSet(new setEnd());
        childTable.setIndexPageId(childIndex.getPageId());
    	setIndexScan scan = null;
		// Without a cascade, the check scans the child table through the child index and the
		// action is registered with the command; with a cascade, it scans the action's own verify
		// table and verify index.
		if (updateExp == null)
		{
          childTable.setIndexPageId(childIndex.getPageId());
		  scan = 
		    new setIndexScan(
		                     childTable,
		                     verifyExp,
		                     verifyExp,
		                     columnVec,
		                     childIndex,
		                     true);
		  command.addVerifyRISet(refReferentialAction);
		}
		else
		{
		  refReferentialAction.getVerifyTable().setIndexPageId(refReferentialAction.getVerifyDefIndex().getPageId());
		  scan = 
			new setIndexScan(
						   refReferentialAction.getVerifyTable(),
						   verifyExp,
						   verifyExp,
						   columnVec,
						   refReferentialAction.getVerifyDefIndex(),
						   true);
		}
        topJoinSet.setJoinSet(scan);
        scan.setRICommand(command);
        // -1 marks a verify scan; cascade scans carry the action's position instead.
        scan.setRIConstraintId(-1);
        refReferentialAction.putVerifySet(topJoinSet);
      }
      if (updateExp != null)
      {
        setJoin joinSet = new setJoin();
        commandWhere columnExp = updateExp;
        collxnVector columnVec = new collxnVector();
        for (collxnIEnumerator e = columnExp.elements(); e.hasMoreElements();)
        {
          expIOperator op = (expIOperator) e.nextElement();
          columnVec.addElement(op.getOperand(1));
        }
        // The first cascade join becomes the root RI set. A later one whose parent name, with its
        // schema, is already listed is attached to that parent's latest join, dropping the names and
        // joins added after it; a new parent name chains after the last join.
        if (previousTopJoinSet == null)
        {
          previousTopJoinSet = joinSet;
          command.setRISet(joinSet);
          String tableName = refReferentialAction.getParentRefTable().getSchemaName().getStringValue()
            + "." + refReferentialAction.getParentRefTable().getTableName().getStringValue();
          parentNameVec.addElement(tableName);
          previousJoinSetVec.addElement(joinSet);
        }
        else {
          String tableName = refReferentialAction.getParentRefTable().getSchemaName().getStringValue()
            + "." + refReferentialAction.getParentRefTable().getTableName().getStringValue();
          int index = -1;
          // With parents A, A, B, A: the second A's join J2 goes into J1's RI sets and replaces J1
          // on the stack, B's join becomes J2's next set, and the last A pops B and adds its join
          // to J2's RI sets.
          if ((index = parentNameVec.indexOf(tableName)) != -1) {
            // Scans from the top of the stack and discards the entries above the latest occurrence
            // of the name; indexOf found it, so the loop ends on a match.
            for (; parentNameVec.size() > 0; ) {
              index = parentNameVec.size() - 1;              
              if (((String)parentNameVec.elementAt(index)).equals(tableName)) {
                setJoin set = (setJoin)previousJoinSetVec.elementAt(index);
                set.addRISet(joinSet); 
                previousJoinSetVec.setElementAt(joinSet, index);
                break;
              }  
              parentNameVec.removeElementAt(index);
              previousJoinSetVec.removeElementAt(index);
            }                          
          } else {
            parentNameVec.addElement(tableName);            
            // New parent: this join chains after the join at the top of the stack and is then
            // pushed.
            setJoin lastJoin = (setJoin)previousJoinSetVec.elementAt(previousJoinSetVec.size()-1);
            lastJoin.setNextSet(joinSet);
            previousJoinSetVec.addElement(joinSet);
          }
        }
        childTable.setIndexPageId(childIndex.getPageId());        
        setIndexScan scan =
          new setIndexScan(
                           childTable,
                           updateExp,
                           updateExp,
                           columnVec,
                           childIndex,
                           true);
        joinSet.setJoinSet(scan);
        scan.setRICommand(command);
        scan.setRIConstraintId(riCount);
        refReferentialAction.putCascadeSet(joinSet);
      }
      riCount++;
    }
    // Needed only when a cascade was built; verify joins received their end set when they were
    // created.
    if (previousTopJoinSet != null)
    {
      addEndSet(previousTopJoinSet);
    }
  }

  /**
   * Follows the next chain to its end and appends an end set there, then repeats for each join in
   * the RI-set list of every join passed. Each next set is cast to setJoin, so a chain must hold
   * only joins until it ends.
   */
  private void addEndSet(setJoin topJoin)
  {
      if (topJoin.getNextSet() == null)
        topJoin.setNextSet(new setEnd());
      else
        addEndSet((setJoin)topJoin.getNextSet());
      collxnVector risetVec = topJoin.getRISetVec();
      if (risetVec == null)
        return;
      for (int i = 0; i < risetVec.size(); i++) 
        addEndSet((setJoin)risetVec.elementAt(i));
  }
  
  /**
   * Puts the action in the high 32 bits and adds the child table id: action 3 with table 10 gives
   * 3 * 2^32 + 10 = 12884901898. Every int id lies within 2^31 of action * 2^32, so distinct pairs
   * give distinct keys.
   */
  public static Long makeAssignsKey(int action, int childTableId)
  {
    return new Long(((long) action << 32) + childTableId);
  }

}
