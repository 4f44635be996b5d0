/*
 * Collects the pieces of one query block: naming strings, start and end key token pairs, a column
 * list, output values, a flattened predicate list and a ResolutionScope. Every string and vector
 * field starts non-null, so the getters return non-null values until a setter passes null in.
 * Predicates go in through addPredicate, which splits AndNode trees into separate conjuncts the
 * same way CheckConstraint.addExpression does. Outputs go in one at a time through addOutput.
 */
package com.taldevex.def;

import com.taldevex.bexp.AndNode;
import com.taldevex.bexp.ConditionNode;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;

public class QueryBlock {

    /**
     * Holds two tokens: getStartKeyLow reads its table name and getStartKeyHigh its correlation
     * name. setStartKey replaces both tokens at once.
     */
    private TableRefBase    startKey     = new TableRefBase();
    /**
     * Stays -1 until setCursorId assigns a value.
     */
    private int             cursorId     = -1;
    /**
     * Uses the same two-token layout as startKey and is read by getEndKeyLow and getEndKeyHigh.
     */
    private TableRefBase    endKey       = new TableRefBase();
    private String          catalogName  = new String();
    private String          tableName    = new String();
    /**
     * Defaults to "S"; setKind stores any string it is given.
     */
    private String          kind         = new String("S");
    /**
     * ordered and unique both default to true, so a block built without setters reports itself
     * ordered and unique.
     */
    private boolean         ordered      = true;
    private collxnVector columns      = new collxnVector();
    private boolean         unique       = true;
    private String          alias        = new String("");
    /**
     * alias, schemaName, correlation and comment start as empty strings. catalogName, tableName
     * and sourceText start as new empty String objects, so all of them read as empty.
     */
    private String          schemaName   = new String("");
    private String          correlation  = new String("");
    private String          comment      = new String("");
    /**
     * Changed here only through addPredicate, which leaves no AndNode elements. getPredicates
     * returns this same vector, so additions made through it skip the splitting.
     */
    private collxnVector predicates   = new collxnVector();
    private String          sourceText   = new String();
    /**
     * Grows through addOutput and is handed back as the same vector by getOutputs.
     */
    private collxnVector outputs      = new collxnVector();
    /**
     * Null until setListener; getListenerScope returns it unchanged.
     */
    private ResolutionScope listener;

    /**
     * getColumns 
     *
     * @return collxnVector
     */

    public collxnVector getColumns() {
    
        return columns;
    
    }

    /**
     * getCatalogName 
     *
     * @return String
     */

    public String getCatalogName() {
    
        return catalogName;
    
    }

    /**
     * getKind 
     *
     * @return String
     */

    public String getKind() {
    
        return kind;
    
    }

    /**
     * getSchemaName 
     *
     * @return String
     */

    public String getSchemaName() {
    
        return schemaName;
    
    }

    /**
     * getAlias 
     *
     * @return String
     */

    public String getAlias() {
    
        return alias;
    
    }

    /**
     * getComment 
     *
     * @return String
     */

    public String getComment() {
    
        return comment;

    }

    /**
     * getCorrelation 
     *
     * @return String
     */

    public String getCorrelation() {
    
        return correlation;
    
    }

    /**
     * getPredicates 
     *
     * @return collxnVector
     */

    public collxnVector getPredicates() throws dbexcpException {
    
        return predicates;
    
    }

    /**
     * getSourceText 
     *
     * @return String
     */

    public String getSourceText() {
    
        return sourceText;
    
    }

    /**
     * getEndKeyLow 
     *
     * @return parseToken
     */

    public parseToken getEndKeyLow() {
    
        return endKey.getTableName();
    
    }

    /**
     * getEndKeyHigh 
     *
     * @return parseToken
     */

    public parseToken getEndKeyHigh() {
    
        return endKey.getCorrelationName();
    
    }

    /**
     * getTableName 
     *
     * @return String
     */

    public String getTableName() {
    
        return tableName;
    
    }

    /**
     * getOutputs 
     *
     * @return collxnVector
     */

    public collxnVector getOutputs() throws dbexcpException {
    
        return outputs;
    
    }

    /**
     * getCursorId 
     *
     * @return int
     */

    public int getCursorId() {
    
        return cursorId;
    
    }

