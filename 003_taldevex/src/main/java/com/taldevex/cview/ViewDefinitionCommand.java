package com.taldevex.cview;

import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableReference;
import com.taldevex.def.StatementPreparer;
import com.taldevex.qexp.QueryBlockSet;
import com.taldevex.select.SelectExecutor;
import com.taldevex.syscat.PasswordHasher;

public class ViewDefinitionCommand extends StatementPreparer {
	/**
	 * Prepares the create view command for execution.
	 * @param context the compiler context.
	 * @throws dbexcpException
	 */
	public void prepare(ParseContext context) throws dbexcpException {
		super.prepare(context);
		// The schema of the view's own name is given to the select executor before resolve.
		String URLUserName =
			((CreateViewCommand)context.getCommand())
				.getSession()
				.getTable()
				.getSchemaName()
				.getStringValue();

		CreateViewCommand command = (CreateViewCommand) context.getCommand();
		QueryBlockSet tName = command.getTableName();

		SelectExecutor selectExecutor = new SelectExecutor();
		selectExecutor.setSchemaName(URLUserName);
		selectExecutor.setViewDefinition(true);

		selectExecutor.resolve(context, tName);

		// An explicit column list is kept. Otherwise the names come from the resolved query, and
		// defineColumns then adds the columns to the command's table definition.
		if (command.getColumnNames() == null) {
			command.setColumnNames(selectExecutor.getColumnNames());
		}

		command.defineColumns(null);
	}

	/**
	 * Checks access to the view's table after binding.
	 * @param context the compiler context.
	 * @throws dbexcpException
	 */
	protected void postBind(ParseContext context) throws dbexcpException {
		// Access is verified on the view's own schema and table name, passing true.
		CreateViewCommand command = (CreateViewCommand) context.getCommand();
		TableReference table = command.getSession().getTable();
		PasswordHasher.verifyAccess(
			table.getSchemaName().getStringValue(),
			table.getTableName().getStringValue(),
			true);
	}

	/**
	 * Nothing to resolve for a view definition.
	 * @param context the compiler context
	 * @throws dbexcpException
	 */
	public void resolveItems(ParseContext context) throws dbexcpException {
	}
}
