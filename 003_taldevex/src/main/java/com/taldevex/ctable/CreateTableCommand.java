package com.taldevex.ctable;

import com.taldevex.btree.BTreeCreator;
import com.taldevex.btree.BtreeLogger;
import com.taldevex.btree.BtreePageFactory;
import com.taldevex.btree.BtreePageUpdate;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.CheckConstraint;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.ConstraintSpec;
import com.taldevex.def.ForeignKeyConstraint;
import com.taldevex.def.OneByteType;
import com.taldevex.def.QualifiedName;
import com.taldevex.def.TableDef;
import com.taldevex.def.TwoByteType;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.file.FileIdMap;
import com.taldevex.grant.GrantCommand;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.ref.RowHandle;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.ColumnKeyList;
import com.taldevex.syscat.DatabaseDefinition;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysColumnDef;
import com.taldevex.syscat.SysColumnEntry;
import com.taldevex.syscat.SysConstraintEntry;
import com.taldevex.syscat.SysFlaggedRecord;
import com.taldevex.syscat.SysIndexDef;
import com.taldevex.syscat.SysIndexEntry;
import com.taldevex.syscat.SysIndexKeyRecord;
import com.taldevex.syscat.SysTableRef;
import com.taldevex.syscat.SyscatPageAccess;
import com.taldevex.table.TableAccessor;
import com.taldevex.table.TableStorage;
import com.taldevex.table.TableUndoRecord;
import com.taldevex.transxn.transxnBase;
import com.taldevex.wal.LogPosition;

import java.util.Locale;

/**
* The CreateTableCommand represents a parsed CREATE TABLE Statement.
*/
public class CreateTableCommand extends TransactionalCommand
{

	private TableDef tableDef;
	private int pageLimit = 0;
	private int    schemaId = 0;
	private int    tablespaceId = 0;
	/**
	 * Read from the current database when the command is constructed. Setters store uppercase, and
	 * a null falls back to database values in buildTableInfo.
	 */
	private String languageLocale = sessionManager.getCurrentDatabase().getDatabaseIniParams().getlanguageLocale();
	private String countryLocale  = sessionManager.getCurrentDatabase().getDatabaseIniParams().getCountryLocale();
	private boolean hasExtendedColumn = false;

	protected SqlDecimal dataSpace;
	protected SqlDecimal indexSpace;

	/**
	 * Set by validateColumns when an identity segment must wait for the primary key index, and
	 * consumed in createIndexes.
	 */
	private boolean pendingRowSet = false;

	/**
	 * Data root of the new table. It stays 0 for access method 2 until the primary key btree
	 * provides it.
	 */
	int tableRoot = 0;

	/**
	* Constructs an uninitialized CreateTableCommand.
	*/
	public CreateTableCommand()
	{
	}

	/**
	* Executes the command within the context of a transaction.
	* @exception dbexcpException Thrown if the command execution fails.
	*/
	public void execute() throws dbexcpException

	{
		// Mark the statement start so a failure can be undone
		LogPosition savepoint = getTransaction().setStmtBeginLSN();

		// The statement start is marked before this call, so a failure in the steps below also
		// undoes what this call wrote.
		super.execute();

		// validate the cache size
		cacheManager.getCacheManager().checkRestrictedVersionSize();

		/* On failure, undo the changes back to the statement start. */
		try
		{
			/*Initialize Table Entry */
			SysColumnDef pendingTable = buildTableInfo(); // pendingTable is the current Table entry

			/* Validate and save table definition. */
			validateColumns(pendingTable);

			/* Create the key indexes. */
			createIndexes(tableDef, pendingTable);

			/* Record the constraints. */
			addConstraints(tableDef);

			/* Add grants if necessary */
			grantSystemPrivileges();
		}
		catch (dbexcpException error)
		{
			// Only dbexcpException is undone here, and other exceptions leave without undo. The
			// order above matters. validateColumns assigns column object ids and may defer the
			// identity segment, and createIndexes uses both. The indexes createIndexes saves are
			// looked up again by addConstraints for foreign keys.
			RecoveryManager.getInstance().undoTo(savepoint);
			throw error;
		}
		finally
		{
			// Set on success and on failure alike.
			getTransaction().setAlterFlag(true);
		}
	}

	/**
	* Returns the unique command identifier for an instance of this class.
	* @return An integer that represents the command kind.
	*/
	public int getCommandId()
	{
		return 13;
	}


