package com.taldevex.ri;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.TableRef;
import com.taldevex.set.LikeScanNode;
import com.taldevex.set.RowSource;

/**
  *  This node represents a node in a cascade plan.
  */

public class CascadeNode implements RowSource {
	private LikeScanNode plan; //primary plan 
	private CascadeNode parent = null;
	// child cascades (e.g. child of this node)
	private collxnVector children;
	// pending flag for this table
	private boolean flagged = false;
	private collxnVector pendingRows = null;
	/**
	 * Created on first use and reset afterwards, so one CascadeEnumerator serves this node.
	 */
	private CascadeEnumerator enumerator = null; // this node's enumerator     
	private TableRef ref; // used to place the node on the cascade stack
	public CascadeNode() {
	}
	/**
	 * return node row source enumerator for cascade
	 *
	 */
	public collxnIEnumerator getEnumerator()
		throws dbexcpException {
		// Clears any earlier results first; the enumerator's collection pass then stores fresh
		// pending rows.
		pendingRows = null;
		if (enumerator == null) {
			enumerator = new CascadeEnumerator(this);
		} else {
			enumerator.reset();
		}
		return enumerator;
	}
	/**
	 * return parent cascade node
	 *
	 */
	public CascadeNode getParent() {
		return parent;
	}
	/**
	 * return children vector
	 *
	 */
	public collxnVector getChildren() {
		return children;
	}
	public LikeScanNode getPlan() {
		return plan;
	}
	public void setPlan(LikeScanNode node) {
		plan = node;
	}
	public void setParent(CascadeNode node) {
		parent = node;
	}
	public void addChild(CascadeNode node) {
		if (children == null) {
			children = new collxnVector();
		}
		children.addElement(node);
	}
	public void setFlagged(boolean flag) {
		flagged = flag;
	}
	public boolean isFlagged() {
		return flagged;
	}
	/**
	 * A null vector means the node has nothing pending.
	 */
	public void setPendingRows(collxnVector v) {
		pendingRows = v;
	}
	public collxnVector getPendingRows() {
		return pendingRows;
	}
	public TableRef getRef() {
		return ref;
	}
	public void setRef(TableRef tref) {
		ref = tref;
	}
}
