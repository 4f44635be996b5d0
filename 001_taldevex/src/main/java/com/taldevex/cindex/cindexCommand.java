package com.taldevex.cindex;

import com.taldevex.backup.backupManager;
import com.taldevex.btree.btreeControlPage;
import com.taldevex.btree.btreeCreate;
import com.taldevex.btree.btreeKey;
import com.taldevex.btree.btreeLog;
import com.taldevex.btree.btreeSortedCreate;
import com.taldevex.btree.btreeStatic;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCache;
import com.taldevex.def.defColumn;
import com.taldevex.def.defISchemaObjectName;
import com.taldevex.def.defIndex;
import com.taldevex.def.defTable;
import com.taldevex.dt.dtDateTime;
import com.taldevex.exp.expColumn;
import com.taldevex.lock.lockKey;
import com.taldevex.lock.lockManager;
import com.taldevex.ref.refColumn;
import com.taldevex.ref.refTable;
import com.taldevex.session.sessionManager;
import com.taldevex.sort.sortISpecification;
import com.taldevex.sort.sortQuickExternal;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatIndexKeys;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatIxColList;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;

import java.text.Collator;
import java.util.Locale;

/**
*
* This object represents create index command.
*
*/
public class cindexCommand extends commandDDL
{
	private collxnVector			 columns;   		 // columns in index
	private defISchemaObjectName indexName; 		 // name of index
	private refTable 				 table;     		 // table for index
	private int						 indexType; 		 // index type
	private int						 indexOrgType;
	private int						 indexPageSize = 0;
	private boolean				 constraintIndex = false;   
	private bufferOutputStream b_output = null;
	private boolean 				fixFlag = false;

	/**
	* constructor
	*/
	public cindexCommand() 
	{
		columns = new collxnVector( );
	}

	//==================================
	// Index Type and index organization
	//==================================

    /**
    * set the index type
    */
	public final void setIndexType( int	a_index_type	)
	{
		indexType = a_index_type;
	}
    /**
    * set the index organization 
    */
	public final void setIndexOrgType( int	a_index_type	)
	{
		indexOrgType = a_index_type;
	}
	
	//==================================
	//  Constraint index
	//==================================

	public final void setConstraintIndex( boolean	a_constraint_type	)
	{
		constraintIndex = a_constraint_type;
	}
	
	//==================================
	//  Index Page Size
	//==================================

	public final void setIndexPageSize( int	a_value	)
	{
		indexPageSize = a_value;
	}
	
	/**
	* Set the fixFlag to true. This is needed to by the system to fix
	* a table's metadata information. When this is executed to fix the metadata
	* information the existence and duplicate index checks are skipped.
	*/
	public void setFixFlag()
	{
		fixFlag = true;
	}