	/**
	* Returns the Table Definition for the Create Table request.
	* @return the table definition.
	*/
	public TableDef getTableDef()
	{
		return tableDef;
	}


	/**
	* Set the table definition.
	* @param definition TableDef
	*/
	public void setTableDef(TableDef definition)
	{
		tableDef = definition;
	}


	/**
	* Set the LOB space value.
	* @param tableset int
	*/
	public final void setTablespaceId(int tableset)
	{
		tablespaceId = tableset;
	}

	/**
	* Set the country locale.
	* @param country String
	*/

	public final void setCountryLocale(String country)
	{
		countryLocale = country.toUpperCase();
	}

	/**
	* Set the language locale.
	* @param language String
	*/
	public final void setLanguageLocale(String language)
	{
		languageLocale = language.toUpperCase();
	}

	/**
	* Set the table space value.
	* @param schema int
	*/
	public final void setSchemaId(int schema)
	{
		schemaId = schema;
	}

	public void setDataSpace(SqlDecimal size)
	{
		dataSpace = size;
	}

	public void setIndexSpace(SqlDecimal size)
	{
		indexSpace = size;
	}

	/**
	* Creates and opens a table segment bound to the given row handle.
	* @param rootPage int - The root page for the table.
	* @param ref RowHandle - Row reference for the segment
	*/
	public void createSegment(int rootPage, RowHandle ref) throws dbexcpException
	{
		TableAccessor prior = ref.getAccess();
		/*Initialize and open a segment */
		TableAccessor dataChain = new TableAccessor(rootPage);
		dataChain.bindRowHandle(ref);

		// Keeps the table id of an accessor already bound to the handle.
		if (prior != null)
			dataChain.setTableId(prior.getTableId());

		/* Default both values to 1 if unset. */
		dataSpace = (dataSpace == null) ? new SqlDecimal(1) : dataSpace;
		// Unset values default to 1 and stay set on this command, so later segments see the same
		// values.
		indexSpace = (indexSpace == null) ? new SqlDecimal(1) : indexSpace;

		SqlDecimal range = new SqlDecimal();
		range.subtract2(dataSpace, indexSpace);

		dataChain.setKeyRange(range, false);
		dataChain.setUpperBound(indexSpace);

		dataChain.open();
	}

	/**
	* Records unique, primary key, foreign key and check constraints.
	* @param table TableDef
	*/
	protected void addConstraints(TableDef table) throws dbexcpException
	{
		collxnIEnumerator enumAttributes = table.getAttributes();

		while (enumAttributes.hasMoreElements())
		{
			ConstraintSpec current = (ConstraintSpec)enumAttributes.nextElement();
			// Kinds 1 and 2 are unique and primary keys, 3 foreign keys and 5 checks. Any other
			// kind records nothing here.
			switch (current.getKind())
			{
				case 1:
				case 2:
					recordUniqueConstraint(table, current);
					break;
				case 3:
					recordForeignKey(table, (ForeignKeyConstraint)current);
					break;
				case 5:
					recordCheckConstraint(table, (CheckConstraint)current);
					break;
			}
		}
	}

