/*
 * Base state shared by constraint kinds: identifiers, a name token, an optional column list, and
 * flag and ordering values, with each subclass supplying getKind. The column list stays null until
 * addColumn or setColumns. Until then the column getters answer with the shared null vector, the
 * shared null enumerator or a count of 0 instead of null. load fills the identity, name and flags
 * from a SysColumnEntry row.
 */
package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.syscat.SysColumnEntry;

public abstract class ConstraintSpec {

    private int            objectId;   // object identifier
    private int            ownerId;    // owner identifier
    private parseToken     nameToken;
    /**
     * Null until the first addColumn or setColumns call. getColumnNames expects every element to
     * be a QualifiedName and casts each one.
     */
    private collxnVector columns;
    private boolean        deferrable = false;
    private boolean        enforced   = false;
    private int            ordinal;
    /**
     * Starts at 0 and is read and written only through the final getState and setState.
     */
    private int            state = 0;

    /**
     * getColumns 
     *
     * @return collxnVector
     */

    public collxnVector getColumns() {
    
        // Returns the shared collxnVector.m_nullVector instead of null, so callers need no null
        // check. New columns must go through addColumn, which creates this constraint's own list.
        if (columns == null) { return collxnVector.m_nullVector; }
    
        return columns;
    
    }

    /**
     * getColumnNames 
     *
     * @return collxnIEnumerator
     */

    public collxnIEnumerator getColumnNames() throws dbexcpException {
    
        if (columns == null) { return collxnVector.m_nullEnum; }
    
        // Builds a fresh vector of plain strings taken from each QualifiedName's name token, so
        // callers get names rather than the stored references.
        collxnVector vector = new collxnVector();
        collxnIEnumerator enumeration = columns.elements();
    
        while (enumeration.hasMoreElements()) {
    
            QualifiedName reference = (QualifiedName)enumeration.nextElement();
    
            vector.addElement(

                reference.getName().getStringValue());
    
        }
    
        return vector.elements();
    
    }

    /**
     * getColumnCount 
     *
     * @return int
     */

    public int getColumnCount() {
    
        if (columns == null) { return 0; }
    
        return columns.size();
    
    }

    /**
     * getNameToken 
     *
     * @return parseToken
     */

    public parseToken getNameToken() {
    
        return nameToken;
    
    }

    /**
     * isDeferrable 
     *
     * @return boolean
     */

    public boolean isDeferrable() {
    
        return deferrable;
    
    }

    /**
     * isEnforced 
     *
     * @return boolean
     */

    public boolean isEnforced() {
    
        return enforced;
    
    }

    /**
     * getOrdinal 
     *
     * @return int
     */

    public int getOrdinal() {
    
        return ordinal;
    
    }

    /**
     * getState 
     *
     * @return int
     */

    public final int getState() {
    
        return state;
    
    }

    /**
     * addColumn 
     *
     * @param column the column
     */

    public void addColumn(QualifiedName column) {
    
        if (columns == null) { columns = new collxnVector(); }
    
        columns.addElement(column);
    
    }

    /**
     * setColumns 
     *
     * @param columns the columns
     */

    public void setColumns(collxnVector columns) throws dbexcpException {
    
        // Keeps the caller's vector as is. Passing null returns the constraint to the no-columns
        // state that the getters handle.
        this.columns = columns;
    
    }

    /**
     * setNameToken 
     *
     * @param token the token
     */

    public void setNameToken(parseToken token) {
    
        this.nameToken = token;
    
    }

    /**
     * setDeferrable 
     *
     * @param deferrable the deferrable
     */

    public void setDeferrable(boolean deferrable) {
    
        this.deferrable = deferrable;
    
    }

    /**
     * setEnforced 
     *
     * @param enforced the enforced
     */

    public void setEnforced(boolean enforced) {
    
        this.enforced = enforced;
    
    }

    /**
     * setOrdinal 
     *
     * @param ordinal the ordinal
     */

    public void setOrdinal(int ordinal) {
    
        this.ordinal = ordinal;
    
    }

    /**
     * setState 
     *
     * @param state the state
     */

    public final void setState(int state) {
    
        this.state = state;
    
    }

    /**
     * getKind 
     *
     * @return int
     */

    abstract public int getKind();

    /**
     * isKeyType 
     *
     * @return boolean
     */

    public final boolean isKeyType() {
    
        // True only for kinds 1, 2 and 3, so ForeignKeyConstraint (3) counts and CheckConstraint
        // (5) does not.
        return (getKind() == 2 ||
                getKind() == 3 ||
                getKind() == 1);
    
    }

    /**
     * setOwnerId 
     *
     * @param id the id
     */

    public void setOwnerId(int id) {
    
        this.ownerId = id;
    
    }

    /**
     * getOwnerId 
     *
     * @return int
     */

    public int getOwnerId() {
    
        return ownerId;
    
    }

    /**
     * getObjectId 
     *
     * @return int
     */

    public int getObjectId() {
    
        return objectId;
    
    }

    /**
     * load 
     *
     * @param table the table
     */

    public void load(SysColumnEntry table) {
    
        // Copies catalog row fields by position: table id becomes objectId, ordinal becomes
        // ownerId, and the column name becomes the name token. A nullable or auto-increment value
        // of exactly 1 sets deferrable or enforced, and any other value sets it false. Columns,
        // ordinal and state are left as they were.
        this.objectId = table.getTableId();
        this.ownerId = table.getOrdinal();
        this.nameToken = new parseToken(table.getColumnName());
        this.deferrable = table.getNullable()==1;
        this.enforced = table.getAutoIncrement()==1;
    
    }

}
