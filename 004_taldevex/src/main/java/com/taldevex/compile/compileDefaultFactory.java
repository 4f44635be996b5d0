package com.taldevex.compile;

import com.taldevex.call.callItemDescriptor;
import com.taldevex.def.defBase;
import com.taldevex.def.defDefaultIndexMapper;
import com.taldevex.def.defIIndexMapper;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;
import com.taldevex.returnf.returnfItemDescriptor;
import com.taldevex.select.selectItemDescriptor;
import com.taldevex.tcheck.tcheckAssignmentBase;
import com.taldevex.tcheck.tcheckAssignmentInterface;
import com.taldevex.unisynccmds.unisynccmdsItemDescriptor;

/**
 * This class provides the default factory that can instantiate the specific classes
 * for each artifact of the compilation process.
 * The specific factories can originate from this very class.
 */
abstract public class compileDefaultFactory implements compileIFactory {

	public tcheckAssignmentInterface getAssigner() {
		return new tcheckAssignmentBase();
	}

	public defInterface getDefiner() {
		return new defBase();
	}

	public defIIndexMapper getIndexMapper() {
		return new defDefaultIndexMapper();
	}
	
	public selectItemDescriptor getSelectItemDescriptor() {
		return new selectItemDescriptor();
	}

	public unisynccmdsItemDescriptor getUniSyncItemDescriptor() {
		return new unisynccmdsItemDescriptor();
	}

	public callItemDescriptor getCallItemDescriptor() {
		return new callItemDescriptor();
	}
	
	public returnfItemDescriptor getReturnfItemDescriptor() {
		return new returnfItemDescriptor();
	}
	
	abstract public parseInterface getParser();
}