	/**
	* Creates the index entries and btree pages for each key constraint of the table.
	* For a table with access method 2, keys other than the primary key are deferred
	* until the primary key has been processed.
	*/
	protected void createIndexes(TableDef table, SysColumnDef tableInfo) throws dbexcpException
	{
		ConstraintSpec primaryKey = null;
		// Modify mode means sequence 2, which is access method 2 or any booting table. The primary
		// key btree then becomes the table's data root, so it must be built before the other keys.
		boolean modify = (tableInfo.getSeqNo() == 2);

		SysTableRef index = new SysTableRef();
		int tableId = tableInfo.getPosition();
		index.setTableId(tableId);

		collxnVector attributes = table.getAttributeVector();
		// This is the original count, and elements appended past it are deferred copies. With [U,
		// P] in modify mode, U is appended giving [U, P, U]. P is then built, then the copy at 2,
		// and the vector is cut back to [U, P] below.
		int primaryIndex = attributes.size();

		for (int i = 0; i < attributes.size(); i++)
		{

			ConstraintSpec current = (ConstraintSpec)attributes.elementAt(i);

			if (current.isKeyType())
			{
				if (current.getKind() == 2)
				{
					/* Should not be more than one primary key. */
					if (primaryKey != null)
						throw new dbexcpException(15104);
					primaryKey = current;
				}
				else if (modify && (primaryKey == null))
				{
					/* Defer until the primary key has been seen. */
					if (i < primaryIndex)
						attributes.addElement(current);
					else
						throw new dbexcpException(15103);
					// The original element is skipped. Only its appended copy, reached after the
					// primary key, is built, and a copy reached with still no primary key raises
					// 15103.
					continue;
				}

				String constraintName =  current.getNameToken().getStringValue();
				String fileName = table.getQualifiedName().getTableName().getStringValue();

				index.setName(constraintName);
				index.setColumnCount(PasswordHasher.schemaIdFor(fileName));

				int tableset = current.getState();
				if (modify && (current.getKind() == 2))
				{
					tableset = schemaId;
				}

				// State is a size in kilobytes, so 8 gives an 8192 byte page, and 0 or less falls
				// back to the database page size. The modify primary key uses the table part size
				// instead.
				int extent = tableset;

				if (extent > 0) { //size given in kilobytes
					extent = extent * (int)1024; //convert to bytes
				} else { //otherwise use the database page size
					extent = sessionManager.getCurrentDatabase().getDatabaseIniParams().getDatabasePageSize();
				}

				int pageSize = extent;
				index.setOwnerId(tableset);

				int indexRootId;

				// Set when any key column is nullable. It is only computed when the length check
				// runs, so it stays false for precision 2.
				boolean entry = false;

				/* Verify the key length fits in a page */
				if (tableInfo.getPrecision() != 2)
				{
					collxnIEnumerator enumColumns = current.getColumnNames();
					long keySize = 0;
					while (enumColumns.hasMoreElements())
					{
						String columnName  = (String)enumColumns.nextElement();
						ColumnDef theColumn = table.findColumn(columnName);
						keySize += (theColumn.getStorageSize() + 2);
						if (theColumn.isNullable())
							entry = true;
					}

					if (modify)
					{
						if (current.getKind() == 2)
						{
							keySize = table.computeRowLength();
						}
						else
						{
							// primaryKey is non-null here, since non-primary keys in modify mode
							// are only reached after it.
							collxnIEnumerator enumColumn = primaryKey.getColumnNames();
							while (enumColumn.hasMoreElements())
							{
								String columnName  = (String)enumColumn.nextElement();
								ColumnDef theColumn = table.findColumn(columnName);
								keySize += (theColumn.getStorageSize() + 2);
							}
						}
					}
					else
					{
						keySize += 6;
					}

					// Example outside modify mode: columns of storage size 10 and 4 give 12 + 6 +
					// 6 + 4 = 28 bytes. This is checked against page size minus 50, which is 4046
					// for a 4096 page, and the error reports the excess.
					keySize += 4;

					if (keySize > (pageSize - 50))
					{
						Object[] tableParms = new Object[] {fileName,
														  tableDef.getQualifiedName().getSchemaName().getStringValue(), constraintName,
														  new Integer(pageSize).toString(),
														  new Long(keySize - (pageSize - 50)).toString()};
						throw new dbexcpException(10059, tableParms);
					}
				}

				int columnCount = current.getColumnCount();
				BtreePageUpdate page = null;
				boolean readControlPage = false;

				if (tableInfo.getPrecision() == 2 &&
						current.getKind() == 2)
				{
					/* Use the control page of the existing table. */
					readControlPage = true;

					indexRootId = tableId;

					index.setRowCount(12);

					// The control page is fetched locked and released after logging below, and
					// only this path releases it.
					page = BtreePageFactory.fetchControlPageLocked(tableInfo.getScale());
					page.setLevel(columnCount);
					page.setFreeSpace(columnCount);
					page.setRootPage(columnCount);
				}
				else
				{
					boolean build = false;

					FileIdMap.getCurrent().releaseFileId(tableset);

					if (modify)
					{
						index.setRowCount(12);

						// Foreign keys and unique keys with a nullable column are built without
						// the build flag. They carry the primary key columns after their own,
						// matching the types set below.
						if (current.getKind() != 3 &&
								(current.getKind() != 1 || !entry))
						{
							build = true;
						}
						else
						{
							/* Foreign and nullable unique keys also carry the primary key columns. */
							columnCount += primaryKey.getColumnCount();
							build = false;
						}
					}
					else
					{
						index.setRowCount(11);
					}

					// Type 5 tables get no btree, so page stays null and no column types,
					// collation log or root flags are written.
					if (table.getTableType() != 5)
					{
						BTreeCreator creator = new BTreeCreator(build);
						creator.build(columnCount, tableset);

						page = creator.getPage();

						page.finish();

						if (modify && (current.getKind() == 2))
						{
							// The primary key index becomes the table root
							tableRoot = page.getRootPage();
							// Saved now so the table entry holds the root. A deferred identity
							// segment is created on it.
							tableInfo.setDataRoot(tableRoot);
							tableInfo.save();

							if (pendingRowSet)
							{
								RowHandle reference = new RowHandle(table);
								createSegment(tableRoot, reference);
							}
						}
					}

					// The modify primary key shares the table's id, and every other index gets a
					// new object id.
					if (modify && (current.getKind() == 2))
					{
						indexRootId = tableId;
					}
					else
					{
						indexRootId = SyscatPageAccess.nextObjectId();
					}
				}

				index.setSchemaId(indexRootId);
				current.setOrdinal(indexRootId);

				/* Set the key column types in the btree page */
				if (page != null)
				{
					// Key positions count from 0 over the constraint's columns, then continue over
					// the primary key columns, so they cover columnCount.
					int i1 = 0;
					collxnIEnumerator enum1 = current.getColumns().elements();
					while (enum1.hasMoreElements())
					{
						setColumnType(table, (QualifiedName)enum1.nextElement(), i1, page);
						i1++;
					}

					if ( modify && ((current.getKind() == 3) ||
							(current.getKind() == 1 && entry)))
					{
						enum1 = primaryKey.getColumns().elements();
						while (enum1.hasMoreElements())
						{
							setColumnType(table, (QualifiedName)enum1.nextElement(), i1, page);
							i1++;
						}
					}

					BtreeLogger logger = new BtreeLogger();
					logger.logCollationChange(page, page.getFlags(),
					                          page.getCollationTypes(), table.getLocale(),
					                          page.getSkipFlags());

					index.setFlags(page.getRootPage());

					if (readControlPage)
						page.release();

				}


				// Page count marks the index kind, and findIndexId matches 4 when looking up a
				// foreign key's index.
				if (current instanceof TwoByteType)
					index.setPageCount(1);
				else if (current instanceof OneByteType)
					index.setPageCount(2);
				else
					index.setPageCount(4);

				/* Record each key column of the index */
				SysFlaggedRecord indexColumns = new SysFlaggedRecord();
				indexColumns.setTableId(tableId);
				indexColumns.setColumnId(indexRootId);

				collxnIEnumerator enumColumns = current.getColumnNames();
				short ordinalValue = 0;
				ColumnKeyList keyData = new ColumnKeyList();

				while (enumColumns.hasMoreElements())
				{
					String columnName  = (String)enumColumns.nextElement();
					ColumnDef theColumn = table.findColumn(columnName);
					// The object id is the column ordinal assigned in validateColumns.
					short pos = (short)theColumn.getObjectId();

					keyData.addEntry(pos, (byte)1, ordinalValue);
					indexColumns.setIndexId(pos);
					indexColumns.setFlag((byte)1);
					indexColumns.setOrdinal(ordinalValue);

					indexColumns.insert();
					ordinalValue++;
				}

				// findIndexId compares against these bytes.
				index.setDefaultBytes(keyData.toBytes());
				index.setType(DateTimeValue.currentTimestamp());
				index.save();
			}
		}

		if (attributes.size() > primaryIndex)
		{
			// Drops the deferred copies so addConstraints records each constraint once.
			attributes.setSize(primaryIndex);
		}

		if (modify && primaryKey == null)
		{
			// Also raised for a modify-mode table with no key constraints at all.
			throw new dbexcpException(15103);
		}
	}

