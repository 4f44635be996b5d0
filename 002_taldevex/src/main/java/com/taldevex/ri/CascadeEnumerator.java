package com.taldevex.ri;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.set.LikeScanNode;
import com.taldevex.table.TableRow;

/**
 * This class contains an enumerator for cascade plan.
 */
public class CascadeEnumerator implements collxnIEnumerator {

	/**
	 * Each node has exactly one enumerator, kept by CascadeNode and reused through reset, so its
	 * state persists between calls.
	 */
	private CascadeNode node;
	private LikeScanNode plan;
	private CascadeNode next;
	private collxnVector children;

	private collxnIEnumerator primaryEnum;
	private collxnIEnumerator secondaryEnum;

	public CascadeEnumerator(CascadeNode node) throws dbexcpException {

		primaryEnum = null;
		secondaryEnum = null;

		this.node = node;
		this.plan = this.node.getPlan();
		this.next = this.node.getParent();
		this.children = this.node.getChildren();

		// The cursor is opened before collectPending, so releaseResources on failure can always
		// close primaryEnum.
		primaryEnum = plan.openCursor();
		try {
			collectPending();
		} catch (dbexcpException e) {
			releaseResources();
			throw e;
		}

	}

	public void reset() throws dbexcpException {

		// Reopens the primary cursor on every reset; the previous cursor is not released here.
		primaryEnum = plan.openCursor();
		secondaryEnum = null;

		try {
			collectPending();
		} catch (dbexcpException e) {
			releaseResources();
			throw e;
		}
	}

	/**
	 * Rows are never handed out through this enumerator; the scan's results are left on the nodes
	 * as pending rows.
	 */
	public boolean hasMoreElements() throws dbexcpException {

		return false;
	}

	public Object nextElement() throws dbexcpException {

		return null;
	}

	/**
	 * release enumerator resources
	 */
	public void releaseResources() throws dbexcpException {

		// primaryEnum is always set by the constructor or reset before this can run.
		primaryEnum.releaseResources();
		if (secondaryEnum != null) {
			secondaryEnum.releaseResources();
		}
	}

	/**
	 * advances to the next key fetched by the scan node
	 */
	private boolean advance() throws dbexcpException {

		if (primaryEnum.hasMoreElements()) {
			// The element is discarded; the current row is read afterwards through plan.getRow and
			// plan.getRowCopy.
			primaryEnum.nextElement();
			if (secondaryEnum != null) {
				secondaryEnum.releaseResources();
			}
			if (next != null) {
				// Getting the parent's enumerator resets it and runs its collection for the key
				// just fetched, filling the parent's pending rows.
				secondaryEnum = next.getEnumerator();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * collects pending rows and stores them on the node
	 */
	private void collectPending() throws dbexcpException {

		// pendings stays null until a row is found, so a node with nothing to report leaves its
		// pending rows unset.
		collxnVector v, pendings;

		pendings = null;

		// go through all primary rows
		while (advance()) {

			if (node.isFlagged()) {
				if (pendings == null) {
					pendings = new collxnVector();
				}
				// A copy is stored because the plan's current row is overwritten by the next
				// advance.
				pendings.addElement(plan.getRowCopy());
			}

			if (next == null) {
				continue;
			}

			// for these keys, extract the pendings
			// from the next node

			v = null;

			// tblRef is the scan's live row buffer; assigning into it changes the key the parent's
			// scan will look up next.
			TableRow tblRef = plan.getRow();

			// while there are pending keys, feed them into secondary
			while (true) {
				// load the pending cache
				collxnVector pendingCache = next.getPendingRows();

				// if no pending keys AND pending cache empty
				if (pendingCache == null
					&& (v == null || v.size() == 0)) {
					// Ends when the parent reported nothing and no queued rows are left to feed
					// back.
					break;
				}

				// cache had more, save them
				if (v == null) {
					// The parent's own vector is adopted as the queue, so later appends and
					// removals change that vector.
					v = pendingCache;
				} else if (pendingCache != null) {
					v.addElements(pendingCache);
				}

				// if nothing left, done
				if (v.size() == 0)
					break;

				// feed the next pending
				tblRef.assignFrom(
					(TableRow) v.elementAt(0));
				// Rows are taken in arrival order, so rows the parent reports later are appended
				// behind earlier ones.
				v.removeElementAt(0);
				secondaryEnum.releaseResources();
				// Re-enumerating the parent with the fed row yields further pending rows, so
				// chains of any length drain before the next primary row.
				secondaryEnum = next.getEnumerator();
			}
		}

		// collect any subnodes the same way
		if (children != null) {
			// Each child is enumerated once, which clears its pending rows and then fills them;
			// its enumerator is released straight away.
			for (int i = 0; i < children.size(); i++) {
				((CascadeNode) children.elementAt(i))
					.getEnumerator()
					.releaseResources();
				collxnVector cresults =
					((CascadeNode) children.elementAt(i))
						.getPendingRows();
				if (cresults == null) {
					continue;
				}
				if (pendings == null) {
					pendings =
						new collxnVector();
				}

				// The child's rows move up to this node and the child is emptied so they are not
				// gathered twice.
				pendings.addElements(cresults);
				((CascadeNode) children.elementAt(i))
					.setPendingRows(null);
			}
		}

		// finally, write out the pending rows
		if (pendings != null) {
			node.setPendingRows(pendings);
		}
	}
}
