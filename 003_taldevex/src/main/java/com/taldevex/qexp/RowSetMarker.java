/*
 * Empty tag interface, implemented by RowSetList and, through it, JoinSpec.
 */
package com.taldevex.qexp;

public interface RowSetMarker
{
}
