package com.taldevex.set;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expOperator;
import com.taldevex.parse.parseConstants;
import com.taldevex.qexp.qexpOrderBy;
import com.taldevex.sort.sortISpecification;
import com.taldevex.sql.sqlDataTypeConstants;

import java.text.Collator;

/**
 * Set operator for SQL order by statements.
 *
 */
public class setOrderBy
    implements setInterface {
    private setInterface m_InputSet = null;
    private qexpOrderBy m_OrderBy = null;

    /**
     * Constructor for the Order By operator.
     *
     * @param orderBy a post query specification object( qexp )
     * @param input setInterface this is the input set to perform the sort
     * on.
     */
    public setOrderBy(qexpOrderBy orderBy,
                      setInterface input) {
        m_OrderBy = orderBy;
        m_InputSet = input;
    }

    /**
     * Perform the order by operations and initiate the returning
     * of the rows.
     * 
     * @return an Enumerator of the rows.
     * @exception dbexcpException thrown on failure
     */
     public collxnIEnumerator rows() throws dbexcpException {
         
         // when no sort is needed, the input rows are returned directly
         if (m_OrderBy.sortNotNeeded() == true) {
             // The rows still pass through setOrderByEnum so that DISTINCT is applied without
             // sorting.
             return new setOrderByEnum(m_OrderBy, m_InputSet);
         }
             
         collxnVector sortExprs = m_OrderBy.getSortVector();
         collxnVector sortDirection = m_OrderBy.getSortDirection();
         sortISpecification sorter = 
             expOperator.setupExprListSorter(sortExprs);
         // Track the largest precision and scale across all sort expressions and rows, to set on
         // every expression after the sort.
         int precision = 0;
         int scale = 0;
         Collator collator = null;
         if (m_OrderBy.getLocale() != null) {
             // A null locale leaves the collator null, so character columns get a null collator
             // set.
             collator = Collator.getInstance(m_OrderBy.getLocale());
         }
         
         collxnIEnumerator rowEnum = m_InputSet.rows();
         try {
             while (rowEnum.hasMoreElements()) {
                 rowEnum.nextElement();
                                     
                 /* build the sorter key from the bufferrange of each
                  * sort expression for the current row.
                  */
                 btreeKey currentKey = new btreeKey();
                 collxnIEnumerator sortDir = sortDirection.elements();
                 collxnIEnumerator elements = sortExprs.elements();
                 bufferRange elementRange;
                 int expInx = 0;
                         
                 while (elements.hasMoreElements()) {
                     expInterface expr = 
                         (expInterface)elements.nextElement();

                     expr.evaluate();

                     elementRange = expr.getData().getBufferRange();
                     // A null value is stored as the shared null range so every key has one
                     // element per sort expression.
                     if (elementRange == null) {
                         elementRange = bufferRange.getNullBufferRange();
                     }
                     /* For certain datatypes, the collator is used to compare
                      * this key with other keys. Here, we would like to set
                      * the collator
                      */
                     if (expr instanceof expColumn) {
                         // Only these SQL type codes take the collator; other types compare
                         // without it.
                         switch (((expColumn)expr).getSQLDataType()) {
                         case sqlDataTypeConstants.SQLCharacter:
                         case sqlDataTypeConstants.SQLVarChar:
                         case sqlDataTypeConstants.SQLClob:
                             elementRange.setCollator(collator);
                             break;
                             
                          default: break;
                         }
                     }
                     
                     if (expr.getData().getPrecision() > precision) {
                         precision = expr.getData().getPrecision();
                     }

                     if (expr.getData().getScale() > scale) {
                         scale = expr.getData().getScale();
                     }

                     /* Here, for the case where compliment is necessary, the bufferrange
                      * is duplicated then the compliment is set and added to the currentKey
                      */
                     if (sortDirection.size() > expInx) {
                         // Code PARSE_TYPE_DESC marks a descending key; complementing a copy lets the ascending
                         // sorter produce descending order without changing the expression's own
                         // data.
                         if (((Integer)(sortDir.nextElement())).intValue() == 
                             parseConstants.PARSE_TYPE_DESC) {
                             elementRange = elementRange.makeCopyAndCompliment();
                         }
                     }
                             
                     currentKey.addBufferElement(elementRange);
                             
                     expInx++;
                 }
                 currentKey.extractKey();
                 sorter.sortAddKey(currentKey);
             }
         } finally {
             // The input scan is released even if evaluating or adding a key throws.
             rowEnum.releaseResources();
         }
                 
         sorter.sortGo();

         // give every sort expression the largest precision and scale seen (its own when no
         // row was sorted, as a cached plan runs again with these data)
         collxnIEnumerator elements = sortExprs.elements();
         while (elements.hasMoreElements()) {
             expInterface expr = 
                 (expInterface)elements.nextElement();
             expr.getData().setPrecision(Math.max(precision, expr.getData().getPrecision()));
             expr.getData().setScale(Math.max(scale, expr.getData().getScale()));
             // Evaluation is turned off so the expressions keep the values the enumerator assigns
             // from sorted keys.
             expr.setEvaluate(false);
         }
         
         // get the enum from the sorter and return it.
         return new setOrderByEnum(m_OrderBy, sorter);
    }
}
