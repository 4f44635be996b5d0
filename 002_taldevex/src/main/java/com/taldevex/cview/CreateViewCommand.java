package com.taldevex.cview;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.StatementExecutor;
import com.taldevex.ctable.CreateTableCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.ColumnDescriptor;
import com.taldevex.def.QualifiedName;
import com.taldevex.def.TableDefinition;
import com.taldevex.datatype.DataValue;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.CompositeExpression;
import com.taldevex.qexp.QueryDefinition;
import com.taldevex.qexp.QueryExpression;
import com.taldevex.ref.ColumnReference;
import com.taldevex.ref.TableRef;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.ColumnCatalogRecord;
import com.taldevex.syscat.ColumnLinkEntry;
import com.taldevex.syscat.SysColumnInfo;
import com.taldevex.syscat.SystemCatalog;

public class CreateViewCommand extends CreateTableCommand {

	private ColumnDescriptor objectDef;
	private collxnVector columnNames = null;
	private QueryDefinition query = null;
	private collxnVector dependencies = new collxnVector();
	private boolean withCheckOption = false;
	/**
	 * Constructor.
	 */
	public CreateViewCommand() {
	}

	/**
	 * Execute the command.
	 *
	 * @exception dbexcpException Can be thrown by subclasses
	 */
	public void execute() throws dbexcpException {
		// The command's setup runs before any query expression is evaluated or catalog row
		// written.
		prepareCommand();
		// look up the current session; the result is not used
		currentSessionManager().getCurrentSession();

		try {
			// evaluate all query expressions
			evaluate(getExpressions());

			prepare();

			// writing database catalog changes permanent
            writeViewEntry("S", withCheckOption);
            // The view entry row is written before the definition text and before any dependency
            // rows.
            writeViewDefinition();
            
            // save the view dependencies
            collectDependencies((QueryExpression)query);
            writeDependencies();
		} finally {
			// Runs even when a catalog write throws, so the alter flag is set whether or not the
			// view was fully recorded.
			getAlterContext().setAlterFlag(true);
		}
	}

	/**
	 * Return the commands identifier.
	 * @return command identifier
	 */
	public int getCommandId() {
		return 34;
	}

	public void setWithCheckOption(boolean check)
	{
		withCheckOption = check;
	}

	/**
	 * Set column names of the createview command.
	 *
	 * @param columnList The command's columns
	 */
	public void setColumnNames(collxnVector columnList) {
		columnNames = columnList;
	}

	/**
	 * Set the query expression of the create view command.
	 *
	 * @param queryObj The commands query expression
	 */
	public void setQuery(QueryDefinition queryObj) {
		query = queryObj;
	}

	/**
	 * Return the commands query expression.
	 *
	 * @return query expression
	 */
	public QueryDefinition getQuery()  {
		return query;
	}
	/**
	 * Get the def for the object.
	 *
	 * @return Object definition
	 */
	public ColumnDescriptor getObjectDef() {
		return objectDef;
	}

	/**
	 * Set the object for the def.
	 *
	 * @param obj Object definition
	 */
	public void setObjectDef(ColumnDescriptor obj) {
		objectDef = obj;
	}

	/**
	 * Define all the columns of the view.
	 * @param destDef Table definition to be initialized, or null for the command's own
	 * @exception dbexcpException Thrown on duplicates detection
	 */
    public void defineColumns(TableDefinition destDef)
		throws dbexcpException {
		StatementExecutor exe = new StatementExecutor("");
		// Only the first term's select list shapes the view's columns.
		collxnVector selectList = query.getTerm(0).getSelectList();
		int count = selectList.size();
		collxnVector newColumns = new collxnVector(count);

		TableDefinition t = destDef;
		if (t == null)
			t = getTableDefinition();

		// An explicit column list must match the select list one for one; for example three names
		// over four select items fail with 15065.
		if (columnNames != null && columnNames.size() != count)
			throw new dbexcpException(15065);

		// Each column gets its select position as both its number and ordinal, and is added as
		// nullable.
		for (int i=0; i<count; i++) {
		String name;

		Expression e = (Expression) selectList.elementAt(i);

			if (columnNames != null)
				name = ((ColumnExpression) columnNames.elementAt(i)).getColumnName().getStringValue();
			else {
				// Without an explicit list, an alias wins, then a plain column's own name; any
				// other unnamed expression fails with 15064.
				name = e.getAliasName();

				// second attempt, try to get a column name
				if (name == null)
				{
					if (e instanceof ColumnExpression) {
						ColumnExpression ce = (ColumnExpression)e;
						name = ce.getColumnName().getStringValue();
					}
					else
					{
						Object[] arg = new Object[1];
						arg[0] = "null";
						throw new dbexcpException(
							15064, arg);
					}

				}
			}

			// no duplicate column names please!
			for (int x=0; x<newColumns.size(); x++)  {
				if (name.equals(newColumns.elementAt(x))) {
					Object[] arg = new Object[1];
					arg[0] = name;
					throw new dbexcpException(
						15064, arg);
				}
			}
			newColumns.addElement(name);

			parseToken token = new parseToken(name);
			QualifiedName qname =new QualifiedName();
			qname.setName(token);

			// Resolving fills in the expression's data type, which the column definition copies
			// below.
			exe.resolve(e);
			DataValue dv = e.getDataType();

			ColumnDefinition col = new ColumnDefinition(i, qname, i, dv.getTypeId(), 
  					dv.getPrecision(), dv.getScale(), true, null);
			t.addColumn(col);
		}

	}

