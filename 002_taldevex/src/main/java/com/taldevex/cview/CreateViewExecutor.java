package com.taldevex.cview;

import com.taldevex.compile.CompileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DefinitionExecutor;
import com.taldevex.def.TableReference;
import com.taldevex.qexp.QueryDefinition;
import com.taldevex.select.SelectCompiler;
import com.taldevex.syscat.SystemCatalog;

public class CreateViewExecutor extends DefinitionExecutor
{

	public CreateViewExecutor() {
	}

	/*
	 * Compute all the executor infos:
	 *	- Column Metadata
	 *  - No object names on the select *
	 *  - No duplicate object names on select list
	 *
	 * @param i Compile context
	 * @exception dbexcpException or subclass thrown on errors
	 */
	public void analyze(CompileContext i) throws dbexcpException {
			super.analyze(i);

		// The view's own schema becomes the default schema for unqualified names in its query.
		String schema = ((CreateViewCommand )i.getCommand()).getObjectDef().getTable().getSchema().getStringValue();
    	CreateViewCommand cmd = (CreateViewCommand )i.getCommand();
    	QueryDefinition query = cmd.getQuery();

		SelectCompiler ex = new SelectCompiler();
		ex.setSchema(schema);
    	// The query is compiled in strict mode before columns are defined from it.
    	ex.setStrict(true);
		ex.compile(i, query);

		// put the valid columnnames into executor
    	cmd.setColumnNames(ex.getColumnNames());
    	cmd.defineColumns(null);
	}

	/**
	 * check the view name against the system catalog
	 *
	 * invoked from super
	 *
	 * @param i compile context
	 * @exception dbexcpException or subclass thrown on errors
	 */
	protected void checkObjectName(CompileContext i)
		throws dbexcpException
	{
		TableReference tableDef =
			((CreateViewCommand)i.getCommand()).getObjectDef().getTable();
		// Fails if the current user may not create this name in the target schema.
		SystemCatalog.checkCurrentUserAccess(
			tableDef.getSchema().getStringValue(),
			tableDef.getTable().getStringValue(), true);
	}
	
	/**
    * post work for the command; nothing to do for views
	 *
	 * invoked from super
	 *
	 * @param i compile context
	 * @exception dbexcpException or subclass thrown on errors
	 */

	public void postProcess(CompileContext i) throws dbexcpException {
	}
}
