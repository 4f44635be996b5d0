package com.taldevex.tcheck;

/**
 * Objects of this type are to provide visitors.
 */
public interface VisitorProvider
{
	/**
	 * Returns a visitor instance.
	 */
	public Visitor getVisitor();
}