	/**
	 * Hook run before the catalog rows are written; does nothing for views.
	 */
	public void prepare() {
	}

	/**
	 * Write the view entry row to the system catalog.
	 */
	private void writeViewEntry(String status, boolean check) throws dbexcpException
	{
      TableDefinition obj = getTableDefinition();
      int newUserId = obj.getObjectId();
      int newTableNumber = obj.getTableNumber();
      int userNumber = SystemCatalog.getUserById(newUserId).getUserNumber();
      SysColumnInfo cc = new SysColumnInfo();

      // Part 2 marks this row as the view entry; the check option is stored as one byte, 1 or 0.
      cc.setPart(2);
      cc.setUserNumber(userNumber);
      cc.setStatus(status);
      cc.setUserId(obj.getObjectId());
      cc.setTableNumber(obj.getTableNumber());
		if (check == true)
      		cc.setCheckOption((byte)1);
		else
      		cc.setCheckOption((byte)0);
      cc.insert();
	}

	private void writeViewDefinition() throws dbexcpException
	{
      TableDefinition obj = getTableDefinition();
      ColumnLinkEntry cc = new ColumnLinkEntry();

		cc.setUserId(obj.getObjectId());
      cc.setTableName(obj.getName().getTable().getStringValue());
      cc.setTableNumber(obj.getTableNumber());
      // The view's SQL text was stored as the descriptor's default value by the parser, and its
      // check level as the nullable flag.
      cc.setDefinition(objectDef.getDefaultValue());
		if(objectDef.isHidden())
			cc.setHidden((byte)1);
		else
			cc.setHidden((byte)0);
      	cc.setNullableFlag(objectDef.getNullableFlag());
      
      	cc.insert();
	}

	/**
	 * collect dependencies in 2 stage
	 *
	 * 1- build the dependency list from queryexpression
	 * 2- add all dependencies to the dependency collection
	 * 
	 */
	private void collectDependencies(QueryExpression q) throws dbexcpException
	{
		// collect all dependencies in forward pass 
		if (q instanceof CompositeExpression)
			collectTableDependencies((CompositeExpression)q);
		else
		{
			QueryDefinition qd = (QueryDefinition)q;
			collxnIEnumerator expressions = qd.getTerms();
			while (expressions.hasMoreElements())
			{
				// Each term is assumed to be a CompositeExpression; any other type throws
				// ClassCastException.
				CompositeExpression dependency = 
					(CompositeExpression)expressions.nextElement();
				collectTableDependencies(dependency);
			}
		}
	}

	private void collectTableDependencies(CompositeExpression q) throws dbexcpException
	{
		TableRef ref = null;
		collxnIEnumerator tables = null;
		TableDefinition refTable = null;

		tables = q.getTableRefs();
		int count = 0;
		while (tables.hasMoreElements())
		{
			ref = (TableRef)tables.nextElement();
			refTable = ref.getTableDefinition();
			boolean found = false;
			// scroll through the existing dependency list
			collxnIEnumerator depList = dependencies.elements();
			// A table reference already listed is not added again; each separate reference to a
			// table is kept so that all of its referenced columns are recorded.
			while (depList.hasMoreElements() && !found)
			{
				TableRef nextRef = (TableRef)depList.nextElement();
				if (nextRef == ref)
					found = true;
			}
			// for all the non found table refs add to dependency collection
			if (!found) {
				dependencies.addElement(ref);
			}
		}
		// Subqueries recurse through collectDependencies, so nested tables join the same list.
		collxnIEnumerator subQueries = q.getSubQueries();
		QueryExpression qe = null;
		while (subQueries.hasMoreElements())
		{	QueryExpression ce = (QueryExpression)subQueries.nextElement();
			collectDependencies(ce);
		}
	}


	private void writeDependencies() throws dbexcpException
	{
      ColumnCatalogRecord cc = null;
      TableDefinition obj = getTableDefinition();
      int newUserId = obj.getObjectId();
      int newTableNumber = obj.getTableNumber();
      ColumnReference column = null;
      // One record is reused for every row; only the referenced fields change before each insert.
      cc = new ColumnCatalogRecord();
      cc.setUserId(newUserId); 
      cc.setTableNumber(newTableNumber); 

		TableRef ref = null;
		TableDefinition refTable = null;
		collxnIEnumerator refs = dependencies.elements();
		while (refs.hasMoreElements())
		{
			ref = (TableRef)refs.nextElement();
			refTable = ref.getTableDefinition();
			int refId = refTable.getObjectId();
			int refNumber = refTable.getTableNumber();
			// for each table add the column dependency
			collxnIEnumerator columns = ref.getColumnRefs();
			while(columns.hasMoreElements())
			{
				column = (ColumnReference)columns.nextElement();
				int refColumnId = column.getColumn().getColumnNumber();
				cc.setRefUserId(refId);
				cc.setRefTableNumber(refNumber);
				cc.setRefColumnNumber(refColumnId);
				cc.insert();
			}
		}
	}


	/**
	 * Returns the session manager.
	 * @return sessionManager
	 */
	private sessionManager currentSessionManager() {
		return sessionManager.getSessionManager();
	}
}
