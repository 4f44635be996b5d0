/*
 * Holds one value plus links to the nodes before and after it. The node enforces no list rules, so
 * any code that relinks nodes, such as the LRU table here, must update both neighbours' links
 * together.
 */
package com.taldevex.collxn;

/**
 * A node of a doubly linked list that holds one object.
 */
public class collxnDoubleLinkNode implements Cloneable {

    private Object m_Object;
    private collxnDoubleLinkNode m_Next;
    private collxnDoubleLinkNode m_Prev;

    public void setObject(Object object) {
        m_Object = object;
    }

    /**
     * Prints the node's hash code, which this class does not override, so list dumps show node
     * identity rather than contents.
     */
    public String toString() {
        return String.valueOf(hashCode());
    }

    public collxnDoubleLinkNode(Object object, collxnDoubleLinkNode next,
                                collxnDoubleLinkNode prev) {
        m_Object = object;
        m_Next = next;
        m_Prev = prev;
    }

    public collxnDoubleLinkNode() {
        m_Object = null;
        m_Next = null;
        m_Prev = null;
    }

    public collxnDoubleLinkNode getNext() {
        return m_Next;
    }

    public void setNext(collxnDoubleLinkNode newval) {
        m_Next = newval;
    }

    public collxnDoubleLinkNode getPrev() {
        return m_Prev;
    }

    public void setPrev(collxnDoubleLinkNode newval) {
        m_Prev = newval;
    }

    /**
     * The argument order is prev then next, the reverse of the three-argument constructor;
     * swapping them builds a node linked backwards.
     */
    public static collxnDoubleLinkNode newNode(collxnDoubleLinkNode prev,
                                               collxnDoubleLinkNode next,
                                               Object toBeEncapsulated) {
        collxnDoubleLinkNode ntemp = new collxnDoubleLinkNode();
        ntemp.setObject(toBeEncapsulated);
        ntemp.setPrev(prev);
        ntemp.setNext(next);
        return ntemp;
    }

    public Object getObject() {
        return m_Object;
    }
}//end of collxnDoubleLinkNode
