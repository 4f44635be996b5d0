package com.taldevex.def;

import com.taldevex.btree.BTreeEnumerator;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.syscat.ColumnEntry;
import com.taldevex.syscat.ColumnLinkEntry;
import com.taldevex.syscat.IndexColumnDescriptor;
import com.taldevex.syscat.IndexEntry;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.table.StorageInfo;
import com.taldevex.table.TableEnumerator;

import java.util.Locale;

/**
 * class TableDefinition stores information about a Table:
 * its columns, constraints, indexes and storage settings.
 */
public class TableDefinition {

    /**
     * Object id
     */
	private int objectId;

    /**
     * Owner id
     */
	private int ownerId;

    /**
     * Table name reference
     */
	private TableReference reference;

    /**
     * Table number
     */
	private int tableNumber = -1;

    /**
     * Table definition type
     */
	private int defType;

    /**
     *  Vector of column definitions
     */
	private collxnVector columns = collxnVector.m_nullVector;

    /**
     *  Maximum column id
     */
	private int maxColumnId = 0;

    /**
     *  Vector of extra (internal) column definitions
     */
	private collxnVector extraColumns = collxnVector.m_nullVector;

    /**
     * Index definitions
     */
	private collxnVector childDefs;

    /**
     * Table constraints
     */
	private collxnVector constraints = collxnVector.m_nullVector;

    /**
     * Table locale
     */
	private Locale locale; 

    /**
     * Record count
     */
	private int recordCount;

    /**
     * Maximum number of rows 
     */
	private int maxSize;

    /**
     * Primary key definition
     */
	private DateTimeValue primaryKeyDef;

    /**
     * Owner schema name
     */
	private DateTimeValue ownerSchema;

    /**
     * Storage id
     */
	private int storageId = 0;

    /**
     * Page size
     */
	private int pageSize = 1;

    /**
     * Rows per page 
     */
	private int pageCount = 1;

    /**
     * Free space count
     */
	private int freeSpaceCount = 0;

    /**
     * Table type code
     */
	private short type = 1;

    /**
     *  Column descriptor handle
     */
	private ColumnDescriptor handle = null;

    /**
     * Definition matches TEMPORARY table
     */
	private boolean temporary = false;

    /**
     * primary key type
     */
	private short keyType;

    /**
     * Define a Table Definition for lookup 
     */
	public TableDefinition() {
		// Lookups start with definition type 1; load may later replace it with the type stored in
		// the catalog.
		reference = new TableReference();
		defType = 1;
	}

    /**
     * Define a Table Definition for lookup
     * @param tableName table name
     */
	public TableDefinition(parseToken tableName) {
		reference = new TableReference(tableName);
		defType = 1;
	}

    /**
     * Define a derived Table Definition with a handle. Others are set later. 
     * @param tableName  the name of the Table in the form of object reference
     * @param columnDesc ColumnDescriptor
     */
	public TableDefinition(TableReference tableName, ColumnDescriptor columnDesc) {
		reference = tableName;
		handle    = columnDesc;
		// Definition type 8 marks a virtual or derived table, as isVirtual reports.
		defType   = 8;
	}

    /**
     * Return Column Descriptor 
     */
	public final ColumnDescriptor getHandle() {
		return handle;
	}

    /**
     * Set Column Descriptor for this table
     * @param columnDesc column descriptor
     */
	public final void setHandle(ColumnDescriptor columnDesc){
		handle = columnDesc;
	}

    /**
     * Add a column definition
     * @param columnDef column definition 
     */
	public final void addColumn(ColumnDefinition columnDef) {
		// The shared empty vector is never added to; it is replaced with a real vector on the
		// first add.
		if (columns == collxnVector.m_nullVector) {
			columns = new collxnVector();
		}

		columns.addElement(columnDef);

		// maxColumnId follows the largest ordinal seen, not the number of columns added.
		if (columnDef.getOrdinal() > maxColumnId) {
			maxColumnId = columnDef.getOrdinal();
		}
	}

    /**
     * Add an extra column definition
     * @param columnDef column definition
     */
	public final void addExtraColumn(ColumnDefinition columnDef) {
		if (extraColumns == collxnVector.m_nullVector) {
			// Starts with room for two, which matches the row id and row timestamp columns that
			// loadFrom adds.
			extraColumns = new collxnVector(2);
		}

		extraColumns.addElement(columnDef);
	}

