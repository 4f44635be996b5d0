/*
 * Walks the slots of a FieldAreaBuffer in order, starting at position 0 and advancing by each
 * slot's length, so position is relative to the area. One slot object is reused, so each
 * nextElement overwrites the slot it returned before. The buffer can push it past merged slots or
 * move it forward to another enumerator's position.
 */
package com.taldevex.buffer;

import com.taldevex.collxn.collxnIEnumerator;

class FieldAreaEnumerator implements collxnIEnumerator
{

    private FieldAreaBuffer owner = null;
    private int position = 0;
    private FieldSlot current = null;

    public FieldAreaEnumerator(FieldAreaBuffer owner)
    {
        this.owner = owner;
        this.position = 0;
    }

    // ----------------------------------------------------------------------
    // methods implementing collxnIEnumerator
    // ----------------------------------------------------------------------
    public boolean hasMoreElements()
    {
        if (position < owner.getLength()) {
            return true;
        }
        else {
            // Dropping the slot at the end makes a later walk load a new one.
            current = null;
            return false;
        }
    }

    public Object nextElement() throws com.taldevex.dbexcp.dbexcpException
    {
        if (current == null) {
            current = owner.newEntryAt(position);
        }
        else {
            owner.attachTo(current, position);
        }

        // For slots of length 8 and 12 in a 20-byte area, position goes 0, 8, 20 and the walk
        // ends.
        position += current.getLength();

        return current;
    }

    public void releaseResources()
    {
    }


    /**
     * move the iterator past a range of the given length if that range
     * starts at the current position.
     */
    void advanceIfAt(int offset, int length)
    {
        if (offset == position) {
            position += length;
        }
    }

    /**
     * set the position of this iterator to its mirror's if behind.
     */
    void syncPosition(FieldAreaEnumerator mirror)
    {
        if (mirror == null) {
            return;
        }
        // Moves forward only, never back.
        if (position < mirror.position) {
            position = mirror.position;
        }
    }


    /**
     * Consumes this enumerator; each slot prints as F if free, otherwise A, followed by its offset
     * and length.
     */
    public String toString()
    {
        String result = "";
        String sep = "";
        try {
            while (hasMoreElements()) {
                FieldSlot mslot = (FieldSlot)nextElement();
                result += sep + (mslot.isFree() ? "F" : "A")
                    + "(" + mslot.getOffset()
                    + "," + mslot.getLength() + ")";
                sep = " ";
            }
        } catch (com.taldevex.dbexcp.dbexcpException e) {
            e.printStackTrace();
        }
        return result;
    }

}
