/*
 * Holds a log position as a row and a column, and orders positions by row, then by column. It is
 * written as two ints, which are the 8 bytes that sizeInBytes reports, and ZERO and INVALID are
 * shared constants for the start and for an unset position.
 */
package com.taldevex.wal;

import com.taldevex.buffer.BufferWriter;
import com.taldevex.dbexcp.dbexcpException;

/**
 * The WalPosition object is a moving data-object to represent
 * positions in the Log File.
 *
 */

public class WalPosition {

    int row;
    int col;


    /*----- statics -----*/

    public static final WalPosition ZERO = new WalPosition(0, 0);
    public static final WalPosition INVALID = new WalPosition(-1, -1);


    /*----- constructors ----*/

    public WalPosition(int arow, int acol){
         row = arow;
         col = acol;
    }

    public WalPosition(){
         // An unset position, equal by value to INVALID.
         this(-1, -1);
    }


    /*----- operator methods ----*/

    public int compareTo(WalPosition aPosition){
         int result = 0;
         // Columns only decide when rows match: (2, 9) against (3, 0) gives -1, and (3, 5) against
         // (3, 2) gives 1.
         if (row == aPosition.row){
              if (col == aPosition.col){
                   result = 0;
              }
              else if (col < aPosition.col){
                   result = -1;
              }
              else {
                   result = 1;
              }
         }
         else {
              if (row < aPosition.row){
                   result = -1;
              }
              else {
                   result = 1;
              }
         }
         return result;
    }

    public static int sizeInBytes(){
         return 8;
    }


    /*----- specifics -----*/

    public int getRow(){
         return row;
    }

    public int getCol(){
         return col;
    }

    public void setRow(int newRow){
         row = newRow;
    }

    public void setCol(int newCol){
         col = newCol;
    }


    /*----- writing ----*/

    public void writeTo(BufferWriter aWriter) throws dbexcpException {
         // The row is written before the column; a reader must take them in the same order.
         aWriter.writeInt(row);
         aWriter.writeInt(col);
    }

    public boolean isZero(){
        return (row == 0 && col == 0)?true:false;
    }

    public boolean equals(Object anObject){
        if (anObject == null || !(anObject instanceof WalPosition)){
             return false;
        }
        WalPosition otherPosition = (WalPosition )anObject;
        return (this.row == otherPosition.row &&
                this.col == otherPosition.col)?true:false;
    }

    public int hashCode() {
        // Equal positions have equal products, as equals requires, though (2, 3) and (3, 2) share
        // a code too.
        return (row*col);
    }

    public String toString() {
        // Formats as row:col, for example 3:17.
        StringBuffer buf = new StringBuffer();
        buf.append(Integer.toString(row));
        buf.append(":");
        buf.append(Integer.toString(col));
        return buf.toString();
    }
}