    /**
     * Add a constraint definition
     * @param constraint to add
     */
	public final void addConstraint(ConstraintDefinition constraint) {
		if (constraints == collxnVector.m_nullVector) {
			constraints = new collxnVector();
		}

		constraints.addElement(constraint);
	}

	/**
	 * Set the name and the definition type
	 */
	public final void initFrom(TableReference source, int defType, boolean temporary) 
	{
		// The temporary argument is ignored here; setTemporary sets that flag.
		reference = source;
		this.defType = defType;
	}

	/**
	 *  Set the table name
	 */
	public final void setName(TableReference source) 
	{
		reference = source;
	}

	/**
	 * Set the definition type
	 */
	public final void setDefType(int type) 
	{
		defType = type;
	}

	/**
	 * Set the type code
	 */
	public final void setType(short type) 
	{
		this.type = type;
	}

	/**
	 * Set the child definitions
	 */
	public final void setChildDefs(collxnVector childDefs) 
	{
		this.childDefs = childDefs;
	}

	/**
	 * Return the column definitions
	 */
	public final collxnIEnumerator getColumns() 
	{
		if (columns == collxnVector.m_nullVector) {
			return collxnVector.m_nullEnum;
		} else {
			return (columns.elements());
		}
	}

	/**
	 * Return the extra column definitions
	 */
	public final collxnIEnumerator getExtraColumns() 
	{
		if (extraColumns == collxnVector.m_nullVector) {
			return collxnVector.m_nullEnum;
		} else {
			return (extraColumns.elements());
		}
	}

	/**
	 * Return the column or extra column with the given name, or null
	 */
	public final ColumnDefinition getColumnByName(String name) throws dbexcpException {
		collxnIEnumerator currentColumns = getColumns();
		while (currentColumns.hasMoreElements()) {
			ColumnDefinition column = (ColumnDefinition) currentColumns.nextElement();
			// Ordinary columns are searched first, so a user column wins over an internal extra
			// column of the same name.
			if (name.equals(column.getName().getColumnName().getStringValue())) {
				return column;
			}
		}
		collxnIEnumerator currentExtraColumns = getExtraColumns();
		while (currentExtraColumns.hasMoreElements()) {
			ColumnDefinition column = (ColumnDefinition) currentExtraColumns.nextElement();
			if (name.equals(column.getName().getColumnName().getStringValue())) {
				return column;
			}
		}
		return null;
	}

	/**
	 * Return the column with the given ordinal, or null
	 */
	public final ColumnDefinition getColumnByOrdinal(int ordinal) throws dbexcpException {
		collxnIEnumerator currentColumns = getColumns();
		while (currentColumns.hasMoreElements()) {
			ColumnDefinition column = (ColumnDefinition) currentColumns.nextElement();
			if (ordinal == column.getOrdinal()) {
				return column;
			}
		}
		return null;
	}


	/**
	 * Return the identity start and increment of the first column
	 * that has an identity start, or null if there is none.
	 */
	public ColumnType [] getColumnTypes() throws dbexcpException {

		collxnIEnumerator currentColumns = getColumns();

		// Stays null when no column has an identity start.
		ColumnType [] identityColumnTypes = null;		

		boolean foundIdentityColumn = false; 

		// Stops at the first identity column; later identity columns are ignored.
		while (currentColumns.hasMoreElements() && ! foundIdentityColumn) {
			ColumnDefinition currentColumnDefinition = 
				(ColumnDefinition) currentColumns.nextElement();						
			
			ColumnType currentColumnStartValue = currentColumnDefinition.getIdentityStart();
			
			if (currentColumnStartValue != null) { 
				foundIdentityColumn = true;
				
				identityColumnTypes = new ColumnType [2];

				identityColumnTypes[0] = currentColumnStartValue;
				identityColumnTypes[1] = currentColumnDefinition.getIdentityIncrement();				
			}
		};  // end get all columns
		return identityColumnTypes;
	}

	/**
	 * Return the columns accessor
	 */
	public final collxnVector getColumnVector() 
        {
		return columns;
	}

