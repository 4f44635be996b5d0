package com.taldevex.collxn;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sort.sortISortable;

/**
 * A vector that keeps its sortISortable elements in ascending order.
 */
public class collxnSortedVector extends com.taldevex.collxn.collxnVector {

    public collxnSortedVector(int seed) {
        super(seed);
    } //end collxnSortedVector constructor
    public collxnSortedVector(collxnICollection coll) {
        this(coll.size());
        try {
            collxnIEnumerator ienum = coll.elements();
            while (ienum.hasMoreElements()) {
                this.addElement((sortISortable)ienum.nextElement());
            }
	} catch (dbexcpException dbex) {
            System.out.println(dbex);
        } //end try
    } //end collxnSortedVector constructor

    public void addElement(sortISortable obj)
                                              throws dbexcpException {
        int index = findSortIndex(obj);
        //insert the element
        this.insertElementAt(obj, index);
    } //end addElement()

    /**
     * Returns the index at which the given object is to be inserted.
     */
    protected int findSortIndex(sortISortable object)
                                                     throws
                                                         dbexcpException {
        //binary search
        int lbound = 0;
        // An equal element is inserted at the position of a matching element it finds, so
        // duplicates end up next to each other.
        int hbound = this.size() - 1;
        int loc = 0;
        //start with loc pointing at lbound
        if (hbound == -1) {
            //nothing in the Vector
            return 0;
        }
        int guess = 0;
        int compareval = 0;
        //quick check at hbound first for inserts
        compareval = object.compareTo(this.
            elementAt(hbound));
        // For ascending input this check succeeds, so appending costs a single comparison.
        if (compareval > 0) {
            //greater than the last inserted
            return hbound + 1;
        }
        while (lbound <= hbound) {
            //get guess
            loc = lbound + (hbound - lbound) / 2;

            guess = loc;

            compareval = object.compareTo(this.
                elementAt(guess));
            if (compareval == 0) {
                //guess is the same as the one at the position so return its current index
                return guess;
            }
            else if (compareval < 0) {
                //guess is less than whats in the array
                hbound = guess - 1;
            }
            else {
                //guess is greater than
                lbound = guess + 1;
            } //end if
        } //end while
        // When nothing matches, loc is the last probe: a smaller object goes in before it and a
        // larger one after it. For example, inserting 5 into 2, 4, 7 last probes 4 and returns
        // index 2.
        if (compareval < 0) {
            return loc;
        }
        else {
            return loc + 1;
        } //end if
    }

}
