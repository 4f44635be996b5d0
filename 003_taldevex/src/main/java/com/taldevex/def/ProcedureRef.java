package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * <P>The Reference class
 *
 */

public class ProcedureRef {

    /**
     * Starts empty. setEntries swaps in a new vector holding the same elements, so later changes
     * to the caller's vector are not seen here.
     */
    private collxnVector entries = new collxnVector();
    private String       schemaName;
    private String       objectName = new String();
    private String       alias;
    private int          paramMode;
    private collxnVector parameters;

    /**
     * Constructor
     *
     */

    public ProcedureRef() {
        // Alias must stay non-null, because RoutineResolver calls equals on it. Only a null schema
        // name makes the resolver use the session search path; the empty default is searched as a
        // single schema.
        schemaName = new String("");
        alias      = new String("");
        // Compared with each candidate's table id during resolution. The value 166 passes every
        // candidate.
        paramMode  = -1;
        parameters = new collxnVector();
    }

    /**
     * getParameterCount 
     *
     * @return int
     */

    public int getParameterCount() {
    
        return parameters.size();
    
    }

    /**
     * getParameterElements 
     *
     * @return collxnIEnumerator
     */

    public collxnIEnumerator getParameterElements() {
    
        return parameters.elements();
    
    }

    /**
     * getObjectName 
     *
     * @return String
     */

    public String getObjectName() {
    
        return objectName;
    
    }

    /**
     * get the schema of the search
     *
     * @return String
     */

    public String getSchemaName() {
    
        return schemaName;
    
    }

    /**
     * get the alias of the object
     *
     * @return String
     */

    public String getAlias() {
    
        return alias;
    
    }

    /**
     * get the mode of the search
     *
     * @return int
     */

    public int getParamMode() {
    
        return paramMode;
    
    }

    /**
     * getEntryElements 
     *
     * @return collxnIEnumerator
     */

    public collxnIEnumerator getEntryElements() throws dbexcpException {
    
        return entries.elements();
    
    }

    /**
     * setParameters 
     *
     * @param parameters the parameters
     */

    public void setParameters(collxnVector parameters) throws dbexcpException {
    
        // Keeps the caller's vector itself, not a copy, so the caller's later changes show up in
        // getParameterCount and getParameterElements.
        this.parameters = parameters;
    
    }

    /**
     * setObjectName 
     *
     * @param objectName the objectName
     */

    public void setObjectName(String objectName) {
    
        this.objectName = objectName;
    
    }

    /**
     * setSchemaName 
     *
     * @param schemaName the schemaName
     */

    public void setSchemaName(String schemaName) {
    
        this.schemaName = schemaName;
    
    }

    /**
     * setAlias 
     *
     * @param alias the alias
     */

    public void setAlias(String alias) {
    
        this.alias = alias;
    
    }

    /**
     * setParamMode 
     *
     * @param paramMode the paramMode
     */

    public void setParamMode(int paramMode) {
    
        this.paramMode = paramMode;
    
    }

    /**
     * setEntries 
     *
     * @param entries the entries
     */

    public void setEntries(collxnVector entries) throws dbexcpException {
    
        // Replaced rather than appended to, so each call discards the previous entries. An empty
        // argument leaves no entries.
        this.entries = new collxnVector();
    
        collxnIEnumerator enumeration = entries.elements();
    
        while (enumeration.hasMoreElements()) {
    
            this.entries.addElement(enumeration.nextElement());
    
        }
    
    }

    /**
     * setEntriesFrom 
     *
     * @param enumeration the enumeration
     */

    public void setEntriesFrom(collxnIEnumerator enumeration) throws dbexcpException {
    
        // Drains the enumeration into a scratch vector. setEntries then copies it again, so the
        // scratch vector is never kept.
        collxnVector vector = new collxnVector();
    
        while (enumeration.hasMoreElements()) {
    
            vector.addElement(enumeration.nextElement());
    
        }
    
        setEntries(vector);
    
    }

}