	/**
	 * Return the maximum column id
	 */
	public final int getMaxColumnId() {
		return maxColumnId;
	}

	/**
	 * Return a constraint based on the current index
	 */
	public final ConstraintDefinition getConstraint(int current) throws dbexcpException {
		// No bounds check is made; an index out of range or an empty constraint list fails inside
		// elementAt.
		return (ConstraintDefinition) constraints.elementAt(current);
	}

	/**
	 * Return the constraints
	 */
	public final collxnIEnumerator getConstraints() throws dbexcpException {
		if (constraints == collxnVector.m_nullVector) {
			return collxnVector.m_nullEnum;
		} else {
			return constraints.elements();
		}
	}

	/**
	 * Return the constraints accessor
	 */
	public final collxnVector getConstraintVector() throws dbexcpException {
		return constraints;
	}

	/**
	 * Return the row length: the storage size of every column plus
	 * two bytes per column.
	 */
	public final long getRowLength() throws dbexcpException {
		// Two extra bytes per column, so two columns of sizes 4 and 10 give (4 + 2) + (10 + 2) =
		// 18.
		final long NULL_INDICATOR_LENGTH = 2;
		long length = 0;

		collxnIEnumerator currentColumns = getColumns();

		while (currentColumns.hasMoreElements()) {
			length += ((ColumnDefinition) currentColumns.nextElement()).getStorageSize() +
			          NULL_INDICATOR_LENGTH;
		}

		return length;
	}

	/**
	 * Load the definition for a table name; return false if it is not found
	 */
	public final boolean load(IdentifierChecker source, parseToken tableName) throws dbexcpException {
		IndexColumnDescriptor schema = new IndexColumnDescriptor();
		schema.setName(tableName.getStringValue());
		schema.setObjectId(source.getObjectId());

		// The catalog lookup uses the table name together with the source's object id.
		if (!schema.find(2)) {
			return (false);
		}

		loadFromDescriptor(schema, source);

		return (true);
	}

	/**
	 * Load the definition for a table id; return false if it is not found
	 */
	public final boolean loadById(IdentifierChecker source, int ordinalPosition) throws dbexcpException {
		IndexColumnDescriptor schema;

		if ((schema =
			SystemCatalog.findTableById(source.getObjectId(), ordinalPosition)) == null) {
			return (false);
		}

		loadFromDescriptor(schema, source);

		return (true);
	}


	/**
	 *  Load database and storage information 
	 */
	private void loadFromDescriptor(IndexColumnDescriptor schema, IdentifierChecker source) throws dbexcpException {
		// The owner and schema must be set before loadFrom, because loadFrom builds column names
		// from this reference.
		ownerId = source.getOwnerId();
		reference.setSchema(source.getSchema().getName());

		loadFrom(schema);

		// Storage info and indexes depend on the storageId and tableNumber that loadFrom sets.
		loadStorageInfo();
		loadIndexes();

		// Only definition type 3 loads a column descriptor handle.
		if (defType == 3) { 
			createHandle();
		}
	}

	/**
	 * Return table definition by name
	 */
	public final static TableDefinition getByName(IdentifierChecker source, parseToken tableName) throws dbexcpException {
		return get(source, tableName, false);
	}

	/**
	 * Return table definition by name, from the cache or the catalog.
	 * If refresh is set, a cached definition reloads its storage
	 * information and indexes.
	 */
	public static final synchronized TableDefinition get(IdentifierChecker source, parseToken tableName, boolean refresh) throws dbexcpException {
		DefCache defCache = DefCache.getCurrent();
		TableDefinition tableDef = defCache.getByName(source.getObjectId(), tableName.getStringValue());

		if (tableDef != null) {
			// A refresh reloads storage info and indexes in place; columns and constraints are not
			// reloaded.
			if (refresh) {
				tableDef.loadStorageInfo();
				tableDef.refreshIndexes();
			}
		} else {
			tableDef = new TableDefinition();
			if (! tableDef.load(source, tableName)) {
				// A table that is not found is not cached, so the next call asks the catalog
				// again.
				tableDef = null;
			} else {
				// put stores the definition under both its name key and its id key.
				DefCache.getCurrent().put(source.getObjectId(), tableDef);
			}
		}
		return tableDef;
	}

