/*
 * Integer codes for page kinds; cacheCorePage.getPageType returns its factory's code, or 0 when no
 * factory is set, and cacheCorePageHeader stores the code as a single byte.
 */
package com.taldevex.cache;

/**
 * Codes run from 1 to 15 with 9 unassigned, so each fits in the header's type byte.
 */
public interface cachePageTypes
{

	/**
	* cacheCorePage
	*/
	public static final int cachePageTypeCore 			= 1;
	/**
	* dataPage
	*/
	public static final int cachePageTypeData			= 2;
	/**
	* sharedDirectoryPage
	*/
	public static final int cachePageTypeDCB			= 3;
	/**
	* fileFLHPage
	*/
	public static final int cachePageTypeFLH   			= 4;
	/**
	* treeBTreeNode
	*/
	public static final int cachePageTypeBtree			= 5;
	/**
	* treeBTreeRoot
	*/
	public static final int cachePageTypeBtreeRoot		= 6;
	/**
	* tableSCHPage
	*/
	public static final int cachePageTypeSCH			= 7;
	/**
	* tableRowControlPage
	*/
	public static final int cachePageTypeTableControl 	= 8;
	/**
	* tableRowHeaderPage
	*/
	public static final int cachePageTypeTableRowHeader = 10;
	/**
	* table extent page
	*/
	public static final int cachePageTypeTableRowExtent = 11;
	/**
	* btree control page
	*/
	public static final int cachePageTypeBtreeControl	= 12;
	/**
	* jinxed page
	*/
	public static final int cachePageTypeJinxed			= 13;
	/**
	* lob page
	*/
	public static final int cachePageTypeLob			= 14;
	/**
	* zero page
	*/
	public static final int cachePageTypeZero			= 15;

}
