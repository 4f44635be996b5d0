/*
 * Constant expression node: its value is fixed at construction, and evaluation does nothing. For
 * character SQL types, the constructor attaches a collator built from the current database's
 * locale properties, using the language lowercased and the country uppercased.
 */
package com.taldevex.exp;

import com.taldevex.dt.dtInterface;
import com.taldevex.session.sessionManager;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckElement;

import java.text.Collator;
import java.util.Locale;

public class expLiteral 
	extends expBase  
	implements tcheckElement {

	/**
	 * Leaves data unset; expInsert uses this form as its placeholder operand.
	 */
	public expLiteral() {                                
	}    

	public expLiteral(dtInterface data) {

        setData(data);
		int dataType = data.getSQLType();
		setDataType(dataType);
		
		//Set the collation for literal of character type. 
		switch (dataType) {
		case 1:
		case 12:
		case 40: {
 		    String language = sessionManager.getCurrentDatabase().getDbProps().getStrValue("locale.language");
		    String country  = sessionManager.getCurrentDatabase().getDbProps().getStrValue("locale.country");
			// Both language and country must be present; if either is absent, the data gets no
			// collator here.
			if (language != null && country != null) {
		   		data.setCollator(Collator.getInstance(new Locale(language.toLowerCase(Locale.ENGLISH),
																 country.toUpperCase(Locale.ENGLISH))));
		        }
		    }
		}
	}    

	/**
	 * A literal holds its value already; nothing to evaluate.
	 */ 
	public void evaluateExpression() {		
	}

	public boolean isConstant() {
		return true;
	}

	/**
	 * Returns the type checker for this expression node.
	 */ 
	public tcheckChecker getTypeChecker() {
       	return new expLiteralTypeChecker();                   
	}       

	public String toString() {
		return "CONSTANT";
	}
}
