package com.taldevex.table;

public interface tableLogConstants
{

	byte EXT_CHAIN = 1;
	// flags to describe changes of row count, page count, etc in control page;
	byte TABLE_ROW_COUNT = 1;
	byte TABLE_PAGE_COUNT = 2;
	byte TABLE_EXT_CHAIN = 3;
	byte TABLE_LOB_CHAIN = 4;
}