	/**
	 * Return table definition by id
	 */
	public static final synchronized TableDefinition getById(IdentifierChecker source, int ordinalPosition) throws dbexcpException {
		DefCache defCache = DefCache.getCurrent();
		TableDefinition tableDef = defCache.getById(source.getObjectId(), ordinalPosition);

		// There is no refresh path on a cache hit here, unlike in get.
		if (tableDef == null) {
			tableDef = new TableDefinition();
			if (! tableDef.loadById(source, ordinalPosition)) {
				tableDef = null;
			} else {
				DefCache.getCurrent().put(source.getObjectId(), tableDef);
			}
		}
		return tableDef;
	}

	/**
	 * Return the page size
	 */
	public final int getPageSize() 
	{
		return pageSize;
	}

	/**
	 * Return rows per page
	 */
	public final int getRowsPerPage() 
	{
		return pageCount;
	}

	/**
	 * Return the free space count
	 */
	public final int getFreeSpaceCount() 
	{
		return freeSpaceCount;
	}

	/**
	 * Return table name reference object
	 */
	public final TableReference getName() 
	{
		return reference;
	}


	/**
	 * Return table locale
	 */
	public final Locale getLocale() 
	{
		return locale;
	}

	/**
	 * Set the table locale
	 */
	public final void setLocale(Locale l) 
	{
		locale = l;
	}

	/**
	 * Return the primary key type
	 */
	public final short getKeyType() 
	{
		return keyType;
	}

	/**
	 * Set the primary key type
	 */
	public final void setKeyType(short keyType) 
	{
	 this.keyType = keyType;
	}

	/**
	 * Return the storage id for this table
	 */
	public final int getStorageId() {
		return storageId;
	}

	/**
	 * Return record count
	 */
	public final int getRecordCount() {
		return recordCount;
	}

	/**
	 * Return maximum rows
	 */
	public final int getMaxRows() {
		return maxSize;
	}

	/**
	 * Return the table number
	 */
	public final int getTableNumber() {
		return tableNumber;
	}

	/**
	 * Return the object id
	 */
	public final int getObjectId() {
		return objectId;
	}

	/**
	 * Return the owner id
	 */
	public final int getOwnerId() {
		return ownerId;
	}

	/**
	 * Return the table definition type
	 */
	public final int getDefType() {
		return defType;
	}

	/**
	 * Return the type code
	 */
	public final short getTypeCode() {
		return type;
	}

	/**
	 * Return the child definitions or index defs.<br>
	 * Returns an empty enumeration if there are no children
	 */
	public final collxnIEnumerator getChildren() {
		return (childDefs == null)? collxnVector.m_nullEnum : childDefs.elements();
	}

	/**
	 * Return the row definitions (indexes)
	 */
	public final collxnIEnumerator getRowDefs() throws dbexcpException {
		collxnIEnumerator toReturn = null;

		// For external tables the indexes come from an enumerator chosen by the type code.
		if (isExternal()) {
			if (type == 2) {
				toReturn = BTreeEnumerator.enumerateIndexes(tableNumber);
			} else {
				toReturn = TableEnumerator.enumerateIndexes(tableNumber);
			}
		}
		// A null result falls back to the child definitions loaded from the catalog.
		if (toReturn == null) {
			toReturn = getChildren();
		}

		return (toReturn);
	}

	/**
	 * Return the primary index, or null if there is none
	 */
	public final IndexDescriptor getPrimaryIndex() throws dbexcpException {
		IndexDescriptor toReturn = null;

		collxnIEnumerator iterator = getRowDefs();
		while (iterator.hasMoreElements()) {
			IndexDescriptor index = (IndexDescriptor) iterator.nextElement();

			if (index.isPrimary()) {
				toReturn = index;
				break;
			}
		}
		return (toReturn);
	}

	/**
	 * Find and return the index with a unique or primary key on the ordered column ids
	 */
	public final IndexDescriptor findIndex(int [] indexedColumns) throws dbexcpException {
		IndexDescriptor toReturn = null;

		collxnIEnumerator iterator = getRowDefs();
		while (iterator.hasMoreElements()) {
			IndexDescriptor index = (IndexDescriptor) iterator.nextElement();

			if (index.isUniqueOrPrimary()) {
				if (index.matchesColumnIds(indexedColumns)) {
					toReturn = index;
					break;
				}
			}
		}
		return toReturn;
	}