	/**
	* Returns a SysIndexDef object describing a column.
	* @param owner String Schema value of the table.
	* @param indexId int Table object id.
	* @param columnDef ColumnDef Column definition.
	* @param cattableid int Ordinal of the column.
	* @return SysIndexDef column entry.
	* @exception dbexcpException and exception.
	*/
	protected SysIndexDef buildColumnDef(String owner, int indexId, ColumnDef columnDef, int cattableid) throws dbexcpException
	{
		SysIndexDef info = new SysIndexDef();

		info.setIndexId(indexId);
		info.setName(columnDef.getName().getName().getStringValue());
		// The column ordinal goes into setTableId, and findIndexId and recordColumns read it back
		// through getTableId.
		info.setTableId(cattableid);
		info.setColumnId(columnDef.getPosition());
		// setUnique carries the nullable flag: 1 for nullable, 0 otherwise.
		if (columnDef.isNullable())
			info.setUnique((byte)1);
		else
			info.setUnique((byte)0);
		info.setKeyFlags(columnDef.getLength());

		info.setPageSize(columnDef.getScale());

		info.setOrdinal(columnDef.getType2());
		// A missing default is stored as a single space.
		if (columnDef.getDefaultValue() == null)
			info.setComment(" ");
		else
			info.setComment(columnDef.getDefaultValue().getStringValue());

		return info;
	}


