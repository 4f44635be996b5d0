/*
 * Leaf for a literal value. For data types 1, 12 and 40 the constructor attaches a collator built
 * from the database's language and country settings when both are present. toString always returns
 * "CONSTANT", which is what composite and cast-warning text show instead of the value.
 */
package com.taldevex.exp;

import com.taldevex.datatype.DataValue2;
import com.taldevex.session.sessionManager;
import com.taldevex.tcheck.CheckState;
import com.taldevex.tcheck.SimpleTypeChecked;

import java.text.Collator;
import java.util.Locale;

public class LiteralExpression extends AbstractExpression implements
		SimpleTypeChecked {
	public LiteralExpression() {}

	public LiteralExpression(DataValue2 pValue) {
		setDataValue(pValue);
		int dataType = pValue.getDataType();
		setDataType(dataType);
		switch (dataType) {
			case 1:
			case 12:
			case 40:
			String language = sessionManager.getCurrentDatabase().getDatabaseIniParams().getlanguageLocale();
			String country = sessionManager.getCurrentDatabase().getDatabaseIniParams().getCountryLocale();
			if(language != null && country != null) {
				// The language is lower-cased and the country upper-cased, so settings "EN" and
				// "us" build locale en_US.
				Locale l = new Locale(language.toLowerCase(), country.toUpperCase());
				Collator c = Collator.getInstance(l);

				pValue.setCollator(c);
			}

		}
	}

	public CheckState createState() {
		return new LiteralCheckState();
	}

	public void open() {	
	}

	public boolean isValid() {
		return true;
	}

	public String toString() {
		return "CONSTANT";
	}
	
}
