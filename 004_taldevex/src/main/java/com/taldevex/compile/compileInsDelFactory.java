package com.taldevex.compile;

import com.taldevex.def.defIIndexMapper;
import com.taldevex.def.defInsDelIndexMapper;

/**
 * Factory that supplies the insert/delete index mapper instead of the default one.
 */
abstract public class compileInsDelFactory extends compileDefaultFactory {

	/**
	 * Only the index mapper differs; the parser is still left to subclasses.
	 */
	public defIIndexMapper getIndexMapper() {
		return new defInsDelIndexMapper();
	}
}