	//======================
	// Execute
	//======================
	/**
	* Execcute create index command.
	*/
	public void execute() throws dbexcpException
	{
		btreeKey             tmp_key;
		tableAccess          tab_access; // table access 
		collxnIEnumerator    keys_enum;   // index scan enumerator 
		collxnIEnumerator    entries;   // table scan enumerator
		btreeSortedCreate    btree_sorted_create;
		btreeControlPage      btree_cp;
		boolean needToValidateNullsUnique 		= false;

		tmp_key                 	= null;
		tab_access              	= null;
		keys_enum               	= null;
		entries                 	= null;
		btree_sorted_create	=null;
		super.execute( );

		/**
		Get the cache manager and if we are running restricted version
		and the we have exceeded the size throw an exception
		*/

		getCacheManager().checkRestrictedVersionSize();
		// The backup sync latch is taken before the try, so the finally releases it on every exit,
		// including the early warning return and any thrown error.
		backupManager.getBackupManager().getBackupSyncLatch();
		try
		{
			// find table to access
			defTable tabdef = table.getTableDef( );
	
			if( tabdef.getTableType( ) == 3 )
				throw new dbexcpException( 15066 );
	
			//Chk if the index is already specified...
			if( indexExists() )
			{
				Object[] 	messageArgs = {table.getSchemaName().getStringValue(), 
					table.getTableName().getStringValue(),indexName.getObjectName().getStringValue()};
				throw new dbexcpException(15012, messageArgs );
			}
			
			//Chk for dupicate index
			if (hasDuplicateIndex()) {
				Object[] 	messageArgs = {table.getSchemaName().getStringValue(), 
					table.getTableName().getStringValue(),indexName.getObjectName().getStringValue()};
				dbexcpException warningException = new dbexcpException(15069, messageArgs );
				sessionManager.getSessionManager().getCurrentSession().addSQLStatementWarning(warningException);
				return;
			}

			long                 	index_len        = 0;
			collxnIEnumerator    	col_enum         = columns.elements();

			// compute length of key buffer for index
			while( col_enum.hasMoreElements() )
			{
				cindexColumn col      = (cindexColumn) col_enum.nextElement( );
				defColumn    coldef = col.getIndexColExp( ).
				getColumnRef( ).getRefDefColumn( );
				
				// Each key column adds its storage length plus 2 bytes.
				index_len += coldef.getColumnStorageLength( ) + 2;
				if (coldef.isColumnNullable()){
					needToValidateNullsUnique = true;
				}
			}
			//Check if the parent own page Id and key sequence Id fields are needed
			//Full length of index entry includes, the key length plus the 
			//parentOwnPageId, and the keySeqId(only if the table is IOT & unique index)
			defIndex pk_index = null;
			int key_columns_start = 0;
			int unique_check_key_cols = 0;
			
			if (tabdef.getTableOrgType() == 2)
			{
				indexOrgType = 12;
				//get the primary index of the table
				pk_index = tabdef.getPrimaryIndex();
				int indexKeyColumns = pk_index.getNumberOfKeyColumns();
				
   		 	  	for (int i = 0; i < indexKeyColumns; ++i)
				{
					int nColumnId = pk_index.getKeyColumnId(i);
					defColumn cd = tabdef.getColDefOf(nColumnId);
					// create columns object for the primary keys objects
					refColumn col = table.getColumnRef(cd);
					
					//Add primary key field as a fieldId to the Row class
					//Very special case, need more attention when modify
					// a row object outside btreeRow class
					table.getRow().addField(nColumnId);
					index_len += cd.getColumnStorageLength() + 2;
					
					// Primary key columns are appended as extra key columns unless the index is
					// unique (type 2) with no nullable column. In that case the primary key bytes
					// are passed as the record pointer instead (see below), and key_columns_start
					// stays 0.
					if ( ! ( (indexType == 2) && 
						(!needToValidateNullsUnique ) )  )         		
					{
						key_columns_start++;
						//Create expression object for the primary keys fields
						expColumn exp = new expColumn(col);
						cindexColumn c = new cindexColumn(exp);
						
						// made sort type to match the primary index sort type
						c.setSortType(pk_index.getSortType(i));
						columns.addElement(c);
					}
				}
				// This is the number of appended primary key columns. It is also used to leave
				// those trailing columns out of the catalog and out of the unique check width.
				unique_check_key_cols = key_columns_start;	
			} 
			else
			{
				// for heap tables, we need to maintain the parentOwnPageId. And
				// if this is a unique index, we need to maintain the kevSeqId also.
				index_len += 6;
				// For heap tables, the row pointer is the last key element, so the null check on
				// duplicates starts at column 1.
				key_columns_start = 1;
			}

			//Increase the length of the key buffer to include the parentOwnPageId
			//and the optionally keySeqId
			//reserve another integer slot for child page
			index_len += 4;

			int maxLength;
			int pageSize;

			// indexPageSize is in kilobytes, and 0 or less means use the database page size. For
			// example, 4 gives 4096 bytes, a maxLength of 4046, and the error reports how many
			// bytes the key is over.
			pageSize = (indexPageSize > 0) ? indexPageSize * 1024
					: sessionManager.getCurrentDatabase().getDbProps().getIntValue("database.pagesize");
			maxLength = pageSize - 50;

			if (index_len > (maxLength))
			{
				Object[]   messageArgs = {table.getSchemaName().getStringValue(), table.getTableName().getStringValue(),indexName.getObjectName().getStringValue(),
						new Integer(pageSize).toString(), new Long(index_len - (maxLength)).toString( )};
				throw new dbexcpException( 10059, messageArgs );
			}

			// compute index entry bytes on page
			//Let's use the worse case....consider the length of the entire index key 
			//including the parentOwnPageId, sortFactor and (possibly) the key_sequence_id
			    int index_size               = (int)index_len ; 
				// This assumes an average key of three quarters of the worst case. For example,
				// index_len 40 gives an average of 30, and sort.size 64 gives 65536 / 30 = 2184
				// entries, never fewer than 100.
				int index_avg_size           = (int) Math.ceil((int)index_len * 0.75 );
				int sort_factor_stack_size   = 1024 * 
								sessionManager.getCurrentDatabase().getDbProps().getIntValue("sort.size")/ 
								index_avg_size;
				if (sort_factor_stack_size < 100)
				sort_factor_stack_size = 100;
				
			// This flag controls both the null-to-empty rewrite below and the key comparison used
			// in the duplicate check.
			boolean isDefaultCharset = ! getCacheManager().isNewMedia();
			// add to catalog
			addPageSizeToCatalog(indexPageSize, getCurrentTransaction());

			tab_access = table.getTableAccess( );
			
			if (tab_access.isGlobalTempTable() )
			{
				// Increase the max lock count when creating an index on a temp table
				//
				lockManager.getLockManager().getTableLock(getCurrentTransaction(), new lockKey(table.getTableId()*-1), (byte)6, true, false);
				
				int totalRows = 0;
			
				if (tabdef.getTableOrgType()==2)
				{
					btreeControlPage cp = btreeStatic.getControlPage(tab_access.getPageId());
		
					//Get control page and find the number of all rows (including inherented rows)
					//from the Secondary Field array.
					
					cp.getLatch((byte)1);
					int[] sflist = cp.getSFList(); 
					cp.releaseLatchAndPage();
					totalRows = sflist[sflist.length-1];	
				}
				else
				{
					totalRows = tab_access.getNumberOfRows();
				}

				
				//If Row count > 0, then we can't add this index.
				if (totalRows != 0)
				{
					Object[]    messageArgs = {table.getSchemaName().getStringValue(), 
							table.getTableName().getStringValue()};

					throw new dbexcpException( 25034, messageArgs);
				}
				
				//Close the temp table explicitly.  This is needed since in a previous session we may have
				//created/inserted, and so we have flushed/forced it to disk.  So we need to close the 
				//system temp table and then reopen it. This in turn will also open this system temp table.
				tab_access.getTempTable().close();
				
				// This check is made after the close above, and a table still active in some
				// session is rejected with the same error as a non-empty one.
				if (getSessionManager().isTempTableActive(table.getTableId()) )
				{
					Object[]    messageArgs = {table.getSchemaName().getStringValue(), 
							table.getTableName().getStringValue()};

					throw new dbexcpException( 25034, messageArgs);
				}
			}
			else
			{
				// get exclusive table lock before getting row count

				tab_access.getTableLock((byte)3,getCurrentTransaction());
			}

			// For table type 5 no b-tree is built, and the catalog row gets first page 0.
			if (table.getTableDef().getTableType() != 5)
			{
				// The flag is true under the same condition in which the primary key bytes are
				// added to each key as the record pointer.
				if ((indexOrgType == 12)  && 
					(indexType == 2) && (!needToValidateNullsUnique) )
					btree_sorted_create = new btreeSortedCreate( indexPageSize,true );
				else
					btree_sorted_create = new btreeSortedCreate( indexPageSize,false );

				Collator localeCollator = null;
				java.util.Locale locale      = table.getTableDef().getLocale();
 
				if (locale != null)
					localeCollator = Collator.getInstance(locale);

				tableRow        row         = table.getRow( );

				// For an index-organized table, rows are read straight from the primary index. The
				// primary key values read below come from the fields added to the row above.
				if (tabdef.getTableOrgType()==2) {
					//Force table scan to be done on primary index
					table.setIndexPageId(pk_index.getControlPageId());
					table.setIndexDef(pk_index);
					//Force indexOnly scan, by not doing explicit search of table by rowId
					table.setIndexOnly(true);
				}

				entries      = table.elements();
				sortISpecification  quickEnum;
				quickEnum  = new  sortQuickExternal(localeCollator);
			
				// The sort is sized with the worst-case key length, not the average.
				quickEnum.sortOpen( table.getNumberOfRows(), 
							sort_factor_stack_size, 
							index_size );
		
				while( entries.hasMoreElements( ) )
				{
					entries.nextElement( );
					tmp_key = new btreeKey( ); 
					
					// for every column, create an expression and add to index key
					collxnIEnumerator col_list = columns.elements();
	
					while( col_list.hasMoreElements() )
					{
						cindexColumn col = (cindexColumn)col_list.nextElement();
         		
						expColumn exp = col.getIndexColExp( );
		
						// Since the exp has not been typeChecked, use expColumn.results method.
						exp.getTypeChecker().typeCheck(exp);
						exp.evaluate();

						bufferRange value = exp.getData().getBufferRange();	

						// The character types 1, 12 and 40 fall through to the break after being
						// marked as character data and given the table collator, which is null
						// when the table has no locale. Other types are left unchanged.
						switch (exp.getSQLDataType()) {			
							case 1:
							case 12:
							case 40:
												value.setCharBufFlag(true);
												value.setCollator(localeCollator);
							default:
												break;	
						   
						} 
							

						// check if we have already complimented this key value
						if( col.getSortType( ) == 0 )
						{
							// not compliment, check if we have a collator and then 
							// set appropriate flag or create a complement for ascending
							if (value.getCollator() == null)
									value = value.makeCopyAndCompliment(0); 
							else
							value.setComplimented(true);
						}
	
						// if the value data is a null pointer but the 
						// value data is null, then the sort of the
						// btree will fail, so correct the error here
						if (value.isNull() && isDefaultCharset)
						{                
							// With the default charset, a null becomes a non-null zero-length
							// value so that the sort can compare it. NULL and empty values then
							// sort together.
							value.setNull(false);
							value.setLength(0);
						}
	
						tmp_key.addBufferElement(value);
					} //end while
		
					if (indexOrgType == 12 ) {
						//For a IOT (with primary keys used as the table record pointer)
						//that is unique, and has no needToValidateNullsUnique condition verify
						//this by comparing the number or columns of index.  (If equal then
						//we can perform unique verification here during creation.)
						if ( (indexType == 2) && 
							(!needToValidateNullsUnique ) ) 
						{
							//BTree requires that if the IOT is unique, then to check for duplicates.  
							//If this is true, then we will pass up as the table record pointer of
							//the primary index, the primary key values.
							//So for long as the user has not gotten rid of the primary key, and 
							//the index only contains the primary index keys, with all indexes
							//having the primary static columns, then that is the bToValidate parm.
							//NOTE: we do not need to check if it is a primary index, since if the 
							//table that the primary index belongs to is a heap table, then we added 
							//this index as a non-unique index the entire length of fields (with the 
							//page id, and slot id. Thus we would just do the "else" leg of this 
							//logic.
							int numKeys = pk_index.getNumberOfKeyColumns();

							int length = 0;
							for( int i=0 ; i<numKeys ; i++ )
							{
								//We need to know exactly how much memory we need for storing
								//the indexKeys [primary keys fields of each index]
								bufferRange b = row.getFieldValue(pk_index.getKeyColumnId(i));

								int buf_len 				= b.getLength();
								
								// Each primary key value is stored with a variable-length size
								// prefix, so the buffer needs the value length plus the size of
								// that prefix.
								length += (buf_len + bufferRange.sizeofVariableShort(buf_len));
							}
							//Declare a temporary bufferRange that contains 'length' size raw 
							//bytes buffer
							byte[] raw_buffer = new byte[ length ]; 
							// A fresh buffer is made for each row because it becomes part of the
							// key. The stream object is reused and only rebound to the new buffer.
							bufferRange tempBufferRange = new bufferRange(raw_buffer );
							
							//Create the OutputStream, if it is not already created
							if (b_output == null)
								b_output = new bufferOutputStream(tempBufferRange );
							else
								b_output.init(tempBufferRange);
							
							//Store the variable length buffer range. The index key 
							//will contain the raw bytes of this field
							for( int i=0 ; i<numKeys; i++ )
							{
								bufferRange b = row.getFieldValue(pk_index.getKeyColumnId(i));
								
								b_output.putBtreeBufferWithLength(b);
							}
						tmp_key.addData(tempBufferRange);
						}
					} 
					else {
						//For a heap table, the row pointer is used as the
						//table record pointer
						tmp_key.addBufferElement( row.getRowPointer() );
					}
					// The key is finalized before being handed to the sorter.
					tmp_key.extractKey();
					quickEnum.sortAddKey( tmp_key );
					// tmp_key must be null when the loop below starts, because there it holds the
					// previous key and null marks the first key.
					tmp_key = null;
				} // end while
		
				// build sort factor stack for ALL keys
				int                    sfstack_col_cnt = columns.size();
				// The count includes any appended primary key columns, so the sort factor, type
				// and sort type lists all cover them.
				int[]                  stack_values    = new  int[sfstack_col_cnt];
	
				quickEnum.sortGo( );
				keys_enum = quickEnum.sortKeysAscending( );
				
				// insert keys in ascending order for quick b-tree creation
				while( keys_enum.hasMoreElements( ) )
				{
					btreeKey key = (btreeKey) keys_enum.nextElement(); 
		
					// The first key counts as one distinct value at every prefix length.
					if( tmp_key == null )
					{
						for( int i = 0; i < sfstack_col_cnt; i++ )
							stack_values[i] = 1;
					}
					else
					{
						int diff_col = tmp_key.compareToAbs( key,isDefaultCharset);
					
						// Two neighbouring sorted keys count as duplicates when they are equal, or
						// differ only in the trailing primary key columns appended for an
						// index-organized table. For example, with 3 columns of which 1 is
						// appended, diff_col of 3 or more, or 0, is treated as a duplicate. A
						// duplicate with a null in any key column from key_columns_start on is
						// still allowed.
						if ((diff_col > sfstack_col_cnt - unique_check_key_cols || diff_col == 0))
						{
							if( (! key.isAnyKeyColNull(key_columns_start) ) ) 
							{
								//Check if NO btree index should be maintained
								if( (indexType == 2) || 
									(indexType == 1) )
									throw new dbexcpException( 25229 );
							}
						}
		
						// diff_col is 1-based. Every position from the first differing column to
						// the end is incremented, so stack_values[i] ends up as the number of
						// distinct values of the first i+1 columns. For example, with 2 columns,
						// keys (1,a),(1,b),(2,a) give {2,3}.
						if( diff_col <= sfstack_col_cnt && diff_col != 0 )
						{
							for( int i = diff_col - 1;
								 i < sfstack_col_cnt;
								 i++ )
								stack_values[i] = stack_values[i] + 1;
						}
					}
	
					tmp_key = null;
					tmp_key = key;
					
					// Keys arrive in ascending order, which the sorted b-tree builder depends on.
					btree_sorted_create.addKey( key );
				} //end while
	
				// fill in the sort factor stack
				btree_cp = btree_sorted_create.getControlPage( );
				btree_cp.prepareForModify();
	
				btree_cp.setSFColCount( sfstack_col_cnt );
				for( int i = 0; i < sfstack_col_cnt; i++ )
					btree_cp.setSF( stack_values[i], i );
	
				btree_cp.setTypeColCount( sfstack_col_cnt );
	
				for( int i = 0; i< sfstack_col_cnt; i++ )
				{
					int sqlDataType = ((cindexColumn)columns.elementAt(i)).getIndexColExp( ).getSQLDataType();
					
					// Types 124 and 121 to 123 are stored in the control page as 40 and 30. The
					// locale check below uses the mapped type.
					if( sqlDataType == 124)
						sqlDataType = 40;
					else if( (sqlDataType == 121)
								|| (sqlDataType == 122)
								|| (sqlDataType == 123) )
						sqlDataType = 30;
					
					btree_cp.setType( sqlDataType, i );
	
					if (locale != null && ( (sqlDataType == 1) ||  
					(sqlDataType == 12) ||  (sqlDataType == 40))  )
						btree_cp.setLocale(locale);	
				}
				
				btree_cp.setSortTypeColCount(sfstack_col_cnt);
				for (int i = 0; i < sfstack_col_cnt; i++)
					btree_cp.setSortType(((cindexColumn)columns.elementAt(i)).getSortType(), i);

				btreeLog blog = new btreeLog();
				// The redo log records the same sort factors, types, locale and sort types that
				// were just set on the control page.
				blog.writeCPRedoLog(btree_cp, 
					stack_values, btree_cp.getTypeList(), locale, btree_cp.getSortTypeList());

				btree_cp.releasePage();
				quickEnum.sortClose( );    	

			    // end creation and log requirements (although nested log not yet written)
				btree_sorted_create.endSortedKeyCreate( );
				
	            // if we get here, all is well, so add index to catalog
				addIndexToCatalog( btree_sorted_create.getControlPageId(),
							   unique_check_key_cols);
							   
				// Set to null after a successful build so that the finally block does not release
				// the finished b-tree.
				btree_sorted_create = null;
			}
			else
				// insert the index information for the system table
				addIndexToCatalog( 0, unique_check_key_cols );

			// The alter flag is set only after the index is fully built and recorded.
			getCurrentTransaction().setAlterFlag(true);
		}
		finally
		{	
			//release the backup sync latch
			backupManager.getBackupManager().releaseBackupSyncLatch();

			//no matter what, we have to close enum, tab_access and sorter
			if( entries != null )
				entries.releaseResources();

			if( tab_access != null )
			{
				tab_access.releaseResources();

				tab_access.releaseTableLock();
			}
	   
			if( keys_enum != null )
				keys_enum.releaseResources();
    
			if( btree_sorted_create != null )
				btree_sorted_create.releaseResources();
		}
	}

