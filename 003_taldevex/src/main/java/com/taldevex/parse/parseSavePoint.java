package com.taldevex.parse;

/**
 *parseSavePoint is a simple container for holding onto a savepoint id
 *
 */
public class parseSavePoint {
	 /**
	  * Constructor
	  *
	  * @param id the int id
	  */
	 public parseSavePoint(int id) {
		// The id is fixed at construction; no setter exists.
		savePointId = id;
	 }

	 /**
	  * Returns the id of this savepoint
	  *
	  * @return the int id of this savepoint
	  */
	 public int getSavePointId() {
		return savePointId;
	 }

	 private int savePointId;
}
