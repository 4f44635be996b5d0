/*
 * A collxnVector that also carries the RowSetMarker tag; it adds no members.
 */
package com.taldevex.qexp;

import com.taldevex.collxn.collxnVector;

public class RowSetList extends collxnVector
	implements RowSetMarker
{
}