	// Add column expression.

	void addColumn( cindexColumn column )
	{
		columns.addElement( column );
	}

	//============================
	// public methods
	//============================

    /**
    * get command id
    */
	public int getCommandId( )
	{
		return 8;
	}

    /**
    * get index name
    */
	public defISchemaObjectName getIndexName( )
	{
		return indexName;
	}

    /**
    * set index name
    */
	public void setIndexName( defISchemaObjectName name )
	{
		indexName = name;
	}

    /**
    * get reference to table
    */
	public refTable getTable( )
	{
		return table;
	}

    /**
    * set reference to table
    */
	public void setTable( refTable table )
	{
		this.table = table;
	}

	// Check if the index exists on the table in the specified schema 
	///if so return true else false.

	private boolean indexExists() throws dbexcpException{
		if (fixFlag) 
			return false;

		syscatIndexes rec = new syscatIndexes();
		
		rec.putTableId(syscatStatic.getTableId(table.getSchemaName().getStringValue(), table.getTableName().getStringValue()));		         	
		rec.putIndexName(indexName.getObjectName().getStringValue());

		if (rec.selectRow(2)) 
			return true;
		else 
			return false;
	}

	//Check if an index already exists on the table.  
	//It won't add another index if an index already exists with the same or greater
	//index type.
	private boolean hasDuplicateIndex() throws dbexcpException{
		if (fixFlag) {
			return false;
		}

		int tableId = syscatStatic.getTableId(table.getSchemaName().getStringValue(), table.getTableName().getStringValue());
		int schemaId = syscatStatic.getSchemaId(table.getSchemaName().getStringValue());
		syscatIxColList ixColList = new syscatIxColList( );
		int col_count = 0;
		collxnIEnumerator col_enum = columns.elements();
		while( col_enum.hasMoreElements() ) 
		{
			cindexColumn col           = (cindexColumn) col_enum.nextElement( );
			// The list uses the same form as addIndexToCatalog (column id, sort type, position
			// from 0), so equals can match catalog rows. It is built before execute appends
			// primary key columns, so it matches the user columns that the catalog stores.
			ixColList.addIxCol(  (short) col.getIndexColExp().getColumnId(), (byte) col.getSortType(), (short) col_count++);
		}

		if (isDuplicateCheck(schemaId, tableId, ixColList, indexType, constraintIndex) !=  null)
			return true;
		else 
			return false;
	}
	
