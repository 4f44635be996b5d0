package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.DataValue;
import com.taldevex.tcheck.Visitor;

import java.text.Collator;
import java.util.Locale;

/**
* Visitor that creates the data value of a column expression and
* attaches a collator for the table's locale to type codes 1, 12 and 40.
*
*/
public class CollationFactory implements Visitor {
	public CollationFactory() {
	}
	public void
	visit(Object b) throws dbexcpException {
		ColumnExpression e = (ColumnExpression)b;
		int typeId = e.getTypeCode();
		// The new value is attached to the expression before the collator is set, so setCollator
		// affects the object the expression holds.
		DataValue dv = AbstractDataValue.createByType(typeId);
		e.setValue(dv);
		switch (typeId) {
			case 1:
			case 12:
			case 40: {
				Locale l = e.getContext().getTableRef().getTableDef().getLocale();
				// A null locale leaves the value without a collator.
				if (l != null) {
					Collator c = Collator.getInstance(l);
					dv.setCollator(c);
				}
				break;
			}
		}
		// The SQL type, precision and size are copied for every type code, not just those with a
		// collator.
		dv.setSqlType(typeId);
		dv.setPrecision(e.getPrecision());
		dv.setSize(e.getSize());
	}
}
