/*
 * Visitor for a FunctionNode. When the descriptor kind is 86, it builds a result value of the
 * declared sql type, attaches a collator for types 1, 12 and 40, and applies the declared size and
 * precision. Nodes of any other kind are left untouched.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeInfo;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.DataValue;
import com.taldevex.session.sessionManager;
import com.taldevex.tcheck.Visitor;

import java.text.Collator;
import java.util.Locale;

public class CollationFunction implements Visitor {

    public CollationFunction() {
    }

    public void visit(Object obj) throws dbexcpException {
        FunctionNode function = (FunctionNode)obj;
        // A node without FunctionInfo is rejected with 25006 before any kind check.
        if (function.getFunctionInfo() == null)
            throw new dbexcpException(25006, "function in this syntax");
        Expression parent = (Expression)obj;
        if (function.getFunctionInfo().getDescriptor().getKind() == 86) {
            TypeInfo typeInfo = function.getFunctionInfo().getTypeInfo();
            int sqlType = typeInfo.getSqlType();
            DataValue collationValue = AbstractDataValue.createByType(sqlType);

            switch (sqlType) {
                case 1:
                case 12:
                case 40:
                {
                    //use the collator of the last operand that has one
                    Collator col = null;
                    int opcount = function.getOperandCount();
                    // The last non-null collator wins. For example, operands with collators A,
                    // none and B give B. Null operands and operands without a value are skipped.
                    for (int i = 0; i < opcount; i++) {
                        Operand operand = function.getOperand(i);
                        if (operand != null) {
                            DataValue val = operand.getValue();
                            if (val != null) {
                                Collator child = val.getCollator();
                                if (child != null)
                                    col = child;
                            }
                        }
                    }
                    // break skips the locale fallback whenever an operand supplied a collator.
                    if (col != null) {
                        collationValue.setCollator(col);
                        break;
                    }
                    //otherwise fall back to the database locale
                    String language = sessionManager.getCurrentDatabase().getDbProps().getStrValue("locale.language");
                    String country = sessionManager.getCurrentDatabase().getDbProps().getStrValue("locale.country");
                    // Both properties are required; if either is missing, the value gets no
                    // collator. Language is lower-cased and country upper-cased before the Locale
                    // is built.
                    if (language != null && country != null)
                        collationValue.setCollator(Collator.getInstance(new Locale(language.toLowerCase(), country.toUpperCase())));
                    break;
                }
                default:
                {
                    break;
                }
            }
            //apply the declared type to the result value
            parent.setValue(collationValue);
            // These setters run after setValue, so they change the value object that is already
            // attached to the node.
            collationValue.setPrecision(typeInfo.getPrecision());
            collationValue.setSize(typeInfo.getSize());
            collationValue.setSqlType(typeInfo.getSqlType());
        }
    }

}