	/**
	 * Returns the name of an existing index on the table with the same column list that blocks
	 * this one, or null. For a non-constraint index, a match with equal or higher type blocks it.
	 * For a constraint index, a match blocks it unless the match belongs to a constraint or has a
	 * lower type.
	 */
	public static String isDuplicateCheck(int schemaId, int tableId, syscatIxColList ixColList, int indexType, boolean constraintIndex) throws dbexcpException{

		syscatIndexes rec = new syscatIndexes();
		syscatIxColList tmpList = new syscatIxColList();
		collxnIEnumerator rec_enum;
		
		rec.putTableId(tableId);		
		rec_enum = (rec.selectRowArray(1)).elements();

		while (rec_enum.hasMoreElements()) {
			syscatIndexes tmpRec = (syscatIndexes)rec_enum.nextElement();
		   
			// Creating a type 1 index fails if any type 1 index already exists on the table,
			// whatever its columns.
			if ((indexType == 1) && 
				(tmpRec.getIndexType() == 1)) {
				throw new dbexcpException(15015);
			}

			tmpList.extractData(tmpRec.getColListBuf());
			if (tmpList.equals(ixColList)) {
				if ( constraintIndex ) { 
					 if ((hasTableConstraint(schemaId, tableId, tmpRec.getIndexName())) ||
					 (indexType > tmpRec.getIndexType())) {
						continue;
					} else {
						return tmpRec.getIndexName();
					}
				}
				else {
					if (indexType < tmpRec.getIndexType()) {
						continue;
					}
				    else {
					   return tmpRec.getIndexName();
				    }
			   } 
			} 
		}//end while
		return null;
	}

