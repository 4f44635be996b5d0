/*
 * Enumerates the rows of an index scan: the constructor positions the table's btree scan, and the
 * enumerator then reads rows until the terminating condition fails. When a starting position is
 * requested, each key value is evaluated and turned into a btree key element. Table type 2 gets
 * native integers, CHAR and VARCHAR values are padded or trimmed of trailing spaces, and sort type
 * 0 gets a complemented element. The key and an exact-match flag are set on the table before its
 * rows are opened. nextElement returns null, so callers read the table's current row; nextElement
 * may also run a referential-integrity command for each row.
 */
package com.taldevex.set;

import com.taldevex.bexp.bexpEquals;
import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInterface;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.exp.expInterface;
import com.taldevex.ref.refTable;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.table.tableScanIndexEnum;

public class setIndexScanEnum implements collxnIEnumerator {

    /**
     * Set when a null key value empties the scan or the terminating condition comes out false;
     * once it is set, no more rows are returned.
     */
    private boolean m_EndFound                                ;

    /**
     * True while a row that met the terminating condition waits for nextElement.
     */
    private boolean m_HaveRow                                 ;

    /**
     * Left null when a null key value ended the scan in the constructor.
     */
    private collxnIEnumerator m_TableEnum                           ;

    private commandWhere m_StartingWhere                         ;

    private commandWhere m_TerminatingWhere                      ;

    private commandInterface m_RICommand                          ;

    private refTable m_Table                                ;

    private int m_RIConstraintId                        ;

    public setIndexScanEnum(refTable reftable, commandWhere startingWhere, commandWhere terminatingWhere, collxnVector keyValues, defIndex defindex,
                            boolean initialPosReq, commandInterface riCommand, int riConstraintId)
        throws dbexcpException {
        m_EndFound = false;
        m_HaveRow = false;
        m_TableEnum = null;
        m_StartingWhere = null;
        m_TerminatingWhere = null;
        m_RICommand = null;
        m_Table = null;
        m_RIConstraintId = 0;
        // Without a requested position, or with no key values, no btree key is set and the table's
        // rows are opened as they stand.
        if (initialPosReq && keyValues != null && keyValues.size() != 0) {
            btreeKey btreekey = new btreeKey();
            // exactMatch stays true only when every condition in the starting and terminating
            // lists is an equality; the terminating list is checked only if the starting list
            // passed.
            boolean exactMatch = true;
            collxnIEnumerator collxnienumerator = startingWhere.elements();
            do {
                if (!collxnienumerator.hasMoreElements()) {
                    break;
                }
                if (!(collxnienumerator.nextElement() instanceof bexpEquals)) {
                    exactMatch = false;
                    break;
                }
            } while (true);
            if (exactMatch) {
                collxnienumerator = terminatingWhere.elements();
                do {
                    if (!collxnienumerator.hasMoreElements()) {
                        break;
                    }
                    if (!(collxnienumerator.nextElement() instanceof bexpEquals)) {
                        exactMatch = false;
                        break;
                    }
                } while (true);
            }
            boolean nativeKeys = false;
            // Only table type 2 gets native integer elements; other table types use the
            // buffer-range path below.
            if (defindex.getTableDef().getTableType() == 2) {
                nativeKeys = true;
            }
            collxnienumerator = keyValues.elements();
            int j = 0;
            while (collxnienumerator.hasMoreElements()) {
                expInterface expinterface = (expInterface)collxnienumerator.nextElement();
                expinterface.evaluate();
                dtInterface dtinterface = expinterface.getData();
                // A null key value can match nothing, so the scan ends before reading any row and no
                // btree scan is opened (it would hold its leaf page latched).
                if (dtinterface.isNull()) {
                    m_EndFound = true;
                    break;
                }
                bufferRange bufferrange = dtinterface.getBufferRange();
                boolean keyAdded = false;
                if (nativeKeys) {
                    if (defindex.getSQLDataTypeForElement(j) == sqlDataTypeConstants.SQLInteger) {
                        int intKey = ((dtNumber)dtinterface).intValue();
                        btreekey.addIntElement(intKey);
                        keyAdded = true;
                    } else
                    if (defindex.getSQLDataTypeForElement(j) == sqlDataTypeConstants.SQLSmallInt) {
                        short shortKey = ((dtNumber)dtinterface).shortValue();
                        btreekey.addShortElement(shortKey);
                        keyAdded = true;
                    } else
                    if (defindex.getSQLDataTypeForElement(j) == sqlDataTypeConstants.SQLBigInt) {
                        long longKey = ((dtNumber)dtinterface).longValue();
                        btreekey.addLongElement(longKey);
                        keyAdded = true;
                    }
                }
                // Native-key columns that are not INTEGER, SMALLINT or BIGINT also arrive here
                // with keyAdded false.
                if (!keyAdded) {
                    int sqlType = defindex.getSQLDataTypeForElement(j);
                    if (sqlType == sqlDataTypeConstants.SQLCharacter || sqlType == sqlDataTypeConstants.SQLVarChar) {
                        int columnLength = 0;
                        columnLength = reftable.getTableDef().getColDefOf(defindex.getKeyColumnId(j)).getColumnLength();
                        String s = bufferrange.convertToString();
                        int valueLength = s.length();
                        // A CHAR value already at column length is used as it is.
                        if (sqlType != sqlDataTypeConstants.SQLVarChar && valueLength == columnLength) {
                        } else {
                            // Example: CHAR(5) value 'ab' is padded with 3 spaces to 'ab   ', and
                            // the padded range is also written back into the expression's data.
                            if (sqlType == sqlDataTypeConstants.SQLCharacter && valueLength < columnLength) {
                                String padded = bufferRange.padStringWithWhiteSpace(s, columnLength - valueLength);
                                bufferrange = new bufferRange(padded);
                                dtinterface.setBufferRange(bufferrange);
                            } else {
                                // Trimming stops at trimLimit: VARCHAR 'ab  ' loses both spaces
                                // (length 4 to 2), CHAR(3) 'abc  ' loses only the 2 spaces past
                                // length 3, and a non-space character stops the trim earlier.
                                int trimLimit = 0;
                                if (sqlType == sqlDataTypeConstants.SQLVarChar) {
                                    trimLimit = 0;
                                } else {
                                    trimLimit = columnLength;
                                }
                                StringBuffer stringbuffer = new StringBuffer(s);
                                int trailingSpaces = 0;
                                for (int k2 = valueLength; k2 > trimLimit && stringbuffer.charAt(k2 - 1) == ' '; k2--) {
                                    trailingSpaces++;
                                }

                                if (trailingSpaces > 0) {
                                    bufferrange.setLength(bufferrange.getLength() - trailingSpaces);
                                }
                            }
                        }
                    }
                    // A sort type of 0 gets a complemented element, the same complement setGroupBy
                    // applies to descending keys.
                    if (defindex.getSortType(j) == 0) {
                        bufferrange = bufferrange.makeCopyAndCompliment();
                    }
                    btreekey.addBufferElement(bufferrange);
                }
                j++;
            }
            // This is also reached after a null key value breaks the loop; the key then holds only
            // the elements before it, and no table rows are opened.
            reftable.setBtreeKey(btreekey);
            reftable.m_equalFlag = exactMatch;
        }
        m_StartingWhere = startingWhere;
        m_TerminatingWhere = terminatingWhere;
        m_RICommand = riCommand;
        m_Table = reftable;
        m_RIConstraintId = riConstraintId;
        m_TableEnum = m_EndFound ? null : reftable.rows();
    }