	/**
	* Define a SysTable table entry.
	* @return SysColumnDef New Table
	* @exception dbexcpException if the table already exists.
	*/
	protected SysColumnDef buildTableInfo() throws dbexcpException
	{
		// Reset so a repeated execution does not keep an earlier root.
		tableRoot = 0;

		String tableName = getTableName();
		DatabaseDefinition database = PasswordHasher.findDatabase(tableName);

		int tableNumber = database.getKeyCount();
		tableDef.setTableNumber(tableNumber);

		String schemaname = tableDef.getQualifiedName().getSchemaName().getStringValue();

		//if the database is not booting then check the database for a table with the same name
		if (sessionManager.getCurrentDatabase().getBootPass() == 0)
		{
			// The duplicate name check runs only outside boot. While booting the existing entry is
			// reused.
			if (PasswordHasher.findEntry(tableName, schemaname) != null)
				throw new dbexcpException(15011, new Object[]{tableName, schemaname});
		}

		SysColumnDef info = new SysColumnDef();
		info.setTableId(tableNumber);
		info.setName(schemaname);

		int pageId = 0;
		if (sessionManager.getCurrentDatabase().getBootPass() == 0)
		{
			int precision = tableDef.getTableType();
			// Type 3 tables and access method 2 tables allocate no space here. Type 5 tables
			// allocate space but get no data root.
			if (precision != 3 && tableDef.getAccessMethod() != 2)
			{
				transxnBase trans = getTransaction();
				allocateSpace(schemaId, trans);
				allocateSpace(tablespaceId, trans);

				if (precision != 5)
				{
					TableAccessor tableSegment = new TableAccessor();
					tableRoot = tableSegment.createRoot(trans, schemaId, tablespaceId);
				}
			}
			pageId = SyscatPageAccess.nextObjectId();

			info.setPrecision(precision);
			info.setSeqNo(tableDef.getAccessMethod());

			// Type 5 tables write no undo record.
			if (precision != 5)
			{
				TableUndoRecord record = new TableUndoRecord();
				record.record(tableName, schemaname, pageId);
			}
		}
		else
		{
			/* While booting, reuse the existing entry */
			pageId = PasswordHasher.findRootId(schemaname);
			tableRoot = SyscatPageAccess.getHeaderValue(pageId);

			// Booting entries get precision 2 and sequence 2, which puts createIndexes in modify
			// mode and skips the key length check.
			info.setPrecision(2);
			info.setSeqNo((short) 2);
		}

		tableDef.setCatalogId(pageId);
		info.setLength(schemaId);
		info.setFlags(tablespaceId);
		info.setPosition(pageId);
		info.setDataRoot(tableRoot);
		info.setSortOrder(tableDef.getFlags());

		DateTimeValue created = DateTimeValue.currentTimestamp();

		info.setDataType(created);
		info.setDefaultValue(created);

		// A null locale part falls back to the database values for the stored entry. The table
		// locale is set only when both parts are present.
		info.setComment(this.countryLocale == null ? database.getMaxValue() : this.countryLocale);
		info.setRemarks(languageLocale == null ? database.getComment() : languageLocale);

		//set table definition object according to locale info
		if (this.countryLocale != null && languageLocale != null)
		    tableDef.setLocale(new Locale(languageLocale.toLowerCase(), this.countryLocale.toUpperCase()));

		return info;
	}

