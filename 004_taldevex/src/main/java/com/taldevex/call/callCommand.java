/*
 * Represents a CALL statement: it holds the routine to invoke, evaluates it on execute, binds row
 * values into the routine's column operands, and describes the routine's parameters as result-set
 * metadata. callParser installs the parsed routine through setRoutine, and callDefiner resolves
 * it. callItemDescriptor then copies the output of buildItemDescriptorList into the descriptor
 * vector through setCallItemDescriptor. describe and getDescribeInfoForIndex only read that
 * vector, so they see entries only after that copy has run.
 */
package com.taldevex.call;

import com.taldevex.api.apiResultMetaData;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defParameter;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expCorrelation;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expRoutine;
import com.taldevex.session.sessionManager;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.table.tableRow;
import com.taldevex.util.utilSQL;

import java.sql.ResultSetMetaData;

public class callCommand extends commandDMLDQL {

	// used to cache the result of buildItemDescriptorList
	private collxnVector m_CallItemDescriptor = null;

	// the routine invoked by this CALL
	private expRoutine m_Routine = null;

	/**
	 * Number of result sets reported for this call; starts at 1 and changes only through
	 * setResultSetCount.
	 */
	private int m_ResultSetCount = 1;

	/**
	 * Starts with an empty routine and descriptor vector so that neither field is null before the
	 * parser calls setRoutine.
	 */
	public callCommand() throws dbexcpException {
		m_Routine = new expRoutine();
		m_CallItemDescriptor = new collxnVector();
	}

	public void execute() throws dbexcpException {
		m_Routine.evaluate();
	}

 	/**
 	 * Always reports that a result set exists, whatever the routine returns.
 	 */
 	public boolean getResultSetExist() { return true;	}

    public void setResultSetCount(int r) 
    { m_ResultSetCount = r; }

    public int getResultSetCount(){ return m_ResultSetCount; }

    public int getCommandId() {	return commandConstants.CALL; }

    public expRoutine getRoutine() { return (m_Routine); }

	public Object[] getTypeCheckArray() { return (new Object[] {m_Routine}); }

    public void releaseResources() {}

    /**
     * Walks the routine's type-check elements. For each column reference it builds a correlation
     * with a data holder that matches the column's SQL type, fills it from the row field at the
     * column's ordinal position, and puts it in place of the original operand.
     */
    public void setArgumentValues(tableRow row, boolean flagParamTypesKnown)
        throws dbexcpException {
        collxnIEnumerator tcelements = m_Routine.getTypeCheckElements();
        // Counts every element, not only columns, so it stays equal to the operand index that
        // replaceOperand uses; for elements [literal, column, column], the correlations replace
        // operands 1 and 2.
        int exp_pos = 0;
        while (tcelements.hasMoreElements()) {
            expInterface exp =(expInterface) tcelements.nextElement();
            if (exp instanceof expColumn) {
                expColumn col = (expColumn)exp;
                expCorrelation corr = new expCorrelation(col);
                dtInterface d = null;
                // Character types and any type not listed fall to dtString; all numeric types
                // share dtNumber, and date and time types share dtDateTime.
                switch (corr.getSQLDataType()) {
                    case sqlDataTypeConstants.SQLCharacter:
                    case sqlDataTypeConstants.SQLVarChar:
                        d = new dtString();
                        break;
                    case sqlDataTypeConstants.SQLNumeric:
                    case sqlDataTypeConstants.SQLDecimal:
                    case sqlDataTypeConstants.SQLInteger:
                    case sqlDataTypeConstants.SQLSmallInt:
                    case sqlDataTypeConstants.SQLFloat:
                    case sqlDataTypeConstants.SQLReal:
                    case sqlDataTypeConstants.SQLDoublePrecision:
                    case sqlDataTypeConstants.SQLBigInt:
                        d = new dtNumber();
                        break;
                    case sqlDataTypeConstants.SQLBoolean:
                        d = new dtBoolean();
                        break;
                    case sqlDataTypeConstants.SQLBlob:
                    case sqlDataTypeConstants.SQLClob:
                        d = new dtLob();
                        break;
                    case sqlDataTypeConstants.SQLDate:
                    case sqlDataTypeConstants.SQLTime:
                    case sqlDataTypeConstants.SQLTimestamp:
                        d = new dtDateTime();
                        break;
                    default:
                        d = new dtString();
                } 

                int id = corr.getColumnOrdinalPosition();
                if (flagParamTypesKnown)
                    d.setBufferRange(row.getFieldValue(id));
                else 
                    d.setBufferRange(row.getFieldValue(id));                                            
                corr.setData(d);
                m_Routine.replaceOperand(exp_pos,corr);
            }        
            exp_pos++;
        }
    }

