package com.taldevex.optimizer;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.FilterCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.set.AbstractSetNode;

/**
 * Base class for filtering plan nodes in the join order optimizer.
 *
 */
public abstract class PredicatedPlanNode extends PlanNode {

 /**
  * Vector to compute the qualifying predicates that will be used
  * to filter the final join.
  */
  protected collxnVector predicates = new collxnVector(5);

 /**
  * Secondary predicates of this node.
  */
  protected collxnVector secondaryPredicates = null;

 /**
  * Rank of this node.
  */
  private int rank = 0;

 /**
  * Set when a scan directive forces the access method of this node.
  */
  private boolean flagged = false;

  /**
   * Starts with an empty predicate vector. The secondary predicates vector is created only on the
   * first add.
   */
  public PredicatedPlanNode(OptmzrContext context,
                     OptmzrRelation relation, PlanNode parent)
                               throws dbexcpException {

    super(context, relation, parent);
  }

 /**
  * Create the set node for this plan node.
  */
  abstract AbstractSetNode createSetNode() throws dbexcpException;

 /**
  * Return the qualifying predicates of this node.
  */
  collxnVector getPredicates() {

    return predicates;
  }

 /**
  * Set the qualifying predicates of this node.
  */
  void setPredicates(collxnVector vector) {

    predicates = vector;
  }

 /**
  * Build the command set with the predicates applied to this node in the
  * node chain.
  */
  abstract FilterCommand buildCommand()
               throws dbexcpException;

 /**
  * Return the secondary predicates of this node.
  */
  collxnVector getSecondaryPredicates() {

    return secondaryPredicates;
  }

 /**
  * Set the secondary predicates of this node.
  */
  void setSecondaryPredicates(collxnVector vector) {

    secondaryPredicates = vector;
  }

 /**
  * Build the command set with the secondary predicates of this node,
  * or null if there are none.
  */
  FilterCommand buildSecondaryCommand()
    throws dbexcpException {

    FilterCommand command = null;

    // An absent or empty secondary list yields null, not an empty command.
    if(secondaryPredicates != null &&
       secondaryPredicates.size() > 0) {

      command = new FilterCommand();

      collxnIEnumerator e =
          secondaryPredicates.elements();

      while(e.hasMoreElements()) {

        OptmzrPredicate fop =
                  (OptmzrPredicate)e.nextElement();

        command.addFilter(fop.getExpression());
      }
    }

    return command;
  }

 /**
  * Add to the qualifying predicate vector.
  */
  void addPredicate(OptmzrPredicate fop) {

    predicates.addElement(fop);
  }

 /**
  * Add to the secondary predicate vector.
  */
  void addSecondaryPredicate(OptmzrPredicate predicate) {

    // Created lazily, so getSecondaryPredicates may return null.
    if(secondaryPredicates == null) {

      secondaryPredicates = new collxnVector(5);
    }

    secondaryPredicates.addElement(predicate);
  }

 /**
  * Return the rank of this node.
  */
  int getRank() {

    return rank;
  }

 /**
  * Set the rank of this node.
  */
  void setRank(int value) {

    rank = value;
  }

 /**
  * Return whether a scan directive forces the access method of this node.
  */
  boolean isFlagged() {

    return flagged;
  }

 /**
  * Mark whether a scan directive forces the access method of this node.
  */
  void setFlagged(boolean value) {

    flagged = value;
  }
}
