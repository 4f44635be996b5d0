/*
 * Lists the factory methods compileMain.compile calls in order: getParser, getDefiner,
 * getAssigner, at most one item-descriptor getter chosen by command id, and getIndexMapper last.
 * compileDefaultFactory implements every method except getParser, so a factory built on it need
 * only supply the parser.
 */
package com.taldevex.compile;

import com.taldevex.call.callItemDescriptor;
import com.taldevex.def.defIIndexMapper;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;
import com.taldevex.returnf.returnfItemDescriptor;
import com.taldevex.select.selectItemDescriptor;
import com.taldevex.tcheck.tcheckAssignmentInterface;
import com.taldevex.unisynccmds.unisynccmdsItemDescriptor;

/**
 * Interface with methods getting the instances of the classes for processing a command.
 */
public interface compileIFactory {

	public parseInterface getParser();

	public tcheckAssignmentInterface getAssigner();
	
	public defInterface getDefiner();
	
	public defIIndexMapper getIndexMapper();
	
	public selectItemDescriptor getSelectItemDescriptor();
	
	public unisynccmdsItemDescriptor getUniSyncItemDescriptor();
	
	public callItemDescriptor getCallItemDescriptor();
	
	public returnfItemDescriptor getReturnfItemDescriptor();
}
