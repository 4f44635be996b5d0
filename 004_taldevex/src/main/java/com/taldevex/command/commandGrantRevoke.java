package com.taldevex.command;

import com.taldevex.collxn.collxnVector;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;

/**
 * Base of the GRANT and REVOKE commands: what parseGrantRevoke reads for either of them, the
 * privileges (or ALL PRIVILEGES), the kind and name of the object, its table reference, and per
 * privilege the columns (or routines) it is limited to.
 */
public abstract class commandGrantRevoke
    extends commandDDL
{
    private int m_PrivObjectType;
    private defSchemaObjectName m_PrivObjectName;
    private refTable m_RefTable;
    private boolean m_AllPrivileges = false;
    private collxnVector m_PrivilegesList = new collxnVector();
    private collxnVector m_PrivColumns = new collxnVector();

    /**
     * The object kind is the parse type of its keyword (PARSE_TYPE_TABLE; for a routine
     * PARSE_TYPE_FUNCTION, PARSE_TYPE_PROCEDURE or PARSE_TYPE_ROUTINE; ...).
     */
    public void setPrivObjectType(int type)
    {
        m_PrivObjectType = type;
    }

    public int getPrivObjectType()
    {
        return m_PrivObjectType;
    }

    public void setPrivObjectName(defSchemaObjectName name)
    {
        m_PrivObjectName = name;
    }

    public void setRefTable(refTable table)
    {
        m_RefTable = table;
    }

    public void setAllPrivileges(boolean all)
    {
        m_AllPrivileges = all;
    }

    public boolean getAllPrivileges()
    {
        return m_AllPrivileges;
    }

    public void addPrivilegeType(parseToken privilege)
    {
        m_PrivilegesList.addElement(privilege);
    }

    public collxnVector getPrivilegesList()
    {
        return m_PrivilegesList;
    }

    /**
     * Adds the column (or routine) list of the next privilege; an empty list means all columns.
     */
    public void addPrivColumns(collxnVector columns)
    {
        m_PrivColumns.addElement(columns);
    }
}