    /**
     * The loop tests m_EndFound before m_TableEnum, so a null m_TableEnum is never touched, and
     * repeated calls read nothing while a row is waiting.
     */
    public boolean hasMoreElements()
        throws dbexcpException {
        // Reads ahead to one row at most, past rows whose terminating condition is unknown (as on a
        // NULL key); once the condition is false the scan stays ended.
        while (!m_HaveRow && !m_EndFound && m_TableEnum.hasMoreElements()) {
            m_TableEnum.nextElement();
            m_HaveRow = m_TerminatingWhere.isTrue();
            m_EndFound = !m_HaveRow && !m_TerminatingWhere.isNotFalse();
        }
        return m_HaveRow && !m_EndFound;
    }

    public Object nextElement()
        throws dbexcpException {
        // Calling hasMoreElements first lets nextElement work without a preceding check.
        hasMoreElements();
        if (getRICommand() != null && m_RIConstraintId >= 0) {
            getRICommand().executeRI(m_Table, m_RIConstraintId);
        }
        // Clearing m_HaveRow lets the next hasMoreElements read the following row.
        m_HaveRow = false;
        return null;
    }

    public void releaseResources()
        throws dbexcpException {
        if (m_TableEnum != null) {
            m_TableEnum.releaseResources();
        }
        if (m_Table != null) {
            m_Table.releaseResources();
        }
    }

    /**
     * The cast throws unless the table's row enumeration is a tableScanIndexEnum.
     */
    public void setRowOfInterest(boolean flag) {
        if (m_TableEnum != null) {
            ((tableScanIndexEnum)m_TableEnum).setRowOfInterest(flag);
        }
    }

	public commandInterface getRICommand(){
		return m_RICommand;
	}

	public refTable getTable(){
		return m_Table;
	}
}
