/*
 * Expression whose children sit in numbered slots, added, read and replaced by index.
 */
package com.taldevex.exp;

public interface ExpressionContainer extends Expression {

	void addChild(Expression pExpression);
	Expression childAt(int pIndex);
	void setChild(int pIndex, Expression pExpression);
	int childCount();
}
