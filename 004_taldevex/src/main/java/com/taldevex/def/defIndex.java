package com.taldevex.def;

import com.taldevex.btree.btreeControlPage;
import com.taldevex.btree.btreeStatic;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatIxColList;

import java.text.Collator;
import java.util.Locale;

/**
 * This class represents an index definition.
 */
public class defIndex {

    private syscatIndexes 	m_CatalogDef;
    private syscatIxColList m_KeyColumnList;
    private int 		m_Depth;
    private int 		m_NumberOfLeafPages;
    private int[] 		m_SFArray;
    private int[] 		m_typeArray;
    private Locale 		m_locale;
    private defTable 		m_TableDef;

    private short[] m_NonKeyColLenAry = null;
    private int     m_NumNonKeyCols = 0;
    /**
     * Constructor
     */
    public defIndex(syscatIndexes catDef, defTable table) throws dbexcpException {
        super();
        m_CatalogDef = catDef;
        m_TableDef = table;

        m_KeyColumnList = new syscatIxColList();
        m_KeyColumnList.extractData(catDef.getColListBuf());

        getIndexStatistics();

        // Non-key columns are tracked only for a clustered primary or unique index. For the
        // primary index they are the table columns outside its key, and for a unique index they
        // are the primary key columns.
        if (isClustered() && (! isNonUnique()) /* only if primary or unique index */)
        {
            // A table type of 2 marks a global temp table, and only then is the length array
            // allocated.
            int tableType = m_TableDef.getTableType();
            boolean isGlobalTemp = (tableType == 2);
            // This is read for every qualifying index, but it is dereferenced only when this index
            // is not the primary one. A clustered unique index therefore requires the table to
            // have a primary index.
            defIndex primaryIx = m_TableDef.getPrimaryIndex();

            collxnVector colVec = m_TableDef.getColumnDefVector();
            int entries = colVec.size();

            // initialize the non key col. length array if table is a global temp table
            if (isGlobalTemp)
                m_NonKeyColLenAry = new short[entries];

            for (int i = 0; i < entries; ++i) 
            {
                defColumn col = (defColumn) colVec.elementAt(i);

                int colId = col.getColumnId();

                // The test keeps columns outside the primary key for the primary index, and the
                // primary key columns for a clustered unique index.
                if ((isPrimary() && (! isIndexKeyColumn(colId)))  
                        ||
                    ((! isPrimary()) && primaryIx.isIndexKeyColumn(colId)))
                {
                    if (isGlobalTemp)
                    {
                        // the slot follows the non-key element number of the column
                        int slot = isPrimary() ? m_NumNonKeyCols : primaryIx.getKeyElementNumber(colId);
                        // fixed storage length per column type, -1 for variable length
                        if (col.getColumnType() == sqlDataTypeConstants.SQLInteger)
                        {
                            // SQLInteger is stored in 4 bytes, SQLSmallInt in 2, SQLBigInt in 8 and
                            // SQLBoolean in 1. Any other type is marked -1.
                            m_NonKeyColLenAry[slot] = 4;
                        }
                        else if (col.getColumnType() == sqlDataTypeConstants.SQLSmallInt)
                        {
                            m_NonKeyColLenAry[slot] = 2;
                        }
                        else if (col.getColumnType() == sqlDataTypeConstants.SQLBigInt)
                        {
                            m_NonKeyColLenAry[slot] = 8;
                        }
                        else if (col.getColumnType() == sqlDataTypeConstants.SQLBoolean)
                        {
                            m_NonKeyColLenAry[slot] = 1;
                        }
                        else
                        {
                            // VARIABLE_LEN_COLUMN 
                            m_NonKeyColLenAry[slot] = -1;
                        } 
                    }
                    // The count is kept even when no length array exists, so getNumNonKeyCols
                    // works for every table type.
                    m_NumNonKeyCols++;
                }
            }
        }
    }

    /** Gets the catalog def
     ** @return syscatIndexes 
     **/
    public final syscatIndexes getCatalogDef() {
        return m_CatalogDef;
    }

    public final defTable getTableDef() {
        return m_TableDef;
    }

    public final void setTableDef(defTable aTable) {
        m_TableDef = aTable;
    }

    /**
     * Returns the column id of the element number specified.
     */
    public final int getKeyColumnId(int elementNum) {
        return m_KeyColumnList.getIndexColumn(elementNum).getColId();
    }

    /**
     * Returns the element number of the column id within the index definition.
     */
    public final int getKeyElementNumber(int colId) {
        for (int i = 0; i < getNumberOfKeyColumns(); i++) {
            if (m_KeyColumnList.getIndexColumn(i).getColId() == colId) {
                return i;
            }
        }
        // -1 means the column is not in the key.
        return -1;
    }

