package com.taldevex.cindex;

import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.StatementPreparer;
import com.taldevex.def.TableRefContract;
import com.taldevex.syscat.PasswordHasher;

/**
* IndexDefinition prepares a create index command.
*
*/

public class IndexDefinition
	extends StatementPreparer
{
	/**
	* Prepares the index definition using the superclass default prepare.
	*
	* @exception dbexcpException
	*/
	public void prepare( ParseContext context )
		throws dbexcpException
	{
		super.prepare( context );
	}

	/**
	* Does some binding for an index definition that requires the statement
	* to be fully bound.
	*
	* @exception dbexcpException
	*/
	protected void postBind( ParseContext context )
		throws dbexcpException
	{
		// getTableDef on this command holds the qualified index name set by the parser, while
		// getTableRef holds the table being indexed.
		CreateIndexCommand command =
			(CreateIndexCommand) context.getCommand();

		//
		// Get the schema of the table that the index is being created on.
		//

		String schema =
			command.
				getTableRef().
					getQualifiedName().
						getSchemaName().getStringValue();

		int schemaId =
			PasswordHasher.getSchemaId( schema );

		TableRefContract tableRef = command.getTableDef();

		String correlation = tableRef.getCorrelationName().getStringValue();

		if ( correlation == null || correlation.equals( "" ) )
		{
			//
			// No schema was given for the index, so use the schema
			// of the table.
			//

			tableRef.
				getCorrelationName().
			    	setStringValue( schema );

			// The local copy is updated as well, so the schema check below then compares the table
			// schema with itself and passes.
			correlation = schema;
		}

		// Schemas are compared by id, not by name.
		if ( PasswordHasher.getSchemaId( correlation ) != schemaId )
		{
			//
			// The index must be in the same schema as its table.
			//

			Object[] p =
				new Object[]
				{
					correlation, schema
				};

			throw new dbexcpException( 15089, p );
		}

		// Reached only after the index and table schemas have matched.
		PasswordHasher.
			checkIndexName(
				schema,
				tableRef.
					getTableName().
						getStringValue(),
				true );
	} // postBind()
}
