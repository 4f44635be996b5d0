package com.taldevex.cindex;

import com.taldevex.backup.backupManager;
import com.taldevex.btree.BTreeCreator;
import com.taldevex.btree.BTreeLoader;
import com.taldevex.btree.BtreeKey;
import com.taldevex.btree.BtreeLogger;
import com.taldevex.btree.BtreePageFactory;
import com.taldevex.btree.BtreePageUpdate;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.TransactionalCommand;
import com.taldevex.datatype.DatetimeValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.DefContextManager;
import com.taldevex.def.IndexDef;
import com.taldevex.def.TableDef;
import com.taldevex.def.TableRefContract;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.ref.ColumnRef;
import com.taldevex.ref.RowHandle;
import com.taldevex.session.sessionManager;
import com.taldevex.sort.ExternalSorter;
import com.taldevex.sort.Sorter;
import com.taldevex.syscat.ColumnKeyList;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysFlaggedRecord;
import com.taldevex.syscat.SysTableRef;
import com.taldevex.syscat.SyscatPageAccess;
import com.taldevex.table.ColumnMap;
import com.taldevex.table.TableAccessor;
import com.taldevex.table.TableStorage;

import java.text.Collator;
import java.util.Locale;

 /**
  * CreateIndexCommand is used to contain the details and code
  * to create an index on a table - - the insertion of catalog
  * information
  */