    /**
     * Returns the column id of the non key element number specified.
     */
    public final int getNonKeyColumnId(int elementNum) throws dbexcpException
    {
        // Outside a clustered primary or unique index this method always returns -1.
        if (isClustered() && (! isNonUnique()) /* only if primary or unique index */ )
        {
            if (isPrimary()) 
            {
                collxnVector colVec =  m_TableDef.getColumnDefVector();
                int entries = colVec.size();

                int nonKeyEntnum = 0;

                for (int i = 0; i < entries; ++i) 
                {
                    int colId = ((defColumn) colVec.elementAt(i)).getColumnId();
                    if (! isIndexKeyColumn(colId))
                    {
                        // The comparison runs before the counter is incremented, so elementNum is
                        // 0-based here. For example, with columns A(key), B and C, element 0
                        // gives B and element 1 gives C.
                        if (nonKeyEntnum == elementNum) 
                        {
                            return colId;
                        }
                        ++nonKeyEntnum;
                    }
                }
            }
            else
            {
                defIndex primaryIx =  m_TableDef.getPrimaryIndex();
                // For a unique index, the non-key columns are the primary key columns in key
                // order, and the element number is 0-based.
                return primaryIx.getKeyColumnId(elementNum);
            }
        }
        return -1;
    }

    /**
     * Returns the element number of the non key column id within the index definition.
     */
    public final int getNonKeyElementNumber(int colId) throws dbexcpException
    {
        if (isClustered() && (! isNonUnique()) /* only if primary or unique index */)
        {
            if (isPrimary()) 
            {
                collxnVector colVec =  m_TableDef.getColumnDefVector();
                int entries = colVec.size();

                // This numbering is 0-based, with A(key), B, C mapping B to 0, as in
                // getNonKeyColumnId.
                int entnum = 0;

                for (int i = 0; i < entries; ++i)
                {
                    int thisColId = ((defColumn) colVec.elementAt(i)).getColumnId();
                    if (! isIndexKeyColumn(thisColId))
                    {
                        if (thisColId == colId) 
                        {
                            return entnum;
                        }
                        ++entnum;
                    }
                }
            }
            else
            {
                defIndex primaryIx =  m_TableDef.getPrimaryIndex();
                // This gives the position in the primary key, or -1 if the column is not a primary
                // key column.
                return primaryIx.getKeyElementNumber(colId);
            }
        }
        return -1;
    }

    public final int getIndexOrganizationType() {
        return m_CatalogDef.getIndexOrgType();
    }

    public final int getIndexType() {
        return m_CatalogDef.getIndexType();
    }

    /**
     * Returns true if clustered 
     */
    public boolean isClustered() {
        // Organization type 12 means clustered.
        return m_CatalogDef.getIndexOrgType() == 12;
    }

    public boolean isPrimary() {
        // Index type 1 is primary, 2 is unique and 4 is non-unique. A primary index also counts as
        // unique.
        return m_CatalogDef.getIndexType() == 1;
    }

    public boolean isUnique() {
        return (m_CatalogDef.getIndexType() == 2)
            || isPrimary();
    }

    public boolean isNonUnique() {
        return (m_CatalogDef.getIndexType() == 4);
    }

    /** returns the sort order of the column within the index. */
    public int getSortType(int colElement) 
    {
        return m_KeyColumnList.getIndexColumn(colElement).getSortType();        
    }

    /** returns true if specified column is in descending order */
    public final boolean isDescIndexCol(int colElement) 
    {
        // A sort type of 0 means descending.
        return (getSortType(colElement) == 0); 
    }

    /**
     * Returns the depth of the index.
     */
    public final int getDepth() {
        return m_Depth;
    }

    /**
     * Returns the number of columns in index defintion.
     */
    public final int getNumberOfKeyColumns() {
        return m_KeyColumnList.size();
    }

    /**
     * Returns the number of non key columns
     */
    public final int getNumNonKeyCols()
    {
        return m_NumNonKeyCols;
    }

    /**
     * Returns the number of primary key columns in index key
     * For a clustered primary index returns its number of key columns,
     * for a clustered non-unique index the number of primary index key columns,
     * for a clustered unique index 0 and for a non-clustered index 1.
     */
    public final short getNumPkeyColsInIndexKey() throws dbexcpException 
    {
        // For a clustered non-unique index, the entries carry the primary key columns. A clustered
        // unique index carries none in its key, and a non-clustered index counts 1.
        if (isClustered())
        {
            if (isPrimary()) 
            {
                return (short)getNumberOfKeyColumns();
            }
            else if (isNonUnique())
            {
                defIndex primaryIx =  m_TableDef.getPrimaryIndex();
                return (short)primaryIx.getNumberOfKeyColumns();
            }
            else
            {
                return 0;
            }
        }
        else
        {
            return 1;
        }
    }

    /** returns only valid for global temp tables, -1 otherwise
     */
    public final int getNonKeyColLen(int nonKeyIndex)
    {
        // The array exists only for global temp tables, so every other table gets -1. The index is
        // not range-checked against getNumNonKeyCols.
        if (m_NonKeyColLenAry == null)
            return -1;
        else
            return m_NonKeyColLenAry[nonKeyIndex];
    }

    /**
     * Returns the number of leaf pages in the index.
     */
    public final int getNumberOfLeafPages() {
        return m_NumberOfLeafPages;
    }

    /**
     * Returns the index id
     */
    public final int getIndexId() {
        return m_CatalogDef.getIndexId();
    }

