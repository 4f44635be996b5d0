/*
 * Maps keys to values and keeps every entry on a doubly linked list running from least to most
 * recently used. The base table stores each key's list node, and get and put move or append that
 * node at the tail. remove and clear unlink nodes or reset the list. The table never grows: put
 * refuses a new key at capacity, and rehash always throws.
 */
package com.taldevex.collxn;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 This class handles creation of an collxnLRUHashtable
 */
public class collxnLRUHashtable extends Hashtable {

    //these variables handle the linked list of the collxnLRUHashtable
    private collxnDoubleLinkNode m_NodeHead; //head of list
    private collxnDoubleLinkNode m_NodeTail; //tail of list

    private int m_table_capacity;

    public final Object put(Object key, Object value) {
        // Uses super.get so that this lookup does not reorder the list, as this class's get would.
        collxnDoubleLinkNode nold = (collxnDoubleLinkNode)super.get(key);
        // Only a new key is refused at capacity; replacing an existing key leaves the size
        // unchanged, so it is allowed.
        if (nold == null && size() >= m_table_capacity) {
            throw new NullPointerException(
                "collxnLRUHashtable, hash table has exceeded capacity and must not grow");
        }
        if (nold != null) {
            unChainLink(nold);
        }
        collxnDoubleLinkNode ntemp = collxnDoubleLinkNode.newNode(m_NodeTail,
            null, value);
        //now attach current tuple to the tail.
        chainToTail(ntemp);
        // Putting an existing key replaces its node, which was unlinked above.
        return super.put(key, ntemp);
    }

    public final Object get(Object key) {
        collxnDoubleLinkNode node = (collxnDoubleLinkNode)super.get(key);

        if (node != null) {
            if (node != m_NodeTail) {
                unChainLink(node);
                chainToTail(node);
            }
            // Returns the stored value, not the node, so a null result cannot tell an absent key
            // from a stored null value.
            return (node.getObject());
        }
        return (null);
    }

    public String toString() {
        collxnDoubleLinkNode ntemp = m_NodeHead;
        String sreturn = "collxnLRUHashtable dump...\n";
        while (ntemp != null) {
            sreturn = sreturn + (String)ntemp.getObject() + ": " + ntemp +
                " \tnext: " + ntemp.getNext() +
                " \tprev: " + ntemp.getPrev();
            sreturn = sreturn + "\n";
            ntemp = ntemp.getNext();
        }
        return sreturn;
    }

    public collxnLRUHashtable(int table_capacity) {
        // Load factor 1.0, together with the size check in put, keeps the entry count at or below
        // table_capacity.
        super(table_capacity, (float)1.0);

        m_table_capacity = table_capacity;
        m_NodeTail = null;
        m_NodeHead = null;

    }

    public collxnLRUHashtableEnumerator elements() {
        return new collxnLRUHashtableEnumerator(this);
    }

    private final void unChainLink(collxnDoubleLinkNode ntemp) {

        if (ntemp != null) {
            // A single-node list is both head and tail, so removing it through this branch empties
            // the list and also clears the tail.
            if (ntemp == m_NodeHead) {
                m_NodeHead = ntemp.getNext();
                if (m_NodeHead != null) {
                    m_NodeHead.setPrev(null);
                }
                else {
                    //the collxnLRUHashtable is now empty.
                    m_NodeTail = null;
                } //end if
            }
            else if (ntemp == m_NodeTail) {
                // The removed node keeps its own links; chainToTail resets them if the node is
                // reattached.
                m_NodeTail = ntemp.getPrev();
                if (m_NodeTail != null) {
                    m_NodeTail.setNext(ntemp.getNext());
                } //end if
            }
            else {
                //neither head or tail
                ntemp.getNext().setPrev(ntemp.getPrev());
                ntemp.getPrev().setNext(ntemp.getNext());
            } //end if

        } //end if

    }

    /**
       removes all the elements in the hashtable.
    **/
    public void clear(){

	super.clear();
	// The list must be reset along with the base table, or the enumerator and getLeastRecentlyUsed
	// would still reach removed entries.
	m_NodeTail = null;
	m_NodeHead = null;

    }

    public final void rehash() {
        throw new NullPointerException("collxnLRUHashtable, rehashing is not supported due to parallel link-list.");
    }

    public final Object getLeastRecentlyUsed() {
        // Throws NullPointerException on an empty table, since the head is null.
        return (m_NodeHead.getObject());
    }

    public final collxnDoubleLinkNode getHead() {
        return (m_NodeHead);
    }

    public final collxnDoubleLinkNode getTail() {
        return (m_NodeTail);
    }

    private final void chainToTail(collxnDoubleLinkNode ntemp) {

        if (ntemp != null) {
            ntemp.setPrev(m_NodeTail);
            ntemp.setNext(null);
            if (m_NodeTail != null) {
                m_NodeTail.setNext(ntemp);
            }
            else {
                m_NodeHead = ntemp;
            } //end if
            m_NodeTail = ntemp;
        } //end if
    }

    public final Object remove(Object key) {
        // The base table holds nodes, so the removed node is unlinked from the list and its value
        // is returned.
        collxnDoubleLinkNode ret = (collxnDoubleLinkNode)super.remove(key);
        if (ret != null) {
            unChainLink(ret);
            return (ret.getObject());
        }
        return (null);
    }

}//end of collxnLRUHashtable
