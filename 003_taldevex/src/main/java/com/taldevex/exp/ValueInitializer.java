/*
 * Gives a column expression a new value object made for its type code. It then sets the type code,
 * scale and case sensitivity on that value from the column.
 */
package com.taldevex.exp;

import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.DataValue2;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.TypeChecker;

import java.text.Collator;
import java.util.Locale;

public class ValueInitializer implements TypeChecker {

	public void a(Object o) throws dbexcpException {
		ColumnExpression node = (ColumnExpression)o;

		int type = node.getTypeCode();
		DataValue2 value = DataValue.createByTypeCode(type);
		node.setValue(value);

		// Type codes 1, 12 and 40 get a Collator for the table context's locale; when the locale
		// is null, no collator is set.
		switch(type) {
		case 1:
		case 12:
		case 40:
		{
			//only string values can have collation
			Locale locale = node.getTable().getContext().getSettings().getLocale();
			if (locale != null) {
				Collator collator = Collator.getInstance(locale);
				value.setCollator(collator);
			}
			break;
		}
		}

		//initialize the typecode, scale and case-sensitivity
		value.setTypeCode(type);
		value.setScale(node.getScale());
		value.setCaseSensitive(node.isCaseSensitive());
	}

}
