package com.taldevex.ref;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.FilterExpr;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ConstraintDefinition;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.def.TableReference3;
import com.taldevex.set.LikeScanNode;
import com.taldevex.syscat.ConstraintDescriptor2;
import com.taldevex.syscat.IndexEntry;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.tcheck.ArgsProvider;

/**
 * A dependency between a catalog entry and the table references,
 * key columns and commands that use it.
 *
 */
public class QueryRef extends DefinitionRefBase implements ArgsProvider {
	// catalog entry of this dependency
	private IndexEntry statement;
	// table reference for the primary table.
	private TableRef tableRef;
	// key column of the primary table.
	private IndexDescriptor keyColumn;
	// table reference for the secondary table.
	private TableRef secondaryRef;
	// key column of the secondary table.
	private IndexDescriptor secondaryKey;
	// command against the primary table.
	private FilterExpr primaryCommand;
	// command against the secondary table.
	private FilterExpr secondaryCommand;
	// list of parameters associated with this dependency.
	private collxnVector parameters = new collxnVector();
	// sorter for this dependency.
	private LikeScanNode sorter = null;
	// lookup key.
	private IndexDescriptor lookupKey;
	// table reference to use for lookups.
	private TableRef lookupRef;
	// level of this dependency.
	private int level;

	public QueryRef(IndexEntry statement, TableRef tableRef,
				IndexDescriptor keyColumn, TableRef secondaryRef,
				IndexDescriptor secondaryKey, FilterExpr command,
				collxnVector parameters, FilterExpr secondaryCommand, int level)
				throws dbexcpException {
		// The definition is not passed in. It is built below from the catalog entry found by
		// schema id, object id and type.
		super();
		this.statement = statement;
		this.tableRef = tableRef;
		this.keyColumn = keyColumn;
		this.secondaryRef = secondaryRef;
		this.secondaryKey = secondaryKey;
		this.primaryCommand = command;
		// This replaces the field's initial empty list, so it may be null if null is passed.
		this.parameters = parameters;
		this.secondaryCommand = secondaryCommand;
		this.level = level;

		ConstraintDescriptor2 sd;
		sd = SystemCatalog.findEntryById(statement.getSchemaId(), statement.getObjectId(), statement.getObjectType());
		ConstraintDefinition def = new TableReference3();
		def.setDescriptor(sd);
		super.setDefinition(def);
	}

	/**
	 * Order is primary command, secondary command, parameters; the objects themselves are
	 * returned.
	 */
	public Object[] getArgs() {
		Object[] vals = new Object[3];
		vals[0] = primaryCommand;
		vals[1] = secondaryCommand;
		vals[2] = parameters;
		return vals;
	}

	/**
	 * Obtain the IndexEntry backing this query reference.
	 *
	 */
	public IndexEntry getStatement() {
		return statement;
	}

	/**
	 * Obtain the dependency level for this query reference.
	 *
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Set the dependency level for this query reference.
	 *
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Obtain the primary table reference.
	 *
	 */
	public TableRef getTableRef2() {
		return tableRef;
	}

	/**
	 * Obtain the key column for the primary table.
	 *
	 */
	public IndexDescriptor getKeyColumn() {
		return keyColumn;
	}

	/**
	 * Obtain the secondary table reference.
	 *
	 */
	public TableRef getSecondaryRef() {
		return secondaryRef;
	}

	/**
	 * Obtain the key column for the secondary table.
	 *
	 */
	public IndexDescriptor getSecondaryKey() {
		return secondaryKey;
	}

	/**
	 * Obtain the command against the primary table.
	 *
	 */
	public FilterExpr getPrimaryCommand() {
		return primaryCommand;
	}

	/**
	 * Obtain the command against the secondary table.
	 *
	 */
	public FilterExpr getSecondaryCommand() {
		return secondaryCommand;
	}

	/**
	 * Obtain the parameters applicable to this dependency.
	 *
	 */
	public collxnVector getParameters() {
		return parameters;
	}

	/**
	 * Obtain the type of the catalog entry.
	 *
	 */
	public int getStatementType() {
		return statement.getObjectType();
	}

	/**
	 * Obtain the sorter for this query reference.
	 *
	 */
	public LikeScanNode getSorter() {
		// Sorter, lookup key and lookup ref are null until their setters are called.
		return sorter;
	}

	/**
	 * Obtain the lookup key for this query reference.
	 *
	 */
	public IndexDescriptor getLookupKey() {
		return lookupKey;
	}

	/**
	 * Obtain the lookup reference for this query reference.
	 *
	 */
	public TableRef getLookupRef() {
		return lookupRef;
	}

	/**
	 * Assign a new sorter for this query reference.
	 *
	 */
	public void setSorter(LikeScanNode sorter) {
		this.sorter = sorter;
	}

	/**
	 * Assign a new lookup key for this query reference.
	 *
	 */
	public void setLookupKey(IndexDescriptor lookupKey) {
		this.lookupKey = lookupKey;
	}

	/**
	 * Assign a new lookup reference for this query reference.
	 *
	 */
	public void setLookupRef(TableRef lookupRef) {
		this.lookupRef = lookupRef;
	}
}