	/**
	 * Return the indexes that match the given columns in a new container,
	 * or all indexes if columns is null.
	 */
	public final collxnVector filterIndexes(collxnVector columns) throws dbexcpException {
		collxnVector candidates = new collxnVector();

		collxnIEnumerator iterator = getRowDefs();
		while (iterator.hasMoreElements()) {
			IndexDescriptor index = (IndexDescriptor) iterator.nextElement();

			if (columns == null || index.containsAnyColumn(columns)) {
				candidates.addElement(index);
			}
		}
		return candidates;
	}

	/**
	 * Return if the table is temporary
	 */
	public final boolean isTemporary() {
		return temporary;
	}

	/**
	 * Set if the table is temporary
	 */
	public final void setTemporary(boolean isTemporary) 
	{
		temporary = isTemporary;
	}

	/**
	 * Assign a new table number
	 */
	public final void setTableNumber(int number) {
		tableNumber = number;
	}

	/**
	 * Set the object id
	 */
	public final void setObjectId(int id) 
	{
		objectId = id;
	}

	/**
	 * Set the page size
	 */
	public final void setPageSize(int size) 
	{
		pageSize = size;
	}

	/**
	 *  Set rows per page
	 */
	public final void setPageCount(int count) 
	{
		pageCount = count;
	}

	/**
	 * Set the free space count
	 */
	public final void setFreeSpaceCount(int freeSpace) 
	{
		freeSpaceCount = freeSpace;
	}

	/**
	 *  Load the page settings of the table from its storage information
	 */
	public final void loadStorageInfo() throws dbexcpException {
		// Storage info is only read for a non-zero storage id, definition types other than 5, 3
		// and 8, and type code 1; otherwise the current values are kept.
		if (storageId == 0 || defType == 5 || 
    			defType == 3 || defType == 8 || 
			type != 1) {
			return ;
		}

		StorageInfo storage = new StorageInfo(storageId);
		pageCount = storage.getPageCount();
		pageSize = storage.getPageSize();
		freeSpaceCount = storage.getFreeSpace();
		// The storage handle is closed once the three values are copied.
		storage.close();
	}

	/**
	 *  Reload all indexes of this table
	 */
	public final void refreshIndexes() throws dbexcpException {
		collxnIEnumerator iterator = getRowDefs();
		while (iterator.hasMoreElements()) {
			((IndexDescriptor) iterator.nextElement()).load();
		}
	}

	/**
	 * Return the sort growth of the index that has the column at the
	 * lowest position, or -1 if no index contains the column
	 */
	public final int indexOfColumn(int columnId) throws dbexcpException {
		// The result is -1 when no index contains the column.
		int current = -1, toReturn = -1;
		IndexDescriptor best = null;
		int bestchild = -1;

		collxnIEnumerator iterator = getRowDefs();
		while (iterator.hasMoreElements()) {
			IndexDescriptor index = (IndexDescriptor) iterator.nextElement();
			int child = index.findColumnPosition(columnId);

			if (child != -1) {
				// A tie keeps the index found first, so enumeration order decides among equal
				// positions.
				if (best == null || child < bestchild) {
					best = index;
					bestchild = child;
				}
			}
		}
		if (best != null) {
			current = bestchild;
			toReturn = best.getSortGrowth(current);
		}
		return toReturn;
	}

	/**
	 * Return if a column is indexed, optionally only as the first index column
	 */
	public final boolean hasColumn(int columnId, boolean aboveRoot) throws dbexcpException {
		collxnIEnumerator roots = getRowDefs();
		while (roots.hasMoreElements()) {
			int current =
				((IndexDescriptor) roots.nextElement()).findColumnPosition(
					columnId);

			if (current != -1) {
				// With aboveRoot set, only an index whose first column is this column counts.
				if (!aboveRoot || current == 0)
					return true;
			}
		}

		return false;
	}

	/**
	 * Return the owner schema name
	 */
	public final DateTimeValue getOwnerSchema() {
		return ownerSchema;
	}

	/**
	 * Return if the table is a virtual /derived table
	 */
	public final boolean isVirtual() {
		return (defType == 8);
	}