	/**
	* Validates the column definitions and builds their entries.
	* @param table SysColumnDef
	*/
	protected void validateColumns(SysColumnDef table) throws dbexcpException
	{
		collxnVector vector = new collxnVector();
		int i = 0;
		ColumnDef columnDef = null;

		String fileName = table.getName();
		int objectId = table.getPosition();

		collxnIEnumerator enumAttr = tableDef.getColumns();

		while (enumAttr.hasMoreElements())
		{
			columnDef = (ColumnDef)(enumAttr.nextElement());


			// Skipped in modify mode. needsSizeCheck also refreshes pageLimit, which the error
			// reports.
			if (table.getSeqNo() != 2 && !needsSizeCheck(columnDef.getType2(), columnDef.getLength()))
			{
				// Only these types may exceed the limit, and they mark hasExtendedColumn. Types 12
				// and 1 raise 15014.
				if ((columnDef.getType2() != 30) &&
						(columnDef.getType2() != 40) &&
						(columnDef.getType2() != 124)	 &&
						(columnDef.getType2() != 121) &&
						(columnDef.getType2() != 122) &&
						(columnDef.getType2() != 123))
				{
					Object[] tableParms = new Object[] {getTableName(),
														fileName, columnDef.getName().getName().getStringValue(), new Integer(pageLimit)};
					throw new dbexcpException(15014, tableParms);
				}
				hasExtendedColumn = true;
			}

			// 0-based in declaration order. createIndexes reads it back as the key column
			// position.
			columnDef.setObjectId(i);

			SysIndexDef thisRef = buildColumnDef(fileName, objectId, columnDef, i++);
			vector.addElement(thisRef);

			// In modify mode tableRoot is still 0, so the segment waits for the primary key btree
			// in createIndexes.
			if (columnDef.isIdentity() && (table.getPrecision() != 5))
			{

				/* Defer the segment until the primary key index exists */
				if (table.getSeqNo() == 2)
				{
					pendingRowSet = true;
				}
				else
				{
					RowHandle reference = new RowHandle(tableDef);
					createSegment(tableRoot, reference);

				}
			}
		}

		if (!table.isComplete())
			throw new dbexcpException(15011, new Object[] {getTableName(), fileName});

		/* If any column entry is incomplete update
			the status and return the exception. */
		collxnIEnumerator enum1 = vector.elements();
		while (enum1.hasMoreElements())
		{
			SysIndexDef item1 = (SysIndexDef)enum1.nextElement();

			// Stops at the first incomplete column, marking it status 1 and the table status 2.
			if (!item1.isComplete())
			{
				item1.setStatus(1);
				table.setStatus(2);
				throw new dbexcpException(15019, new Object[] {getTableName(), fileName, item1.getName()});
			}
		}
		enumAttr.releaseResources();
		enum1.releaseResources();
	}

	/**
	* Record a check constraint.
	* @param table TableDef Target Table
	* @param current CheckConstraint of the Table.
	*/
	private void recordCheckConstraint(TableDef table, CheckConstraint current) throws dbexcpException
	{
		String fileName = table.getQualifiedName().getTableName().getStringValue();
		String schemaName = table.getQualifiedName().getSchemaName().getStringValue();

		int constraintId = insertConstraint(table, current, "C");

		SysConstraintEntry entry = new SysConstraintEntry(PasswordHasher.schemaIdFor(fileName),
														  PasswordHasher.objectIdFor(fileName, schemaName), constraintId, current.getDescription());
		entry.insert();

		recordColumns(PasswordHasher.schemaIdFor(fileName),
					  PasswordHasher.objectIdFor(fileName, schemaName),
					  constraintId, current.getColumns());

	}

	/**
	* Record a foreign key constraint on a table being created.
	* @param table TableDef Table being evaluated.
	* @param current ForeignKeyConstraint Foreign key
	*/
	private void recordForeignKey(TableDef table, ForeignKeyConstraint current) throws dbexcpException
	{
		String fileName = table.getQualifiedName().getTableName().getStringValue();
		String filelib = table.getQualifiedName().getSchemaName().getStringValue();
		current.getNameToken().getStringValue();

		/* The referenced table. */
		RowHandle reference = current.getReference();

		String parentLibrary = reference.getSchemaToken().getStringValue();
		String parentFile = reference.getNameToken().getStringValue();
		int parentId = current.getIndexSpec().getIndexId();

		int objectId = insertConstraint(table, current, "F");

		// The child index is found by its column list and page count 4. If none matches, 1 is
		// stored.
		SysIndexEntry apply = new SysIndexEntry(PasswordHasher.schemaIdFor(fileName),
												PasswordHasher.objectIdFor(fileName, filelib),
												objectId,
												findIndexId(fileName, filelib, current.getColumns(), 4),
												PasswordHasher.schemaIdFor(parentFile),
												PasswordHasher.objectIdFor(parentFile, parentLibrary),
												parentId,
												(short)current.getKeyColumnCount(),
												current.isCascadeDelete() ? (byte)1 : (byte)0,
												current.getDeleteRule(), current.getUpdateRule());

		apply.insert();

		recordColumns(PasswordHasher.schemaIdFor(fileName),
					  PasswordHasher.objectIdFor(fileName, filelib),
					  objectId, current.getColumns());


	}

