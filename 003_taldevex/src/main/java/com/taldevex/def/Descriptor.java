package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.parse.parseToken;

/**
 * A resolved routine: qualified name, return type, catalog ids, input columns, parameters,
 * statement rows and dependencies.
 */
public class Descriptor {

    /**
     * Name and return type each hold a name token as the table name and a qualifier as the
     * correlation name.
     */
    private TableRefBase    name;
    private int             schemaId;
    private int             catalogId;
    private int             sourceId;
    private collxnVector inputs;
    private int             dataType;
    private TableRefBase    returnType;
    private boolean         nullable;
    private int             ordinal;
    private parseToken      specificName;
    /**
     * Not set in the constructor, so it is 0 until setMaxLength is called.
     */
    private int             maxLength;
    private collxnVector parameters;
    private collxnVector statements;
    private collxnVector dependencies;
    private boolean         specific = false;

    /**
     * Ids and codes start at -1 to mean "not set". Every collection starts empty and non-null, so
     * the enumerator getters always work.
     */
    public Descriptor() {

        name         = new TableRefBase();
        schemaId     = -1;
        catalogId    = -1;
        sourceId     = -1;
        inputs       = new collxnVector();
        dataType     = -1;
        returnType   = new TableRefBase();
        nullable     = false;
        ordinal      = -1;
        specificName = new parseToken();
        parameters   = new collxnVector();
        statements   = new collxnVector();
        dependencies = new collxnVector();

    }

    /**
     * getStatementElements 
     *
     * @return collxnIEnumerator
     */

    public collxnIEnumerator getStatementElements() {
    
        return statements.elements();
    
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
     * getSpecificName 
     *
     * @return parseToken
     */

    public parseToken getSpecificName() {
    
        return specificName;
    
    }

    /**
     * getDataType 
     *
     * @return int
     */

    public int getDataType() {
    
        return dataType;
    
    }

    /**
     * isNullable 
     *
     * @return boolean
     */

    public boolean isNullable() {
    
        return nullable;
    
    }

    /**
     * getInputs 
     *
     * @return collxnVector
     */

    public collxnVector getInputs() {
    
        // Returns the live vector; changes made through it change this descriptor's inputs.
        return inputs;
    
    }

    /**
     * getInputElements 
     *
     * @return collxnIEnumerator
     */

    public collxnIEnumerator getInputElements() {
    
        return inputs.elements();
    
    }

    /**
     * getInputCount 
     *
     * @return int
     */

    public int getInputCount() {
    
        return inputs.size();
    
    }

    /**
     * getMaxLength 
     *
     * @return int
     */

    public int getMaxLength() {
    
        return maxLength;
    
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
     * getDependencies 
     *
     * @return collxnVector
     */

    public collxnVector getDependencies() {
    
        // Live vector; addDependency appends to the same list a caller may be iterating.
        return dependencies;
    
    }

    /**
     * getCatalogId 
     *
     * @return int
     */

    public int getCatalogId() {
    
        return catalogId;
    
    }

    /**
     * getSchemaId 
     *
     * @return int
     */

    public int getSchemaId() {
    
        return schemaId;
    
    }

    /**
     * getNameToken 
     *
     * @return parseToken
     */

    public parseToken getNameToken() {
    
        // The table-name part of the name; getNameQualifier returns the correlation-name part.
        return name.getTableName();
    
    }

    /**
     * getNameQualifier 
     *
     * @return parseToken
     */

    public parseToken getNameQualifier() {
    
        return name.getCorrelationName();
    
    }

    /**
     * getSourceId 
     *
     * @return int
     */

    public int getSourceId() {
    
        return sourceId;
    
    }

    /**
     * isSpecific 
     *
     * @return boolean
     */

    public boolean isSpecific() {
    
        return specific;
    
    }

    /**
     * getReturnTypeToken 
     *
     * @return parseToken
     */

    public parseToken getReturnTypeToken() {
    
        return returnType.getTableName();
    
    }

    /**
     * getReturnTypeQualifier 
     *
     * @return parseToken
     */

    public parseToken getReturnTypeQualifier() {
    
        return returnType.getCorrelationName();
    
    }

    /**
     * addStatement 
     *
     * @param line the line
     */

    public void addStatement(ColumnSpec line) {
    
        statements.addElement(line);
    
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
     * setSpecificName 
     *
     * @param specificName the specificName
     */

    public void setSpecificName(parseToken specificName) {
    
        this.specificName = specificName;
    
    }

    /**
     * setDataType 
     *
     * @param dataType the dataType
     */

    public void setDataType(int dataType) {
    
        this.dataType = dataType;
    
    }

    /**
     * setNullable 
     *
     * @param nullable the nullable
     */

    public void setNullable(boolean nullable) {
    
        this.nullable = nullable;
    
    }

    /**
     * addInput 
     *
     * @param input the input
     */

    public void addInput(ColumnSpec input) {
    
        inputs.addElement(input);
    
    }

    /**
     * setMaxLength 
     *
     * @param maxLength the maxLength
     */

    public void setMaxLength(int maxLength) {
    
        this.maxLength = maxLength;
    
    }

    /**
     * addParameter 
     *
     * @param descriptor the descriptor
     */

    public void addParameter(ColumnSpec descriptor) {
    
        parameters.addElement(descriptor);
    
    }

    /**
     * addDependency 
     *
     * @param dependency the dependency
     */

    public void addDependency(ExpressionHolder dependency) {
    
        dependencies.addElement(dependency);
    
    }

    /**
     * setCatalogId 
     *
     * @param catalogId the catalogId
     */

    public void setCatalogId(int catalogId) {
    
        this.catalogId = catalogId;
    
    }

    /**
     * setSpecific 
     *
     * @param specific the specific
     */

    public void setSpecific(boolean specific) {
    
        this.specific = specific;
    
    }

    /**
     * setSchemaId 
     *
     * @param schemaId the schemaId
     */

    public void setSchemaId(int schemaId) {
    
        this.schemaId = schemaId;
    
    }

    /**
     * setName 
     *
     * @param name the name
     */

    public void setName(TableRefBase name) {
    
        // The same TableRefBase then serves as both name and return type until setReturnType
        // replaces it. A later setName overwrites any return type set earlier.
        this.name = name;
    
        setReturnType(name);
    
    }

    /**
     * setSourceId 
     *
     * @param sourceId the sourceId
     */

    public void setSourceId(int sourceId) {
    
        this.sourceId = sourceId;
    
    }

    /**
     * setReturnType 
     *
     * @param returnType the returnType
     */

    public void setReturnType(TableRefBase returnType) {
    
        // Stores the object without copying; changing its tokens later changes this descriptor.
        this.returnType = returnType;
    
    }

}