	/**
	 * Return if the table is External
	 */
	public final boolean isExternal() {
		return (defType == 5);
	}

	/**
	 * Return a representation of the table definition object
	 */
	public String toString() {
		return
			""
				+ reference.getSchema()
				+ "."
				+ reference.getTable()
				+ "\t"
				+ "type="
				+ getDefType();
	}

	/**
	 * Fill the definition
	 */
	private void loadFrom(IndexColumnDescriptor schema) throws dbexcpException {
		objectId = schema.getObjectId();
		// The table number comes from the schema id; it keys the column and index lookups that
		// follow.
		tableNumber = schema.getSchemaId();
		parseToken tableName = new parseToken(schema.getName());
		reference.setTable(tableName);
		reference.setAlias(tableName);
		defType = schema.getTableId();

		collxnIEnumerator columnEnum =
			SystemCatalog.getIndexedEntries(tableNumber).elements();

		while (columnEnum.hasMoreElements()) {
			ColumnEntry colSchema =(ColumnEntry)columnEnum.nextElement();

			// Null entries in the catalog list are skipped.
			if (colSchema == null)
				continue;
			ColumnDefinition column = new ColumnDefinition();
			column.loadFromCatalog(colSchema, reference.getTable());
			addColumn(column);
		}

		// Add the internal row id and row timestamp columns as extras.

		addExtraColumn(
			new ColumnDefinition(
				-256,
				new QualifiedName(reference.getTable(), "%PBINTERNAL%ROWID"),
				-256,
				1,
				20,
				0,
				false,
				null));

		addExtraColumn(
			new ColumnDefinition(
				-255,
				new QualifiedName(reference.getTable(), "%PBINTERNAL%ROWTS"),
				-255,
				4,
				4,
				0,
				false,
				null));


		recordCount = schema.getPosition();
		maxSize = schema.getWidth();
		temporary = (schema.getNullable() == 1);

  		// Both strings are used without a null check.
  		String l = schema.getDefaultValue();
  		String c  = schema.getComment();

		// A locale is only built when both parts are non-empty; otherwise it keeps its earlier
		// value.
		if (l.length() > 0 && c.length() > 0) {
		    // Build the locale from the stored language and country
			locale = new Locale(c.toLowerCase(), l.toUpperCase());
		}

		primaryKeyDef = schema.getKeyType();
		ownerSchema = schema.getValueType();
		storageId = schema.getOrdinal();
		type = schema.getPrecision(); 
		keyType = schema.getScale();

		// A type 2 definition with type code 1 is treated as type 1
		if (defType == 2 && type == 1) {
			defType = 1;
		}
	}

	/**
	 * Load the index descriptors of the table, those with
	 * page slot 1 first
	 */
	private void loadIndexes() throws dbexcpException {
		IndexEntry scan = new IndexEntry();
		scan.setObjectId(tableNumber);
		collxnVector entries = scan.findAll(1);

		// Replaces any previous child list, so a repeated load does not leave duplicates behind.
		childDefs = new collxnVector();

		collxnIEnumerator indexEnum = entries.elements();
		while (indexEnum.hasMoreElements()) {
			IndexEntry container = (IndexEntry)indexEnum.nextElement();

			// Two passes put page slot 1 entries first; getPrimaryIndex and findIndex return the
			// first match, so this order decides which index they pick.
			if (container.getPageSlot() == 1) {
				IndexDescriptor index = new IndexDescriptor(container, this);
				childDefs.addElement(index);
			}
		}
		indexEnum = entries.elements();
		while (indexEnum.hasMoreElements()) {
			IndexEntry container = (IndexEntry)indexEnum.nextElement();

			if (container.getPageSlot() != 1) {
				IndexDescriptor index = new IndexDescriptor(container, this);
				childDefs.addElement(index);
			}
		}
	}

	/**
	 * Load the handle from the catalog entry for this table
	 */
	private void createHandle() throws dbexcpException {
		ColumnLinkEntry link = new ColumnLinkEntry();

		link.setObjectId(objectId);
		link.setName(reference.getTable().getStringValue());
		// The result of find is not checked; the handle is built from the link whatever the lookup
		// returned.
		link.find(2);
		handle = new ColumnDescriptor(link, reference);
	}

}