	/**
	 * Checks the index against the number of stored descriptors, then returns an enumeration over
	 * all of them rather than only the one asked for; with three descriptors, indexes up to 3 pass
	 * and 4 throws with "4" as the message argument.
	 */
	public collxnIEnumerator describe(int iForcedParameterIndex)
        throws dbexcpException {

        if(iForcedParameterIndex > m_CallItemDescriptor.size()){
			// Index lies beyond the described parameters.
			Object[] args = new Object[1];
	        args[0] = new Integer(iForcedParameterIndex).toString();
            throw new dbexcpException(dbexcpException.dbexcpInvalidResultSet, args);
		}

		return m_CallItemDescriptor.elements();
	}

	/**
	 * The index is zero-based into the stored descriptors, matching the column positions assigned
	 * in buildItemDescriptorList.
	 */
	public apiResultMetaData getDescribeInfoForIndex(int iIndex)
        throws dbexcpException {
            return (apiResultMetaData) m_CallItemDescriptor.elementAt(iIndex);
    }

	protected collxnVector getCallItemDescriptor() {
        return m_CallItemDescriptor;
	}

	/**
	 * Appends rather than replaces, so each call adds one more descriptor after those already
	 * stored.
	 */
	void setCallItemDescriptor(apiResultMetaData item) {
		m_CallItemDescriptor.addElement(item);
	}

   /**
    * Builds one metadata entry per parameter of the resolved routine, in parameter order, and
    * returns them without storing them here. The definer must have resolved the routine first,
    * since every entry reads getRefRoutine.
    */
   public collxnIEnumerator buildItemDescriptorList() throws  dbexcpException { 
       collxnVector itemDescriptorList = new collxnVector();
       collxnIEnumerator paramList = m_Routine.getRefRoutine().getParameterList();
        // Zero-based: the first parameter gets position 0, the second gets 1.
        int position = 0; 

       while (paramList.hasMoreElements()) {
           // Database name comes from the current session, and schema and table name come from the
           // routine's own schema and name. Every entry is marked nullable and signed regardless
           // of the parameter's type.
           apiResultMetaData item = new apiResultMetaData();
           defParameter param = (defParameter) paramList.nextElement();
       
           // Set database name.
           item.setDatabaseName(getSessionManager().getCurrentSession().getDatabaseName()); 
           // Set schema name.
           item.setSchemaName(m_Routine.getRefRoutine().getRoutine().getRoutineSchemaName().getStringValue());
           // Set table name.
           item.setTableName(m_Routine.getRefRoutine().getRoutine().getRoutineName().getStringValue());
           // Set column name.
           item.setColumnName(param.getParameterName().getStringValue());
           // set column label.
           item.setColumnLabel(item.getColumnName());
           // set precision.
           item.setColumnPrecision(param.getParameterDataType().getLength());
           // set scale.
           item.setColumnScale(param.getParameterDataType().getScale()); 
           // set display size.
           item.setColumnDisplaySize((utilSQL.columnDisplaySize(param.getParameterDataType(),null))); 
           //set column nullability.
           item.setColumnNullable(ResultSetMetaData.columnNullable);
           // set column index.
           item.setColumnPosition(position++);           
           // set column type.
           item.setColumnType(param.getParameterDataType().getType());
           // set column type name.
           item.setColumnTypeName(utilSQL.getTypeName(item.getColumnType()));
           // set signed
           item.setColumnSigned(true);
           // Add column
           itemDescriptorList.addElement(item);
       }
       return itemDescriptorList.elements();
    }
   
   
   private sessionManager getSessionManager()
   {
       return sessionManager.getSessionManager();
   }

    /**
     * Replaces the placeholder routine made by the constructor; callParser calls this with the
     * parsed routine expression.
     */
    public void setRoutine(expRoutine routine) {
        m_Routine = routine;
    }

}
