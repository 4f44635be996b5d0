/*
 * Integer codes for column kinds, shared by classes that implement this interface.
 */
package com.taldevex.api;

public interface ColumnTypes {

	int KIND_VALUE = 1;
	int KIND_STREAM = 2;
	int KIND_READER = 3;
	int KIND_DATA = 4;
	int KIND_OBJECT = 5;
	int KIND_NULL = 6;
}
