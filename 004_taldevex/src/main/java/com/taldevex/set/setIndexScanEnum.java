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
import com.taldevex.table.tableScanIndexEnum;

/**
 * Enumerates index rows while the terminating condition holds, optionally running an RI check per
 * row.
 */
public class setIndexScanEnum implements collxnIEnumerator {

    private boolean m_EndFound                                ;

    private boolean m_HaveRow                                 ;

    private collxnIEnumerator m_TableEnum                           ;

    private commandWhere m_StartingWhere                         ;

    private commandWhere m_TerminatingWhere                      ;

    private commandInterface m_RICommand                          ;

    private refTable m_Table                                ;

    private int m_RIConstraintId                        ;

    public setIndexScanEnum(refTable reftable, commandWhere commandwhere, commandWhere commandwhere1, collxnVector collxnvector, defIndex defindex,
                            boolean flag, commandInterface commandinterface, int i)
        throws dbexcpException {
        m_EndFound = false;
        m_HaveRow = false;
        m_TableEnum = null;
        m_StartingWhere = null;
        m_TerminatingWhere = null;
        m_RICommand = null;
        m_Table = null;
        m_RIConstraintId = 0;
        // An initial key is built only when positioning is requested and key values exist;
        // otherwise the table scans from its own start.
        if (flag && collxnvector != null && collxnvector.size() != 0) {
            btreeKey btreekey = new btreeKey();
            // True only when every condition in both clauses is an equality, which marks the key
            // as an exact match.
            boolean flag1 = true;
            collxnIEnumerator collxnienumerator = commandwhere.elements();
            do {
                if (!collxnienumerator.hasMoreElements()) {
                    break;
                }
                if (!(collxnienumerator.nextElement() instanceof bexpEquals)) {
                    flag1 = false;
                    break;
                }
            } while (true);
            if (flag1) {
                collxnienumerator = commandwhere1.elements();
                do {
                    if (!collxnienumerator.hasMoreElements()) {
                        break;
                    }
                    if (!(collxnienumerator.nextElement() instanceof bexpEquals)) {
                        flag1 = false;
                        break;
                    }
                } while (true);
            }
            boolean flag2 = false;
            // For table type 2, integer-like keys are stored as native int, short or long elements
            // instead of buffers.
            if (defindex.getTableDef().getTableType() == 2) {
                flag2 = true;
            }
            collxnienumerator = collxnvector.elements();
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
                boolean flag3 = false;
                if (flag2) {
                    if (defindex.getSQLDataTypeForElement(j) == 4) {
                        int k = ((dtNumber)dtinterface).intValue();
                        btreekey.addIntElement(k);
                        flag3 = true;
                    } else
                    if (defindex.getSQLDataTypeForElement(j) == 5) {
                        short word0 = ((dtNumber)dtinterface).shortValue();
                        btreekey.addShortElement(word0);
                        flag3 = true;
                    } else
                    if (defindex.getSQLDataTypeForElement(j) == 50) {
                        long l = ((dtNumber)dtinterface).longValue();
                        btreekey.addLongElement(l);
                        flag3 = true;
                    }
                }
                if (!flag3) {
                    int i1 = defindex.getSQLDataTypeForElement(j);
                    if (i1 == 1 || i1 == 12) {
                        int j1 = 0;
                        j1 = reftable.getTableDef().getColDefOf(defindex.getKeyColumnId(j)).getColumnLength();
                        String s = bufferrange.convertToString();
                        int k1 = s.length();
                        // A CHAR value already at the column length needs no change.
                        if (i1 != 12 && k1 == j1) {
                        } else {
                            // Short CHAR values are padded with spaces to the column length, e.g.
                            // "ab" in a 5-wide column becomes "ab   ".
                            if (i1 == 1 && k1 < j1) {
                                String s1 = bufferRange.padStringWithWhiteSpace(s, j1 - k1);
                                bufferrange = new bufferRange(s1);
                                dtinterface.setBufferRange(bufferrange);
                            } else {
                                int l1 = 0;
                                // Trailing spaces are trimmed: all of them for VARCHAR, only those
                                // past the column length for CHAR.
                                if (i1 == 12) {
                                    l1 = 0;
                                } else {
                                    l1 = j1;
                                }
                                StringBuffer stringbuffer = new StringBuffer(s);
                                int i2 = 0;
                                for (int k2 = k1; k2 > l1 && stringbuffer.charAt(k2 - 1) == ' '; k2--) {
                                    i2++;
                                }

                                if (i2 > 0) {
                                    bufferrange.setLength(bufferrange.getLength() - i2);
                                }
                            }
                        }
                    }
                    // Sort type 0 marks a descending key element, stored complemented.
                    if (defindex.getSortType(j) == 0) {
                        bufferrange = bufferrange.makeCopyAndCompliment();
                    }
                    btreekey.addBufferElement(bufferrange);
                }
                j++;
            }
            reftable.setBtreeKey(btreekey);
            reftable.m_equalFlag = flag1;
        }
        m_StartingWhere = commandwhere;
        m_TerminatingWhere = commandwhere1;
        m_RICommand = commandinterface;
        m_Table = reftable;
        m_RIConstraintId = i;
        // The table reads the positioning key set above when its rows are created.
        m_TableEnum = m_EndFound ? null : reftable.rows();
    }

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
        hasMoreElements();
        // The RI check runs against the row just read and before the row flag is cleared.
        if (getRICommand() != null && m_RIConstraintId >= 0) {
            getRICommand().executeRI(m_Table, m_RIConstraintId);
        }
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

    public void setRowOfInterest(boolean flag) {
        // Assumes the table enumeration is an index scan enumeration.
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
