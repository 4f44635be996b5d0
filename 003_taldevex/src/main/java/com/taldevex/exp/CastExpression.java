/*
 * Converts the value of a single child expression through a CastOperation that CastFactory picks
 * from the child's type and the target index. buildResult must run before open and getWidth,
 * because both use the operation it stores in result. On open a null source is passed through
 * unchanged. Otherwise the converted value becomes this expression's value, and an over-long
 * string or stream source is cut to maxLength with a session warning.
 */
package com.taldevex.exp;

import com.taldevex.buffer.ByteStream;
import com.taldevex.cast.CastCheckState;
import com.taldevex.cast.CastFactory;
import com.taldevex.cast.CastOperation;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.datatype.StreamValue;
import com.taldevex.session.sessionManager;
import com.taldevex.tcheck.CheckState;
import com.taldevex.tcheck.SimpleTypeChecked;

public class CastExpression extends OperatorExpression
	implements SimpleTypeChecked  {

	/**
	 * Target index, -1 until setOperand stores one; buildResult hands it to CastFactory.create.
	 */
	private int index = -1;
	private CastOperation result = null;
	private int maxLength;
	private int scale;

	private boolean ignoreNulls = false;

	public void setOperand(Expression pExpression, int pIndex) {
		index = pIndex;
		setChild(0, pExpression);
	}

	public CheckState createState() {
		return new CastCheckState();
	}

	protected void onOpen() throws dbexcpException {
		Expression child = childAt(0);
		// A null source skips both the conversion and the truncation; its bytes are copied into
		// this expression's own value.
		if (child.getDataValue().isNull()) {
			getDataValue().setBytes(child.getDataValue().getBytes());
			return;
		}
		result.evaluate();
		setDataValue(result.getDataValue());

		//
		// Check whether the operand is longer than the maximum length
		if ((child.getDataValue() instanceof StringDataValue
			&& getDataValue() instanceof StringDataValue
			&& child.getDataValue().toString().length() > getMaxLength())
			||
			(child.getDataValue() instanceof StreamValue
				&& child.getDataValue().getBytes().getLength() > getMaxLength())) {
			//
			// Truncate value
			DataValue2 dv = result.getDataValue();
			// The result buffer is cloned, truncated at maxLength and stored back; for example,
			// maxLength 10 with a 14-character string source keeps 10 and raises the warning.
			ByteStream cb = dv.getBytes().cloneBuffer();
			cb.truncate(getMaxLength());
			dv.setBytes(cb);
			setDataValue(dv);

			sessionManager.getSessionManager();
			// Only a warning with code 1009 is recorded, so evaluation continues. It names the
			// column, the literal's toString text ("CONSTANT") or <unknown>.
			sessionManager.getCurrentSession().addWarning(
				new dbexcpException(1009,
					(child instanceof ColumnExpression)
						? ((ColumnExpression) child).getNameToken().getStringValue()
						: (child instanceof LiteralExpression)
						? child.toString()
						: "<unknown>"));
		}
	}

	/**
	 * The source type is the declared type for a column child and the current value's type
	 * otherwise; setMaxLength and setScale must be called first to reach the operation.
	 */
	public CastOperation buildResult() throws dbexcpException {
		result =
			CastFactory.create(
				(childAt(0) instanceof ColumnExpression)
					? ((ColumnExpression) childAt(0)).getColumnType()
					: childAt(0).getDataValue().getDataType(),
				index);

		result.setSource(childAt(0));
		result.setMaxLength(getMaxLength());
		result.setScale(getScale());
		return result;
	}

	public int getWidth() {
		return result.getWidth();
	}

	public void setMaxLength(int pMaxLength) {
		maxLength = pMaxLength;
	}

	public void setScale(int pScale) {
		scale = pScale;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int getScale() {
		return scale;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Precision and length describe the child's value, not the cast target.
	 */
	public int getPrecision() {
		return childAt(0).getDataValue().getPrecision();
	}

	public int getLength() {
		return childAt(0).getDataValue().getLength();
	}

	public boolean isIgnoreNulls() {
		return ignoreNulls;
	}

	public void setIgnoreNulls(boolean pIgnoreNulls) {
		ignoreNulls = pIgnoreNulls;
	}

}
