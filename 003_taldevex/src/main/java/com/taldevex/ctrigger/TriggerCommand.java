/*
 * Turns a parsed CREATE TRIGGER into catalog records when the command executes. The parser and the
 * prepare steps fill the QueryBlock returned by getDefinition in place, reusing its generic fields
 * for trigger data: start key for the trigger name, end key for the table, catalog name for the
 * event, table name for the timing, kind for the granularity and outputs for the action
 * statements. execute then stores one ColumnDefinition for the trigger, a ColumnMeta for each
 * listed column, an ObjectName for each action statement and a SysIntPairRecord for each item
 * attached to those statements.
 */
package com.taldevex.ctrigger;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ExpressionHolder;
import com.taldevex.def.QueryBlock;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.exp.QueryExpression;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.ColumnDefinition;
import com.taldevex.syscat.ColumnMeta;
import com.taldevex.syscat.ObjectName;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysIndexDef;
import com.taldevex.syscat.SysIntPairRecord;
import com.taldevex.syscat.SyscatPageAccess;

/**
 * TriggerCommand
 */
public class TriggerCommand extends TransactionalCommand {

    // Internal storage for the syntax statement tree.
    private QueryBlock definition = new QueryBlock();
    //---------------------------------------
    // Constructors
    //---------------------------------------

    public TriggerCommand() throws dbexcpException {
        super();
        
    }
    
    //---------------------------------------
    // Methods from TransactionalCommand
    //---------------------------------------

    public void execute() throws dbexcpException {

        //extract needed arguments needed from definition

        String alias = "";
        String schemaName = "";

        if (definition.getKind().equalsIgnoreCase("R")) { //if FOR EACH ROW
            definition.getAlias();
            definition.getSchemaName();
        }else { //for each statement
            definition.getCorrelation();
            definition.getComment();
        }

        String name = definition.getStartKeyHigh().getStringValue();
        // The high part of the trigger name key selects the schema id, and the low part read below
        // is the displayed name; the table key is split the same way to find the parent object and
        // its schema.
        int schemaId = PasswordHasher.findSchemaId(name);
        int objId = SyscatPageAccess.nextObjectId();
        int parentObjId = PasswordHasher.findObjectId(definition.getEndKeyHigh().getStringValue(),definition.getEndKeyLow().getStringValue());
        int parentSchemaId = PasswordHasher.findSchemaId(definition.getEndKeyHigh().getStringValue()); // schema of the table
        String showName = definition.getStartKeyLow().getStringValue(); //name being shown 
        String eventType = definition.getCatalogName();    //D (delete), I (insert) or U (update)
        String timing = definition.getTableName();     //B (before) or A (after)
        String granularity = definition.getKind(); // R (row) or S (statement)

        byte setNewRowPrivileges;
        byte setOldRowPrivileges;
        
        // Both flags become 1 or 0; the parser sets isOrdered true for UPDATE without an OF column
        // list and false when a list was given.
        setOldRowPrivileges = (definition.isOrdered()) ? (byte)1 : (byte)0;
        setNewRowPrivileges = (definition.isUnique()) ? (byte)1 : (byte)0;

        // These come from REFERENCING: alias is the old row name, schema name the new row,
        // correlation the old table and comment the new table.
        alias = definition.getAlias();
        schemaName = definition.getSchemaName();
        String correlation = definition.getCorrelation();
        String comment = definition.getComment();
        
        // Create the trigger METADATA
        DateTimeValue dt = new DateTimeValue();

        ColumnDefinition triggerColumnDef = new ColumnDefinition(parentObjId,objId,objId,parentSchemaId,schemaId,showName,eventType,timing,granularity,setOldRowPrivileges,setNewRowPrivileges,alias,schemaName,correlation,comment,DateTimeValue.currentTimestamp(),definition.getSourceText());

        // validate metadata for new TRIGGER 
        if (!triggerColumnDef.isValid()) {
            Object[] args = {showName, definition.getEndKeyHigh().getStringValue() + "." + definition.getEndKeyLow().getStringValue()};
            // The error names the trigger and its qualified table, e.g. trigger T on table S.EMP
            // gives arguments T and S.EMP.
            throw new dbexcpException(15027,args);
        }

        //add each column to colummeta page
        for (collxnIEnumerator list = definition.getColumns().elements(); list.hasMoreElements();) {
            // Each UPDATE OF column is linked to the trigger by the parent table id, the trigger
            // id and that column's id looked up by name in the table.
            SysIndexDef column = (SysIndexDef)list.nextElement();
            ColumnMeta colMeta = new ColumnMeta(triggerColumnDef.getTableId(),objId,PasswordHasher.findColumnId(triggerColumnDef.getTableId(), column.getName()));
            colMeta.store();
        }
                

        // Store each trigger statement
        int i = 0;
        // The counter advances in the loop header, so statements get positions 0, 1, 2 in body
        // order; a three-statement compound body yields three ObjectName rows of type T.
        for (collxnIEnumerator list = definition.getOutputs().elements(); list.hasMoreElements();i++) {

            ExpressionHolder expr = (ExpressionHolder)list.nextElement();
            ObjectName objectName = new ObjectName(objId,i,expr.getKind(),"T",expr.getName());
            objectName.store();
        }
        
        // A second pass over the same statements pairs, for each item added during prepare, the
        // catalog id reached through its method reference with the trigger id.
        for (collxnIEnumerator list = definition.getOutputs().elements(); list.hasMoreElements();) {
            collxnIEnumerator items = ((ExpressionHolder)list.nextElement()).getItems().elements();
            while (items.hasMoreElements()) {
                QueryExpression expr = (QueryExpression)items.nextElement();
                SysIntPairRecord pair = new SysIntPairRecord(expr.getMethodRef().getInputCount().getCatalogId(),objId);            
                pair.store();
            }
        }
            
        
    }
    
    

    public int getCommandId() {
        return 14;
    }
    

    //-----------------------------------
    // Methods
    //-----------------------------------
    
    public QueryBlock getDefinition() {
        // The instance itself is returned, which is how the parser and the prepare steps fill it
        // in place before execute reads it.
        return (definition);
    }

    /**
     * Each name is prefixed with a space, so names A and B give " A B" and an empty vector gives
     * an empty string.
     */
    private String joinColumnNames(collxnVector Names) throws dbexcpException {

        String result = new String();
        
        for (collxnIEnumerator list = Names.elements(); list.hasMoreElements();) {
            ExpressionHolder name = (ExpressionHolder)list.nextElement();
            result = result + " " + name.getName();
        }
        
        return result;
    }
    
    private sessionManager currentSessionManager() {
        return sessionManager.getSessionManager();
    }

}