	/**
	* Record a unique or primary key constraint for the target table.
	* @param table TableDef Table being indexed.
	* @param current ConstraintSpec Key constraint
	*/
	private void recordUniqueConstraint(TableDef table, ConstraintSpec current) throws dbexcpException
	{
		int pageId = 0;

		if (current.getKind() == 2)
			pageId = insertConstraint(table, current, "P");
		else
			pageId = insertConstraint(table, current, "U");


		String fileName = table.getQualifiedName().getTableName().getStringValue();
		String filelib = table.getQualifiedName().getSchemaName().getStringValue();
		recordColumns(PasswordHasher.schemaIdFor(fileName),
					  PasswordHasher.objectIdFor(fileName, filelib), pageId, current.getColumns());

	}

	/**
	* Inserts a column entry for each column of a constraint.
	* @param schemaId int Schema identifier.
	* @param tableId int Table identifier.
	* @param columnId int Constraint identifier.
	* @param keys collxnVector List of columns for the constraint.
	* @exception dbexcpException and exception.
	*/
	private void recordColumns(int schemaId, int tableId, int columnId, collxnVector keys)
		throws dbexcpException
	{
		int valueIndex = 0;

		// Key ordinals count from 0 in constraint column order.
		for (int i = 0; i < keys.size(); i++)
		{
			QualifiedName column = (QualifiedName)keys.elementAt(i);

			/* Lookup column entry, and write key column entry. */
			SysIndexDef definition =
				PasswordHasher.findIndexDef(tableId, column.getName().getStringValue());

			SysIndexKeyRecord entry =
				new SysIndexKeyRecord(schemaId, tableId, columnId,
									  definition.getTableId(), (short)valueIndex);

			entry.insert();
			valueIndex++;
		}
	}

	/**
	* General function for inserting a constraint entry.
	* @param table TableDef Table of the constraint.
	* @param current ConstraintSpec Constraint to insert.
	* @param redoType String Constraint type code.
	* @return the new constraint number.
	*/
	private int insertConstraint(TableDef table, ConstraintSpec current, String redoType)
		throws dbexcpException
	{
		String fileName = table.getQualifiedName().getTableName().getStringValue();
		String filelib = table.getQualifiedName().getSchemaName().getStringValue();
		String constraintName =  current.getNameToken().getStringValue();

		int constraintNumber = 0;
		// Each constraint gets a new object id, which is returned for its column records.
		constraintNumber = SyscatPageAccess.nextObjectId();

		int precision =  PasswordHasher.schemaIdFor(fileName);
		int length = PasswordHasher.objectIdFor(fileName, filelib);

		byte deferrable = current.isDeferrable() ? (byte)1 : (byte)0;
		byte enforced = current.isEnforced() ? (byte)1 : (byte)0;
		short location = (short)current.getColumns().size();

		new DateTimeValue();
		SysColumnEntry entry = new SysColumnEntry(precision, length, constraintName,
												  constraintNumber, redoType, deferrable, enforced,
												  location, DateTimeValue.currentTimestamp());
		entry.insert();

		return constraintNumber;
	}

	private int findConstraintId(String fileName, String filelib, String name) throws dbexcpException
	{
		return PasswordHasher.findIndexByName(PasswordHasher.objectIdFor(fileName, filelib), name).getTableId();
	}