    /**
     * Returns the page number
     */
    public int getPageId() {
        return m_CatalogDef.getFirstPage();
    }

    /**
     * Returns true on exact match
     */
    public boolean equals(defIndex i) {
        // Two indexes are the same when they share a first page. This overloads equals rather than
        // overriding equals(Object).
        return (i.getPageId() == getPageId());
    }

    public int getSelectivityFactor(int elementNum) {
        return m_SFArray[elementNum];
    }

    public int getSQLDataTypeForElement(int elementNum) {
        return m_typeArray[elementNum];
    }

    public Locale getLocale() {
        return m_locale;
    }

    public Collator getCollator() {
        Collator c = null;

        // With no locale there is no collator, and callers get null.
        if (m_locale != null) {
            c = Collator.getInstance(m_locale);
        }

        return c;
    }

    public boolean isColMatches(int[] indices) {
        boolean match = true;

        // The columns must match the key exactly, in order and in length.
        if (indices.length != getNumberOfKeyColumns()) {
            return false;
        }

        for (int i = 0; match && i < getNumberOfKeyColumns(); i++) {
            if (indices[i] != getKeyColumnId(i)) {
                return false;
            }
        }

        return match;
    }

    public boolean isIndexAffected(collxnVector v) 
        throws dbexcpException
    {
        //primary index is always affected 
        if (isClustered() && isPrimary())
            return true;

        boolean match = false;
        collxnIEnumerator e = v.elements();
        // The loop stops at the first column that touches the index. An empty vector means the
        // index is not affected.
        while (!match && e.hasMoreElements()) 
        {
            // The elements of v must be Integer column ids.
            int colId = ((Integer) e.nextElement()).intValue();
            match = isIndexKeyColumn(colId);
            // if not a match, is this a clustered unique index ? If so, we must do additional
            // check - check if the colId matches one of the pkey columns in the index ( which in
            // this case is the table anyway)
            if (!match && isClustered() && isUnique())
                match = m_TableDef.getPrimaryIndex().isIndexKeyColumn(colId);
        }

        return match;
    }

    /**
     * This method checks if the specified column is present in the index's column list.
     */
    public boolean isIndexKeyColumn(int colId) {
        boolean equal = false;

        for (int i = 0; !equal && i < getNumberOfKeyColumns(); i++) {
            equal = (colId == getKeyColumnId(i));
        }

        return equal;
    }

    /** this method checks if a column is a part of the index: this may be either in the index key
     *  or for implicitly-included columns in the index.
     */
    public boolean isIndexColumn(int colId) throws dbexcpException
    {
        // if primary index on clustered table, then all columns are present in index
        if (isClustered() && isPrimary())
            return true;

        // A clustered unique index also carries the primary key columns, so those count as index
        // columns too.
        if (isIndexKeyColumn(colId))
            return true;
        // now are we looking at an index that requires as to consider columns not in index's
        // indexkey to be considered within it ?
        else if (isClustered() && isUnique())
        {
            // check in the primary index of the table
            if (m_TableDef.getPrimaryIndex().isIndexKeyColumn(colId))
                return true;
            else
                return false;
        }
        else
            return false;
    }

    public String toString() {
        String output = "Index Name: " + m_CatalogDef.getIndexName()
            + " Depth: " + m_Depth
            + " # leaf pages: " + m_NumberOfLeafPages
            + " Locale: " + m_locale
            + " Columns follow... \n";


        // add column info
        for (int i = 0; i < getNumberOfKeyColumns(); i++) {
            output += " ColID: " + getKeyColumnId(i) + " SF: " + getSelectivityFactor(i);
        }

        output += "\n";

        // add datatype info
        for (int i = 0; i < getNumberOfKeyColumns(); i++) {
            output += " ColID: " + getKeyColumnId(i)
                + " Datatype: " + getSQLDataTypeForElement(i);
        }

        output += "\n";

        return output;
    }

    /**
     * Loads index statistics
     */
    public void getIndexStatistics() 
        throws dbexcpException
    {
        // Initialize
        btreeControlPage ctlPage = 
            btreeStatic.getControlPage(m_CatalogDef.getFirstPage());

        // Get metadata from control page
        m_Depth = ctlPage.getIndexLevel();

        m_NumberOfLeafPages = ctlPage.getLeafPages();

        m_SFArray = ctlPage.getSFList();

        m_typeArray = ctlPage.getTypeList();

        // A length mismatch is only printed and does not stop loading, so the two arrays may
        // differ in length.
        if (m_SFArray.length != m_typeArray.length) {
            System.out.println("ERROR: Type array length mismatch...");
        }

        m_locale = ctlPage.getLocale();

        // the table statistics are taken from the primary index
        if (isClustered() && isPrimary())
        {
            // update the number of pages and rows in the table def.
            m_TableDef.setNumberOfPages(ctlPage.getPages());
            // The selectivity factor of the last key element is used as the table row count. This
            // needs at least one key column.
            m_TableDef.setNumberOfRows(m_SFArray[m_KeyColumnList.size() - 1]);
        }

        // Cleanup
        ctlPage.releasePage();

    }

}
