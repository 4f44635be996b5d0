package com.taldevex.table;

/**
 * Default table constants 
 * 
 *
 */
public interface tableConstants 
{
	/**
	 * Number of fields in a table row header.
	 */
	static final int TABLE_ROW_HEADER_FIELD_NUMBER = 1;

	/**
	 * Long field number.
	 */
	static final int TABLE_LONG_FIELD_NUMBER = 2;

	/**
	 * Offset of the reserved fields added to the table row.
	 */
	static final int TABLE_RESERVED_FIELDS_OFFSET = 2;

	/**
	 * Invalid page id.
	 */
	static final int TABLE_INVALID_PAGE_ID = -1;
}