	/**
	* Set the key type of a column at the given key position of the index page.
	* @param table TableDef
	* @param columnName QualifiedName Column of the key.
	* @param index int Position of column in the key.
	* @param page BtreePageUpdate Current Index Page.
	* @exception dbexcpException
	*/
	private void setColumnType(TableDef table, QualifiedName columnName, int index, BtreePageUpdate page) throws dbexcpException
	{
		Locale locale = table.getLocale();

		int fieldType = table.findColumn(columnName.getName().getStringValue()).getType2();

		// Maps 124 to 40 and 121 to 123 to 30, the same groups needsSizeCheck treats alike, so
		// collation also applies to 124.
		if (fieldType == 124)
			fieldType = 40;
		else if ((fieldType == 121) ||
				 (fieldType == 122) ||
				 (fieldType == 123))
			fieldType = 30;


		page.setLinks2(fieldType, index);
		page.setKeyCounts(1, index);

		/* Set Collation type if necessary*/
		if (locale != null &&
				((fieldType == 1) ||
				 (fieldType == 12)    ||
				 (fieldType == 40)))
			page.setLocale(locale);
	}

	/**
	* Returns the id of the index on the given columns with the given page count value.
	* @param fileName String Table name.
	* @param constraint String Schema name.
	* @param keys collxnVector List of column names.
	* @param type int Page count value to match.
	* @return the index id, or 1 if none matches.
	*/
	private int findIndexId(String fileName, String constraint, collxnVector keys, int type)
		throws dbexcpException
	{
		SysTableRef reference = new SysTableRef();

		ColumnKeyList keyValues = new ColumnKeyList();
		ColumnKeyList value = new ColumnKeyList();

		int objectId = PasswordHasher.objectIdFor(fileName, constraint);
		short ordinal = 0;

		collxnIEnumerator enumKeys = keys.elements();
		while (enumKeys.hasMoreElements())
		{
			SysIndexDef column = PasswordHasher.findIndexDef(objectId, ((QualifiedName)enumKeys.nextElement()).getName().getStringValue());

			// Built from column ordinals in the given order for comparison with each index's
			// stored key bytes.
			keyValues.addEntry((short)column.getTableId(), (byte)1, ordinal);
			ordinal++;
		}

		reference.setTableId(objectId);
		collxnVector matches = reference.listIndexes(1);

		collxnIEnumerator enumMatches = matches.elements();

		while (enumMatches.hasMoreElements())
		{
			SysTableRef out = (SysTableRef)enumMatches.nextElement();

			value.fromBytes(out.getDefaultBytes());

			/* If the index is found, return its id. */
			if (value.matches(keyValues) && (out.getPageCount() == type))
			{
				// The first matching index wins.
				return out.getSchemaId();
			}
		}

		return 1;
	}

	/**
	* Returns the table name of the table definition.
	*/
	private String getTableName() throws dbexcpException
	{
		return tableDef.getQualifiedName().getTableName().getStringValue();
	}

	/**
	*
	* @param objectType int Type to check.
	* @param objectLength int Length to check.
	* @return boolean false if the column type is size checked and the length exceeds the page limit, else true.
	*/
	private boolean needsSizeCheck(int objectType, int objectLength) throws dbexcpException
	{
		if (
			(objectType == 12) ||
			(objectType == 1) ||
			(objectType == 40) ||
			(objectType == 124) ||
			(objectType == 30) ||
			(objectType == 121) ||
			(objectType == 122) ||
			(objectType == 123))

		{
			// Side effect: pageLimit is updated for every checked type.
			pageLimit = TableStorage.resolvePageSize(schemaId);
			if (objectLength <= pageLimit)
				return true;
			else
				return false;
		}
		return true;
	}

	private sessionManager getSession()
	{
		return sessionManager.getSessionManager();
	}

	/* Checks to see if we need to add grants */
	private void grantSystemPrivileges() throws dbexcpException
	{
		// Only type 5 tables get the four privileges written below.
		if (tableDef.getTableType() != 5)
			return;

		GrantCommand grantCommand = new GrantCommand();
		grantCommand.writeTablePrivilege(tableDef.getTableNumber(), tableDef.getCatalogId(), "I", 7, 4);
		grantCommand.writeTablePrivilege(tableDef.getTableNumber(), tableDef.getCatalogId(), "U", 7, 4);
		grantCommand.writeTablePrivilege(tableDef.getTableNumber(), tableDef.getCatalogId(), "D", 7, 4);
		grantCommand.writeTablePrivilege(tableDef.getTableNumber(), tableDef.getCatalogId(), "S", 7, 4);
	}

}