    /**
     * getStartKeyLow 
     *
     * @return parseToken
     */

    public parseToken getStartKeyLow() {
    
        return startKey.getTableName();
    
    }

    /**
     * getStartKeyHigh 
     *
     * @return parseToken
     */

    public parseToken getStartKeyHigh() {
    
        return startKey.getCorrelationName();
    
    }

    /**
     * isUnique 
     *
     * @return boolean
     */

    public boolean isUnique() {
    
        return unique;
    
    }

    /**
     * isOrdered 
     *
     * @return boolean
     */

    public boolean isOrdered() {
    
        return ordered;
    
    }

    /**
     * setColumns 
     *
     * @param columns the columns
     */

    public void setColumns(collxnVector columns) {
    
        // Replaces the column list with the caller's vector rather than copying it.
        this.columns = columns;
    
    }

    /**
     * setCatalogName 
     *
     * @param catalogName the catalogName
     */

    public void setCatalogName(String catalogName) {
    
        this.catalogName = catalogName;
    
    }

    /**
     * setKind 
     *
     * @param kind the kind
     */

    public void setKind(String kind) {
    
        this.kind = kind;
    
    }

    /**
     * setUnique 
     *
     * @param unique the unique
     */

    public void setUnique(boolean unique) {
    
        this.unique = unique;
    
    }

    /**
     * setOrdered 
     *
     * @param ordered the ordered
     */

    public void setOrdered(boolean ordered) {
    
        this.ordered = ordered;
    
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
     * setComment 
     *
     * @param comment the comment
     */

    public void setComment(String comment) {
    
        this.comment = comment;
    
    }

    /**
     * setCorrelation 
     *
     * @param correlation the correlation
     */

    public void setCorrelation(String correlation) {
    
        this.correlation = correlation;
    
    }

    /**
     * setSourceText 
     *
     * @param sourceText the sourceText
     */

    public void setSourceText(String sourceText) {
    
        this.sourceText = sourceText;
    
    }

    /**
     * setEndKey 
     *
     * @param endKey the endKey
     */

    public void setEndKey(TableRefBase endKey) {
    
        this.endKey = endKey;
    
    }

    /**
     * setTableName 
     *
     * @param tableName the tableName
     */

    public void setTableName(String tableName) {
    
        this.tableName = tableName;
    
    }

    /**
     * addOutput 
     *
     * @param value the value
     */

    public void addOutput(Object value) {
    
        // Accepts any object; nothing here checks its type.
        outputs.addElement(value);
    
    }

    /**
     * setCursorId 
     *
     * @param cursorId the cursorId
     */

    public void setCursorId(int cursorId) {
    
        this.cursorId = cursorId;
    
    }

    /**
     * setStartKey 
     *
     * @param startKey the startKey
     */

    public void setStartKey(TableRefBase startKey) {
    
        this.startKey = startKey;
    
    }

    /**
     * addPredicate 
     *
     * @param node the node
     */

    public void addPredicate(ConditionNode node) throws dbexcpException {
    
        // The node is appended before splitting, so even a single AndNode argument ends up as its
        // operands.
        predicates.addElement(node);

        boolean more = false;

        // Each pass removes one AndNode and appends both of its operands at the end. For example,
        // with [p] and adding (q AND r) AND s, the list becomes [p, q AND r, s], then [p, s, q,
        // r], and a pass that finds no AndNode ends the loop.
        do {
        
            more = false;
        
            collxnIEnumerator enumeration = predicates.elements();

            while (enumeration.hasMoreElements()) {

                Object argument = enumeration.nextElement();
            
                if (!(argument instanceof AndNode)) { continue; }
        
                more = true;

                predicates.addElement(((AndNode)argument).getOperand(0));
                predicates.addElement(((AndNode)argument).getOperand(1));
            
                predicates.removeElement(argument);
            
                // Leaving the scan right after the vector changes means the next pass starts from
                // a new enumerator over the current contents.
                break;
            
            }            
        }
        while (more);
    }

    /**
     * setListener 
     *
     * @param listener the listener
     */

    public void setListener(ResolutionScope listener) {
    
        this.listener = listener;
    
    }

    /**
     * getListenerScope 
     *
     * @return ResolutionScope
     */

    public ResolutionScope getListenerScope() {
    
        return listener;
    
    }

}
