/*
 * Holds the query expression a return-fields command describes, and turns that query's column
 * specs into ColumnMetadata entries. describeColumns builds a fresh set of metadata on each call.
 * Callers store the results with addRow, and fetchRows or getRow read them back. setSource must be
 * called before execute or describeColumns, because both use the source directly, and
 * describeColumns also casts it to QueryExpression. The rows vector is the only collection the
 * instance keeps, and it exists from construction onward.
 */
package com.taldevex.returnf;

import com.taldevex.api.ColumnMetadata;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.ParameterizedQuery;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnSpec;
import com.taldevex.def.Descriptor;
import com.taldevex.exp.Expression;
import com.taldevex.exp.QueryExpression;
import com.taldevex.session.sessionManager;
import com.taldevex.util.utilSQL;

/**
* A ReturnFieldsCommand returns the column metadata of its source,
* which is a query expression.
*
*/
public class ReturnFieldsCommand extends ParameterizedQuery {

    /**
     * Stays null until setSource is called.
     */
    private Expression source      = null;

    // flag used to indicate if the data transfer is finished.
    private boolean finished    = false;

    /**
     * Created in the constructor, so it is never null. It grows only through addRow and is read by
     * fetchRows, getRow and getRows.
     */
    private collxnVector rows = null;

   /**
	* Default constructor
	*/
	public ReturnFieldsCommand ()	throws dbexcpException {
        super();
        rows = new collxnVector();
	}

	public void execute () throws dbexcpException {
		source.evaluate();
	}

    public boolean getFinished () { 
        return finished;
    }
    
    public void setFinished (boolean finished) {
        this.finished = finished;
    }

	/**
	 * Returns the integer command identifier associated
	 * with this command.
	 * @return command id
	 */
	public int getCommandId () {
		return 25;
	}

	/**
	 * Returns the source query expression for return fields
	 */
	public Expression getSource()	{
		return source;
	}

	/**
	 * Convert command into array form
	 */
	public Object[] toArray()	{
		Object[] arr = { source };
		return arr;
	}

	public void finish()	{
		finished = false;
	}

	/**
	 * Sets the source query expression
	 */
	public void setSource( Expression expr )	{
		source = expr;
	}

	public int getUpdateCount () {
		return 1;
	}

	public boolean isDeferred () {
		return true;
	}

    // Returns the collected rows; fails if more rows are requested
    // than are available
    public collxnIEnumerator fetchRows (int rowcnt) 
                throws dbexcpException {

        // Only a count larger than the stored rows is rejected, with error 25012 and the count as
        // text. Any allowed count returns an enumerator over every stored row; for example, asking
        // for 2 of 5 rows still enumerates all 5.
        if(rowcnt > rows.size()) {
            Object[] parms = { new Integer(rowcnt).toString() };
            throw new dbexcpException(
                25012, parms);
        }
        return rows.elements();
    }

    public ColumnMetadata getRow(int pos) throws dbexcpException {
        // pos is a zero-based index into the rows added so far.
        return (ColumnMetadata) rows.elementAt(pos);
    }

    protected collxnVector getRows() {
        return rows;
    }

    void addRow(ColumnMetadata cd) {
        rows.addElement(cd);
    }

    public collxnIEnumerator describeColumns()
                throws dbexcpException {

        // Builds a new vector on every call and leaves the stored rows untouched, so calling it
        // twice produces two separate sets of metadata.
        collxnVector v = new collxnVector();
        collxnIEnumerator e =
                    ((QueryExpression)source).getQuerySpec().getColumns();
        int i = 0;
        int totalPos = 0, maxlabel = 0, maxname = 0;
        while(e.hasMoreElements()) {

            ColumnMetadata cd = new ColumnMetadata();
            ColumnSpec cs = (ColumnSpec)e.nextElement();
            // The descriptor belongs to the query spec, not to the column, so every column gets
            // the same schema and catalog names.
            Descriptor spec =
                    ((QueryExpression)source).getQuerySpec().getDescriptor();
            cd.setTableName(getSessions().getCurrentSession().getDatabaseName());
            cd.setSchemaName(spec.getSchemaName().getStringValue());
            cd.setCatalogName(spec.getCatalogName().getStringValue());

            String label = cs.getName().getStringValue();
            cd.setColumnLabel(label);
            
            String rem = cd.getColumnName();
            cd.setRemarks(rem);

            // The SQL type is stored unchanged; only the JDBC type and precision below may be
            // remapped.
            int sqlType      = cs.getDatatype().getSqlType();
            int jdbcType     = cs.getDatatype().getJdbcType();
            int jdbcPrec     = cs.getDatatype().getJdbcPrecision();

            //
            // Conversion Code
            // remaps type codes 40 and 30 with a nonzero precision
            // to dedicated type codes.
            //
            if((jdbcType == 40) &&
               (jdbcPrec == 1)) {
                // Type 40 is remapped only when its precision is exactly 1, and the precision then
                // becomes 0.
                jdbcType = 124;
                jdbcPrec = 0;
            } else if((jdbcType == 30) &&
               (jdbcPrec > 0)) {
                // For type 30, precision 1, 2 or 3 maps to 121, 122 or 123. A larger precision
                // keeps type 30 but still has its precision reset to 0; for example, 30 with
                // precision 5 becomes 30 with precision 0.
                if (jdbcPrec == 1) {
                    jdbcType = 121;
                } else if (jdbcPrec == 2) {
                    jdbcType = 122;
                } else if (jdbcPrec == 3) {
                    jdbcType = 123;
                }
                jdbcPrec = 0;
            }

            cd.setScale(jdbcType);
            cd.setPrecision(jdbcPrec);
            cd.setSqlType(sqlType);
            // Type name and class name are looked up by the remapped JDBC type, so a remapped
            // column reports its new code.
            cd.setTypeName(utilSQL.getTypeName(jdbcType));
            cd.setClassName(utilSQL.getTypeClassName(jdbcType));
            cd.setCaseSensitive(utilSQL.isTypeNumeric(jdbcType));
            // The display size comes from the original datatype object, so it is not affected by
            // the remapping above.
            int dispSize = utilSQL.columnDisplaySize(cs.getDatatype(), null);
            cd.setDisplaySize(dispSize);
            cd.setNullable(1);
            // The post-increment numbers columns from 0 in enumeration order.
            cd.setPosition(i++);
            v.addElement(cd);
        }
        return v.elements();

    }

    private sessionManager getSessions() {
        return sessionManager.getSessionManager();
    }
}