public class CreateIndexCommand
    extends TransactionalCommand
{
  /**
   * Holds the qualified index name from the parser; the indexed table is held in tableRef.
   */
  private TableRefContract tableDef;
  private RowHandle tableRef;
  private int indexType;
  private int sortMode;
  /**
   * In kilobytes; 0 means keys are sized against the database page size.
   */
  private int freeSpaceKb = 0;
  private boolean unique = false;
  /**
   * On a clustered table execute appends primary path columns after the parsed ones, and
   * writeIndexCatalog depends on that order to leave them out.
   */
  private collxnVector columns;

  //
  // Reused from one row to the next when the clustered key data is
  // serialized, instead of creating a new one each time through the loop.
  //

  private BufferWriter pageBuffer = null;

  /**
  * When set, the catalog checks are skipped and an existing index
  * entry is updated instead of inserted.
  */

  private boolean checksDisabled = false;

  /**
  * Creates internal vector of index columns.
  */
  public CreateIndexCommand()
  {
    columns = new collxnVector();
  }

  /**
   * Sets the type of this index to be used with the b-tree.
   * @param ty Index type.
   */
  public final void setIndexType(int ty)
  {
    indexType = ty;
  }

  /**
   * Sets the sort mode of this index to be used with the b-tree.
   * @param mode Sort mode.
   */
  public final void setSortMode(int mode)
  {
    sortMode = mode;
  }

  /**
   * Indicates whether this index is unique or not.
   * @param un True for a unique index.
   */
  public final void setUnique(boolean un)
  {
    unique = un;
  }

  /**
   * Sets the page size of the index.
   * @param kb Page size in kilobytes; 0 uses the database page size.
   */
  public final void setFreeSpaceKb(int kb)
  {
    freeSpaceKb = kb;
  }

  /**
   * Turns off the catalog checks for this command.
   */
  public void disableChecks()
  {
    checksDisabled = true;
  }

  /**
   * executes the create index command and it does that
   * building the insert
   * statements to catalog and internal storage.
   * @exception dbexcpException Error creating index.
   */
  public void execute()
      throws dbexcpException
  {
    int size = 0;
    TableAccessor rows = null;
    BtreeKey lastKey = null;
    TableDef td = null;
    IndexDef def = null;

    // the below elements will be released in the finally part
    BTreeLoader loadTree = null;
    collxnIEnumerator iter = null;
    collxnIEnumerator results = null;

    // Runs before the backup latch is taken, so a failure here leaves nothing to release.
    super.execute();

    cacheManager.getCacheManager().checkRestrictedVersionSize();

    // hold off backups while the index is created

    backupManager.getBackupManager().getBackupSyncLatch();

    // From here on the backup latch is held; the finally block releases it on every path,
    // including the early return for a conflicting index.
    try
    {
			// Get the table definition information
			td = tableRef.getTableDef();

			if (td.getTableType() == 3)
			{
				throw new dbexcpException(15066);
			}

			// Make sure the index that we are trying to create
			// does not exist on the table specified.

			if (indexExists())
			{
				Object[] p = new Object[]
						{
						tableRef.getSchemaToken().getStringValue(),
						tableRef.getNameToken().getStringValue(),
						tableDef.getTableName().getStringValue()
				};

				throw new dbexcpException(15012, p);
			}

			// If an existing index already matches the one being
			// created, report a warning and create nothing.

			if (hasConflictingIndex())
			{
				Object[] p = new Object[]
						{
						tableRef.getSchemaToken().getStringValue(),
						tableRef.getNameToken().getStringValue(),
						tableDef.getTableName().getStringValue()
				};

				dbexcpException e = new dbexcpException(15069, p);

				sessionMgr().getCurrentSession().addWarning(e);

				// The finally block still runs, so the latch is released; no lock has been taken
				// yet.
				return;
			}


			// calculate the space needed by a key;
			// each item carries two extra bytes
			long need = 0;
			boolean nullable = false;
			ColumnDef intern = null;

			collxnIEnumerator elem = columns.elements();
			while (elem.hasMoreElements())
			{
				intern =
					((IndexColumn) elem.nextElement()).
						getExpression().getColumnRef().getColumnDef();

				// Each item costs its maximum length plus 2 bytes, so a 10-byte column counts as
				// 12.
				need += intern.getMaxLength() + 2L;

				if (intern.isNullable())
				{
					// A single nullable parsed column keeps the primary path columns appended to a
					// primary index.
					nullable = true;
				}
			}

			int addedColumns = 0;
			int columnCount = 0;

			// access method 2: the table is stored on a clustered path
			if (td.getAccessMethod() == 2)
			{
				// The columns of the primary path are appended to the key,
				// unless this is a primary index without nullable columns.

				sortMode = IndexParseConstants.ALTER_INDEX_TYPE;

				// def is set only on clustered tables; every later use is guarded by the same
				// access method test, or by sortMode being ALTER_INDEX_TYPE, which only this
				// branch sets.
				def = td.findPrimaryPath();

				int count = def.getColumnCount();
				for (int i = 0; i < count; i++)
				{
					int colOrd = def.getColumnId(i);
					ColumnDef colDef = td.findColumnById(colOrd);
					ColumnRef col = tableRef.getOrCreateColumnRef(colDef);

					tableRef.getCurrentRow().clearColumn(colOrd);

					// Counted even when the column is not appended, because it is then serialized
					// into the key data instead.
					need += colDef.getMaxLength() + 2L;

					if (indexType != IndexParseConstants.PRIMARY_INDEX_KIND || nullable)
					{

						addedColumns++;

						ColumnExpression colExpr =
							new ColumnExpression(col);

						IndexColumn columnEntry =
							new IndexColumn(colExpr);

						columnEntry.setSortOrder( def.getColumnNullability(i) );

						columns.addElement(columnEntry);
					}

				}


				// The number of appended columns, passed to allFlagged in the duplicate check.
				columnCount = addedColumns;
			}
			else
			{
				// Heap keys end with the row id, which counts as one item for allFlagged.
				columnCount = 1;

				// room for the row id
				need += 6L;
			}

			// Four more bytes go on top of the items: two 10-byte columns on a heap table give 12
			// + 12 + 6 + 4 = 34.
			long total = need + 4L;

			if (freeSpaceKb > 0)
			{
				// Kilobytes to bytes: 4 gives 4096.
				size = freeSpaceKb * 1024;
			}
			else
			{
				size =
					sessionManager.getCurrentDatabase().getDatabaseIniParams().
						getDatabasePageSize();
			}

			// a key must fit in a page less 50 bytes
			if (total > (size - 50))
			{
				// The last argument is the overflow: a 4100-byte key on a 4096-byte page reports
				// 4100 - 4046 = 54.
				throw
					new dbexcpException(
						10059,
						new Object[]
						{
							tableRef.getSchemaToken().getStringValue(),
							tableRef.getNameToken().getStringValue(),
							tableDef.getTableName().getStringValue(),
							new Integer(size).toString(),
							new Long(
								total - (size - 50)).toString()
						});
			}

			// A 34-byte key gives ceil(25.5) = 26. Since total is at least 4, keySize is at least
			// 3, so the division below cannot be by zero.
			int keySize = (int) Math.ceil((int) total * IndexParseConstants.DEFAULT_FILL_FACTOR);

			// The multiplication runs first: a sort size of 64 with 26-byte keys gives 65536 / 26
			// = 2520.
			int sortSize = 1024
							* sessionManager.getCurrentDatabase().
							getDatabaseIniParams().getSortSize() / keySize;

			// set unless the database is newly created
			boolean committed = !cacheMgr().isNewMedia();

			releaseLock(freeSpaceKb, getTransaction());

			// rows is assigned before either branch, so the finally block unlocks and closes it
			// even when one of the checks below throws.
			rows = tableRef.getTableAccessor();

			// A temporary table must be empty and not active in the session; otherwise 25034 is
			// thrown.
			if (rows.isTemporary())
			{
				TableStorage.
					tryLockWithTransaction(tableRef.getSchemaId() * -1,
										  null,
										  (byte) 5,
										  true,
										  getTransaction());

				int access = 0;

				if (td.getAccessMethod() == 2)
				{
					BtreePageUpdate page =
						BtreePageFactory.
							fetchControlPage(
								rows.getControlPageId());

					// The control page is latched only while its flags are read and is unlatched
					// before the array is used.
					page.latch((byte) 1);

					int[] schemas = page.getFlags();

					page.unlatch();
					// On a clustered table the last flag entry is tested against 0, where a heap
					// table uses the row count.
					access = schemas[schemas.length - 1];
				}
				else
				{
					access = rows.getRowCount();
				}

				if (access != 0)
				{
					throw
						new dbexcpException(
							25034,
							new Object[] {
								tableRef.getSchemaToken().getStringValue(),
								tableRef.getNameToken().getStringValue()
							});
				}

				// The scan list is cleared only once the table is known to be empty.
				rows.getScanList().clear();

				if (sessionMgr().isTempTableActive(tableRef.getSchemaId()))
				{
					throw
						new dbexcpException(
							25034,
							new Object[]
							{
								tableRef.getSchemaToken().getStringValue(),
								tableRef.getNameToken().getStringValue()
							});
				}
			}
			else
			{
				rows.lock((byte) 3, getTransaction());
			}

			// table type 5 gets a catalog entry only, no b-tree is loaded
			if (tableRef.getTableDef().getTableType() != 5)
			{
				// a primary index on a clustered path without nullable
				// columns is loaded with the flag set

				if (sortMode == IndexParseConstants.ALTER_INDEX_TYPE
					&& indexType == IndexParseConstants.PRIMARY_INDEX_KIND && !nullable)
				{
					// This is the same case in which primary path values are serialized as the key
					// data further below.
					loadTree =
						new BTreeLoader(freeSpaceKb, true);
				}
				else
				{
					loadTree =
						new BTreeLoader(freeSpaceKb, false);
				}

				Sorter sorter = null;
				Collator coll = null;

				Locale locale = tableRef.getTableDef().getLocale();

				if (locale != null)
				{
					// Without a table locale the collator stays null, and string items carry no
					// collator.
					coll = Collator.getInstance(locale);
				}

				ColumnMap curRow = tableRef.getCurrentRow();

				// If the table has a clustered path then we will
				// read the table using the clustered path

				if (td.getAccessMethod() == 2)
				{
					tableRef.setTableId(def.getRootPageId());
					tableRef.setColumn(def);
					tableRef.setSharedAccess(true);
				}

				iter = tableRef.rowIterator();

				// make the sort object with the collator
				sorter = new ExternalSorter(coll);
				sorter.open(tableRef.getTypeCode(), sortSize);

				while (iter.hasMoreElements())
				{
					iter.nextElement();

					// New instance of a key object
					BtreeKey columnEntry =
						new BtreeKey();

					// This is the key generation step,
					// one item for each column

					elem = columns.elements();
					while (elem.hasMoreElements())
					{
						IndexColumn column =
							(IndexColumn)
								elem.nextElement();

						ColumnExpression colExpr =
							column.getExpression();

						// The expression is bound to its own reference context before every
						// evaluate, once per column for each row.
						colExpr.getReferenceContext().setExpression(colExpr);

						colExpr.evaluate();

						ByteStream value = colExpr.getResult().getBytes();

						switch (colExpr.getDataType())
						{
							case 1:
							case 12:
							case 40:
								// these types compare with the table's collator
								value.setCollator(coll);
								break;
							default:
								break;
						}

						// Only descending columns are changed; ascending values go into the key
						// exactly as evaluated.
						if (column.getSortOrder() == IndexParseConstants.DESCENDING_ORDER)
						{
							if (value.getCollator() == null)
							{
								value = value.resizedCopy(0);
							}
							else
							{
								value.setReversed(true);
							}
						}

						// clear the null flag of null values
						if (value.isNull() && committed)
						{
							// On a database that is not newly created, a null becomes a
							// zero-length, non-null item.
							value.setNull(false);
							value.setLength(0);
						}

						columnEntry.addItem(value);

					} // end while more items in elem

					// ALTER_INDEX_TYPE is set only for clustered tables; heap keys get the row id
					// instead.
					if (sortMode == IndexParseConstants.ALTER_INDEX_TYPE)
					{
						// If the index is a primary index and it does
						// not have nullable columns in it
						if (indexType == IndexParseConstants.PRIMARY_INDEX_KIND && !nullable)
						{
							// Serialize the columns of the primary path
							// as the data of the key
							int count = def.getColumnCount();
							// Each value costs its length plus the size of its length prefix.
							int serialLength = 0;
							int columnNumber = 0;
							ByteStream colValue = null;
							int sourceColNum = 0;
							for (columnNumber = 0; columnNumber < count; columnNumber += 1)
							{
								sourceColNum = def.getColumnId(columnNumber);
								colValue = curRow.getColumnValue(sourceColNum);
								serialLength += colValue.getLength();
								// room for the length in front of each item
								serialLength += ByteStream.sizeOfLength(colValue.getLength());
							}

							// Now serialize into the keys data
							byte buffer[] = new byte[serialLength];
							// A new array is made for every row and passed to the key through
							// setData; only the writer is reused across rows.
							ByteStream bufMgr = new ByteStream(buffer);

							if (pageBuffer == null)
							{
								pageBuffer =
									new BufferWriter(bufMgr);
							}
							else
							{
								pageBuffer.setBuffer(bufMgr);
							}

							// This pass must write the same columns in the same order as the
							// sizing pass, or the writes will not match the buffer length.
							for (columnNumber = 0; columnNumber < count; columnNumber += 1)
							{
								ByteStream fieldValue = curRow.getColumnValue(def.getColumnId(columnNumber));
								pageBuffer.writeField(fieldValue);
							}
							columnEntry.setData(bufMgr);
						}
					}
					else
					{
						// Add RowID
						columnEntry.addItem(curRow.getRowId());
					}

					columnEntry.relocate();

					sorter.add(columnEntry);
					columnEntry = null;

				} // end while more elements

				// Includes the appended primary path columns.
				int keyCount = columns.size();

				// distinct value counts for each key prefix
				int[] key = new int[keyCount];

				sorter.sort();
				results = sorter.getResults();

				while (results.hasMoreElements())
				{
					BtreeKey opKey =
						(BtreeKey)
							results.nextElement();

					// The first key starts every prefix count at 1; an empty table leaves all
					// counts at 0.
					if (lastKey == null)
					{
						for (int i = 0; i < keyCount; i += 1)
						{
							key[i] = 1;
						}
					}
					else
					{
						// position of the first differing column, 0 if equal

						int kd =
							lastKey.absCompareMode(opKey, committed);

						// A difference past the parsed columns, or no difference at all, means the
						// parsed values repeat: with 2 parsed and 1 appended column, kd of 3 or 0
						// counts as a duplicate.
						if ((kd > keyCount - addedColumns) || kd == 0)
						{
							// Keys for which allFlagged(columnCount) holds never raise the
							// duplicate error, whatever the index kind.
							if (!opKey.allFlagged(columnCount))
							{
								if ((indexType == IndexParseConstants.PRIMARY_INDEX_KIND)
									|| (indexType == IndexParseConstants.UNIQUE_INDEX_KIND))
								{
									// There are duplicate key values.
									throw new dbexcpException(25229);
								}
							}
						}

						// Each prefix from the first differing position onward gains one distinct
						// value: with three columns, kd of 2 adds 1 to key[1] and key[2].
						if (kd <= keyCount && kd != 0)
						{
							for (int i = Math.abs(kd) - 1; i < keyCount;
												i += 1)
							{
								key[i] += 1;
							}
						}

					} // end else

					lastKey = opKey;
					loadTree.append(opKey);

				} // while more elements at the end of the iteration

				// The root is filled in only after every key has been appended.
				BtreePageUpdate r = loadTree.getRoot();

				r.prepareUpdate();

				r.setLevel(keyCount);

				int ix;

				for (ix = 0; ix < keyCount; ix += 1)
				{
					int k = key[ix];
					r.setKeyInfo(k, ix);
				}

				r.setFreeSpace(keyCount);

				for (ix = 0; ix < keyCount; ix += 1)
				{
					int dt = ((IndexColumn)
								this.columns.elementAt(ix)).
									getExpression().getDataType();

					// Types 124 and 121 to 123 are stored as 40 and 30, and the locale test below
					// uses the mapped type.
					if (dt == 124)
					{
						dt = 40;
					}
					else if (dt == 121 || dt == 122 || dt == 123)
					{
						dt = 30;
					}

					r.setLinks2(dt, ix);

					if (locale != null &&
						(dt == 1 ||
						 dt == 12 ||
						 dt == 40))
					{
						r.setLocale(locale);
					}
				}

				r.setRootPage(keyCount);

				for (ix = 0; ix < keyCount; ix += 1)
				{
					int fg =
						((IndexColumn)
							columns.elementAt(ix)).getSortOrder();

					// The sort order of every column is stored, including the appended ones.
					r.setKeyCounts(fg, ix);
				}

				//
				// Add a log record for the creation of the new index,
				// including the collating sequence for this index.
				//

				BtreeLogger log = new BtreeLogger();

				// Takes the prefix counts and the root settings made above, so it must come after
				// them.
				log.logCollationChange(
						r,
						key,
						r.getCollationTypes(),
						locale,
						r.getSkipFlags());

				r.flush();

				// release all of the elements in the sort
				sorter.cleanup();

				loadTree.complete();

				writeIndexCatalog(loadTree.getRootId(),
											addedColumns);

				// Set to null so the finally block does not release a loader that has already
				// completed.
				loadTree = null;
			}
			else
			{
				// Type 5 tables get a catalog entry whose root page is 0.
				writeIndexCatalog(0, addedColumns);
			}

			getTransaction().setAlterFlag(true);
		}
		finally
		{
			// Released before the other resources, so a failure in any of those calls cannot leave
			// the latch held.
			backupManager.getBackupManager().releaseBackupSyncLatch();

			// Make sure that all resources are
			// released at the end of the command.

			if (iter != null)
			{
				iter.releaseResources();
			}

			if (rows != null)
			{
				rows.unlock();
				rows.close();
			}

			if (results != null)
			{
				results.releaseResources();
			}

			if (loadTree != null)
			{
				loadTree.release();
			}
		}
  } // end execute

  void addColumn(
      IndexColumn col)
  {
		columns.addElement(col);
	}

	/**
		* Returns the unique identifier for this command.
		* @return Command identifier or tag.
		*/
	public int getCommandId()
	{
		return 8;
	}

  public TableRefContract getTableDef()
  {
    return tableDef;
  }

  public void setTableDef(
      TableRefContract val)
  {
    tableDef = val;
  }

  public RowHandle getTableRef()
  {
    return tableRef;
  }

  public void setTableRef(
      RowHandle val)
  {
    tableRef = val;
  }

  /**
  * Checks in syscat to see if the Index we are trying to create
  * exists on the same table or not.
  *
  * @returns boolean true  -> if index exists
  *                  false -> if index does not exist
  * @exception dbexcpException
  *
  */
  private boolean indexExists()
    throws dbexcpException
  {
    SysTableRef tbl = null;
    int s = 0;

    // With checks disabled the index is expected to exist already, and writeIndexCatalog updates
    // that entry.
    if(checksDisabled)
    {
      return false;
    }

    tbl = new SysTableRef();

    // get the table id
    s =
      PasswordHasher.getTableId(
        tableRef.getSchemaToken().getStringValue(),
        tableRef.getNameToken().getStringValue());

    tbl.setTableId(s);

    tbl.setName(tableDef.getTableName().getStringValue());

    // The lookup uses the table id and the index name set above.
    if (tbl.find(2))
    {
      return true;
    }

    return false;
  } // end indexExists()


	/**
	* Builds the key description of the index we are trying to
	* create and checks it against the existing indexes of the table.
	*
	* @returns boolean true  -> if we have a conflicting index
	*                  false -> if we don't have a conflicting index
	* @exception dbexcpException
	*
	*/
	private boolean hasConflictingIndex()
		throws dbexcpException
	{
		int schemaId = 0;
		int s = 0;
		short i = 0;

		if(checksDisabled)
		{
			return false;
		}

		// get the table id
		s =
			PasswordHasher.getTableId(
				tableRef.getSchemaToken().getStringValue(),
				tableRef.getNameToken().getStringValue());

		schemaId = PasswordHasher.getSchemaId(tableRef.getSchemaToken().getStringValue());

		ColumnKeyList colNameList = new ColumnKeyList();

		collxnIEnumerator elem = columns.elements();

		while (elem.hasMoreElements())
		{
			IndexColumn colName = (IndexColumn) elem.nextElement();
			// Ordinals count from 0 in column order, the same order writeIndexCatalog stores.
			colNameList.addEntry((short) colName.getExpression().getColumnId(),
									(byte) colName.getSortOrder(), i++);
		}

		return findMatchingIndex(schemaId, s, colNameList, indexType, unique) != null;

	} // end hasConflictingIndex


	  /**
	* findMatchingIndex returns the name of the matching index (or null if no matching
	* index is found).  Check to see if the Index we are trying to create
	*	exists on the same table with the same columns and colsort
	*
	* @returns String	If a matching index is found, the name of the existing
	*					index is returned, otherwise null is returned
	* @exception dbexcpException
	*/

	public static String findMatchingIndex(int schemaId, int s, ColumnKeyList colNameList, int indexType,
											boolean unique) throws dbexcpException
	{

		SysTableRef tbl = new SysTableRef();
		collxnVector indexList;
		ColumnKeyList existColNameList = new ColumnKeyList();

    tbl.setTableId(s);

		// Get a list of all indexes for the table

    indexList = tbl.findAll(1);

		// Walk thru all of them and compare columns in key
		collxnIEnumerator vElem = indexList.elements();

		while (vElem.hasMoreElements())
		{
			tbl =
				(SysTableRef)
					vElem.nextElement();

			// Page count holds the index kind written by writeIndexCatalog; a unique request fails
			// outright if any existing index is of kind 1.
			if (indexType == IndexParseConstants.UNIQUE_INDEX_KIND && tbl.getPageCount() == 1)
			{
				throw new dbexcpException(15015);
			}

			// The stored key description is decoded into one list that is reused for every index.
			byte[] bv = tbl.getDefaultBytes();

			existColNameList.fromBytes(bv);

			// Check to see if these indexes are on the same columns
			if (existColNameList.matches(colNameList))
			{
				// For a unique request, a match is skipped when the catalog finds it by name or
				// when its kind is lower.
				if (unique)
				{
					if (indexExistsInCatalog(schemaId, s, tbl.getName()) ||
														indexType > tbl.getPageCount())
					{
						continue;
					}

					return tbl.getName();

				}
				else
				{

					// For a non-unique request, any match of equal or lower kind counts, so a
					// normal index (4) matches every kind.
					if (indexType >= tbl.getPageCount())
					{
						return tbl.getName();
					}
				}
			}

		} // while more index elements are present

		return null;

	} // end findMatchingIndex


	/**
	* Checks whether the catalog holds the named index.
	*
	* @param schemaId int id of the schema
	* @param s int id of the table
	* @param indexName String name of the index
	*
	* @exception dbexcpException
	*/
	private
		static
			boolean
				indexExistsInCatalog(
					int schemaId,
					int s,
					String indexName)
						throws dbexcpException
	{
		if (PasswordHasher.
				findIndex(
					schemaId,
					s,
					indexName) != null)
		{
			return true;
		}

		return false;
	}

	/**
	* Inserts the index and its key columns into the catalog. When the
	* checks are disabled, updates the existing index entry instead.
	*
	* @param recordId int root page of the b-tree, 0 if none was loaded
	* @param numberOfColumns int the number of columns appended to the key
	*
	* @exception dbexcpException
	*/
	private
		void
			writeIndexCatalog(
				int        recordId,
				int        numberOfColumns)
					throws dbexcpException
	{
		SysTableRef tbl = null;
		int tableId = 0, indexId = 0;

		if(checksDisabled)
		{
			// This path does no insert, so no new object id is drawn.
			updateIndexCatalog(recordId);
			return;
		}

		tbl = new SysTableRef();
		ColumnKeyList colNameList = new ColumnKeyList();

		// Get the table id
		tableId =
			PasswordHasher.getTableId(
				tableRef.getSchemaToken().getStringValue(),
				tableRef.getNameToken().getStringValue());

		// Write the catalog record out for the index
		tbl.setTableId(tableId);
		tbl.setName(tableDef.getTableName().getStringValue());

		indexId = SyscatPageAccess.nextObjectId();

		tbl.setSchemaId(indexId);
		// The column count field holds the schema id of the index, not a count.
		tbl.setColumnCount(PasswordHasher.getSchemaId(tableDef.getCorrelationName().getStringValue()));
		// Row count holds the sort mode, flags the root page, page count the index kind, and owner
		// id the kilobyte size; findMatchingIndex reads page count back.
		tbl.setRowCount(sortMode);
		tbl.setFlags(recordId);
		tbl.setPageCount(indexType);
		tbl.setOwnerId(freeSpaceKb);

		// one record for each column of the key
		SysFlaggedRecord flag = new SysFlaggedRecord();
		flag.setTableId(tableId);
		flag.setObjectId(indexId);

		collxnIEnumerator elem = columns.elements();

		// The number of columns in the index is the
		// number of columns in the vector of columns

		int columnsInIndex = columns.size();

		// Columns appended to the key are not recorded

		int keysInIndex = columnsInIndex - numberOfColumns;

		// The parsed columns come first in the vector, so the first keysInIndex entries are
		// exactly those columns.
		for (int v = 0; v < keysInIndex; v += 1)
		{
			IndexColumn column =
				(IndexColumn)
					elem.nextElement();

			short col = (short)column.getExpression().getColumnId();
			byte mode = (byte) column.getSortOrder();

			colNameList.addEntry(col,mode,(short) v);

			flag.setIndexId(col);
			flag.setFlag(mode);
			flag.setOrdinal((short)v);
			// One record object is reused; each insert writes the values set just before it.
			flag.insert();

		} // end for each column in the index list

		// set the key
		byte[] bv = colNameList.toBytes();
		tbl.setDefaultBytes(bv);
		tbl.setType(
			DatetimeValue.currentTimestamp());

		// The index record is inserted after its column records.
		tbl.insert();

		DefContextManager.getCurrent().
			removeById(
				PasswordHasher.getSchemaId(
					tableRef.getSchemaToken().getStringValue()),
				tbl.getTableId());

	} // end writeIndexCatalog


	//
	// Points the catalog entry of the index at the new root page
	// and truncates the b-tree of the old root page.
	//
	private void updateIndexCatalog(int recordId)
			throws dbexcpException
	{
		SysTableRef tbl;
		int schemaId;

		tbl = new SysTableRef();
		// get the table id
		schemaId =
			PasswordHasher.getTableId(
				tableRef.getSchemaToken().getStringValue(),
				tableRef.getNameToken().getStringValue());

		tbl.setTableId(schemaId);

		tbl.setName(tableDef.getTableName().getStringValue());

		// The result is not checked; the entry must already exist.
		tbl.find(2);

		int oldRootPage = tbl.getFlags();

		tbl.setFlags(recordId);

		tbl.update();

		// The old tree is truncated only after the catalog points at the new root.
		BTreeCreator creator = new BTreeCreator(oldRootPage);
		creator.truncate();
	} // end updateIndexCatalog

  /**
  * Private simple shortcut to the cache manager.
	* @return cache manager.
  */
  private cacheManager cacheMgr()
  {
    return cacheManager.getCacheManager();
  }

  /**
   * Private simple shortcut to the session manager
	 * @return session manager.
   */
  private sessionManager sessionMgr()
  {
    return sessionManager.getSessionManager();
  }

} // end of class
