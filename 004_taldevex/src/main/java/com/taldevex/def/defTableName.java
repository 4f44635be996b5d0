package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
* This class provides a Def Table Name: a schema object name
* with an optional Correlation Name.
*/
public class defTableName extends defSchemaObjectName {

    /**
     * Null unless setCorName is called; the string form then shows "null".
     */
    private parseToken    m_CorName;

    public defTableName(){
    }
    public defTableName(parseToken pTableName) {
        super(pTableName);
    }

    public parseToken getCorName() {
        return m_CorName;
    }
    public parseToken getTableName() {
        return this.getObjectName();
    }
    public void setTableName(parseToken pTableName){
        this.setObjectName(pTableName);
    }
    public void setCorName(parseToken pCorName){
        m_CorName = pCorName;
    }
    /**
    * Returns the string value of the table with decorations.
    */
    public String toString(){
        // Relies on parseToken.toString for both the name and the correlation name.
        return "Table: "+this.getTableName()+" Correlation Name: "+m_CorName;
    }
}
