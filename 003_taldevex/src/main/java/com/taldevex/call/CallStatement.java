/*
 * Holds the query expression that a call statement runs and evaluates it on execute. Before that,
 * bindParameters walks the statement's arguments. For each column-expression argument it builds a
 * value holder chosen by the parameter's type code and points it at a buffer from the column map.
 * It then copies the type code, scale and length from the parameter's value and stores the holder
 * back at the same argument position. The update count reports only what setCount last stored, and
 * it starts at zero.
 */
package com.taldevex.call;

import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.ParameterizedQuery;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.StreamValue;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.DerivedRelationContext;
import com.taldevex.exp.Expression;
import com.taldevex.exp.QueryExpression;
import com.taldevex.session.sessionManager;
import com.taldevex.table.ColumnMap;

//
//Used to represent a call statement.
//

public class CallStatement extends ParameterizedQuery
{
    /**
     * The constructor fills this with an empty QueryExpression, so getStatement has a value before
     * setStatement replaces it with the parsed query.
     */
    private QueryExpression statement;
    /**
     * Stays 0 unless setCount is called; getUpdateCount returns it as is.
     */
    private int count = 0;
    
    public CallStatement() throws dbexcpException
    {
         statement = new QueryExpression();
    }

    public void execute() throws dbexcpException
    {
        statement.evaluate();
    }

    public boolean isReadOnly()
    {
        return false;
    }

    public void setCount(final int $c)
    {
        count = $c;
    }
    
    public int getUpdateCount()
    {
        return count;
    }

    public int getCommandId()
    {
        return 6;
    }

    public QueryExpression getStatement()
    {
        return statement;
    }

    public Object[] getArguments()
    {
        return new Object[] { statement };
    }

    public void finish()
    {
    }

    public void bindParameters(ColumnMap $c, final boolean $internal)
        throws dbexcpException
    {
        collxnIEnumerator $enum =
            statement.enumerateArguments();
        // $i counts every argument, including the skipped non-column ones, so setArgument below
        // writes each bound value back at that argument's own position.
        for (int $i = 0; $enum.hasMoreElements(); $i++)
        {
            Expression $e = (Expression) $enum.nextElement();
            if (!($e instanceof ColumnExpression))
            {
                continue;
            }
            ColumnExpression $p = (ColumnExpression) $e;

            DerivedRelationContext $r =
                new DerivedRelationContext($p);

            // Pick the value holder by the parameter's type code.
            DataValue2 $d = null;
            // For example, type code 4 falls in the 2 to 9 group and gets a SqlDecimal, 16 gets a
            // BooleanValue, and any code not listed, such as 0, falls through to StringDataValue.
            switch ($r.getType())
            {
                case 1:
                case 12:
                    $d = new StringDataValue();
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    $d = new SqlDecimal();
                    break;
                case 16:
                    $d = new BooleanValue();
                    break;
                case 30:
                case 40:
                    $d = new StreamValue();
                    break;
                case 91:
                case 92:
                case 93:
                    $d = new DateTimeValue();
                    break;
                default:
                    $d = new StringDataValue();
            }
            
            int $index = $r.getIndex();
            // With $internal set, the value is always read through getColumnValue. Otherwise a
            // buffer from getColumnBuffer is preferred, and getColumnValue is used only when that
            // returns null.
            if ($internal)
            {
                $d.setBuffer($c.getColumnValue($index));
            }
            else
            {
                ByteStream $v = $c.getColumnBuffer($index);
                if ($v == null)
                {
                    $d.setBuffer($c.getColumnValue($index));
                }
                else
                {
                    $d.setBuffer($v);
                }
            }

            // The type code, scale and length come from the parameter's own value rather than from
            // the holder's class, so the holder carries the parameter's declared scale and length.
            $d.setTypeCode($p.getValue().getTypeCode());
            $d.setScale($p.getValue().getScale());
            $d.setLength($p.getValue().getLength());

            $r.setValue($d);
            
            statement.setArgument($i, $r);
        }
    }
    
    private sessionManager currentSession()
    {
        return sessionManager.getSessionManager();
    }

    /**
     * Take the query expression and add it to our container.
     * @param $d the full expression
     */
    public void setStatement(final QueryExpression $d)
    {
        statement = $d;
    }
}
