/*
 * Keys that serialize to data streams so the external sort can spill runs to files; reading back
 * needs a public no-argument constructor.
 */
package com.taldevex.sort;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface sortIExternalSortable extends sortISortable
{
	public void readSortable(DataInputStream dis) throws IOException;
	
	public void writeSortable(DataOutputStream dos) throws IOException;
}	// sortIExternalSortable