	//Check if the specified index corresponds to a constraint. If so return true else false.

	private static boolean hasTableConstraint(int schemaId, int tableId, String indexName) throws dbexcpException{
	   return (syscatStatic.getTableConstraint(schemaId, tableId, indexName) != null) ? true : false;
   }
	

	// Add index to catalog.

	private void addIndexToCatalog( int		index_page_id,
							int		sort_col_offset )
	throws dbexcpException
	{
		// In fix mode the existing catalog row keeps its id and columns. Only its first page is
		// swapped, and the old b-tree is dropped.
		if (fixFlag) {
			replaceIndexPage(index_page_id);
			return;
		}

		syscatIndexes       	rec    = new syscatIndexes( );
		syscatIxColList     	list   = new syscatIxColList( );
		collxnIEnumerator   	col_enum;

		int tableId = syscatStatic.getTableId(table.getSchemaName().getStringValue(), 
						table.getTableName().getStringValue());
		rec.putTableId(tableId);		         	
		rec.putIndexName( indexName.getObjectName().																		
														getStringValue( ) );
		int indexId = syscatHeaderPageStatic.incrementNextSystemCatalogId( );
		rec.putIndexId( indexId );
		rec.putIndexSchemaId(syscatStatic.getSchemaId(indexName.getSchemaName().getStringValue()));
		rec.putIndexOrgType(indexOrgType);
		rec.putFirstPage( index_page_id );
		rec.putIndexType( indexType );
		rec.putIndexPageSize(indexPageSize);
		
		syscatIndexKeys rec_keys = new syscatIndexKeys();
		rec_keys.putTableId(tableId);
		rec_keys.putIndexId(indexId);
		
		//Loop through the columns to allow a user to pass in < 3
		//columns (ex: table has a,b,c.  The user is allow to build
		//an index on just the column c.
		col_enum = columns.elements( );
		short position = 0;
		int lastIndex;
		//The index organized table keeps the primary keys field as tableRecord pointer,
		//those trailing columns are not stored in the catalog.

		lastIndex = columns.size() - sort_col_offset;

		for( int i = 0; i < lastIndex; i++ )
		{
			cindexColumn col      = (cindexColumn) col_enum.nextElement( );
			short        colid    = (short)col.getIndexColExp( ).getColumnId( );
			byte   	  sortType = (byte)col.getSortType();

			list.addIxCol(colid , sortType, (short)i );
			
			//Add an entry to the syscatIndexKeys also
			rec_keys.putColumnId(colid);
			rec_keys.putSortDirection( sortType );
			// Positions in the key rows and in the column list buffer both count from 0 and must
			// stay aligned.
			rec_keys.putPosition(position++);
			rec_keys.insertRow();
		}
		
		// construct the column list buffer,rec_keys field id and set it to the table record
		rec.putColListBuf( list.constructBuf( ) );
		rec.putCrtTime( dtDateTime.getCurrentTimestamp( ) );

		rec.insertRow( );

		//remove table definition from cache
		defCache.getDefCache().removeFromDefTableCache(syscatStatic.getSchemaId(table.getSchemaName().getStringValue()), rec.getTableId());
	}

	private void replaceIndexPage(int indexPageId) throws dbexcpException
	{
			syscatIndexes       	rec = new syscatIndexes( );

			int tableId = syscatStatic.getTableId(table.getSchemaName().getStringValue(),table.getTableName().getStringValue());	
		
			rec.putTableId(tableId);		         	
			rec.putIndexName( indexName.getObjectName().getStringValue( ) );

			rec.selectRow( 2 );
			
			// The old first page is read before it is overwritten so that its b-tree can be
			// dropped after the update.
			int oldFirstPage = rec.getFirstPage(); //Need to store the orig/old first btree pageId
			
			rec.putFirstPage( indexPageId );
			rec.updateRow( );

			btreeCreate btee = new btreeCreate( oldFirstPage );
			btee.drop( );
	}

	/**
	* Helper method to get cacheManager
	*/
	private cacheManager getCacheManager()
	{
		return cacheManager.getCacheManager();
	}
	/**
	* Helper method to get sessionManager
	*/
	private sessionManager getSessionManager()
	{
		return sessionManager.getSessionManager();
	}
}
