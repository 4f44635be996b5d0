/*
 * Scans an index for a LIKE condition, narrowing the range by the literal prefix of the pattern.
 * The constructor checks whether every start and stop key is an equality. If so, it marks the
 * table reference for an equality scan, and for a single-row scan when all columns of a unique or
 * primary index are bound. buildLikePrefix turns a pattern into start and stop strings and a
 * simpler predicate. When an access plan is present, openCursor evaluates the pattern at open time
 * and appends its prefix as a key before handing the node to a LikeScanCursor.
 */
package com.taldevex.set;

import com.taldevex.bexp.BooleanExpression;
import com.taldevex.bexp.ComparisonPredicate;
import com.taldevex.bexp.EqualsPredicate;
import com.taldevex.bexp.LikePredicate;
import com.taldevex.cast.CastGeneric;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CachedCommand;
import com.taldevex.command.PredicateList;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.exp.ConstantExpression;
import com.taldevex.exp.Operand;
import com.taldevex.optimizer.AccessCandidate;
import com.taldevex.ref.TableRef;

public class LikeScanNode extends QueryNode
{
    private IndexDescriptor table = null;
    private collxnVector rows = null;
    private PredicateList startKeys = null;
    private PredicateList stopKeys = null;
    private PredicateList fieldKeys = null;
    /**
     * Index of the entry in rows and in the stop-key predicates that the first plan-driven open
     * removes.
     */
    private int position;
    private AccessCandidate plan = null;
    private CachedCommand handler = null;
    private int count = 0;
    private LikeScanCursor cursor = null;
    /**
     * True only when start keys exist and every start and stop key is an EqualsPredicate.
     */
    private boolean prefixOnly = false;
    /**
     * opened records that the entry at position has been removed; appended records that the last
     * rows entry and stop predicate came from the previous open.
     */
    private boolean opened = false;
    private boolean appended = false;

    public LikeScanNode(TableRef tableRef, PredicateList startKeys, PredicateList stopKeys, boolean hasAssignments, IndexDescriptor table,
                        collxnVector rows, PredicateList startKeys2, PredicateList stopKeys2, PredicateList fieldKeys, int position,
                        AccessCandidate plan) throws dbexcpException
    {
        // super receives the first pair of key lists; the second pair is what this class's getters
        // return.
        super(tableRef, startKeys, stopKeys, hasAssignments);
        this.table = table;
        this.rows = rows;
        this.startKeys = startKeys2;
        this.stopKeys = stopKeys2;
        this.fieldKeys = fieldKeys;
        this.position = position;
        this.plan = plan;
        prefixOnly = true;
        int j = 0;
        // Counts the leading equality predicates of the start keys
        if (this.startKeys != null)
        {
            collxnIEnumerator collxnienumerator = this.startKeys.elements();
            // When every start key is an equality, j ends equal to the number of start keys.
            for (j = 0; collxnienumerator.hasMoreElements(); j++)
                if (!(collxnienumerator.nextElement() instanceof EqualsPredicate))
                {
                    prefixOnly = false;
                    break;
                }

        } else
        {
            prefixOnly = false;
        }
        if (prefixOnly && this.stopKeys != null)
        {
            collxnIEnumerator collxnienumerator1 = this.stopKeys.elements();
            do
            {
                if (!collxnienumerator1.hasMoreElements())
                    break;
                if (!(collxnienumerator1.nextElement() instanceof EqualsPredicate))
                {
                    prefixOnly = false;
                    break;
                }
            } while (true);
        }
        if (prefixOnly)
        {
            getTableRef().setEqualityScan(true);
            // For example, two equality start keys on a two-column unique index make a single-row
            // scan; with only one such key it stays an equality scan.
            if (j == this.table.getColumnCount() && this.table.isUniqueOrPrimary())
                getTableRef().setSingleRowScan(true);
        }
    }

    /**
     * Returns null when the pattern begins with a wildcard or its literal part is empty or all
     * spaces, since prefixLen is then 0. The stop bound is filled only when flag is set and the
     * pattern has a wildcard.
     */
    public static BooleanExpression buildLikePrefix(boolean flag, LikePredicate likeModel, String searchStr,
                                     StringValue start, StringValue stop) throws dbexcpException
    {
        ComparisonPredicate prexp = null;
        char esc = likeModel.getEscapeChar();
        String prefix = "";
        int prefixLen = 0;
        boolean rangePresent = false;
        boolean matchPresent = false;
        int len = searchStr.length();
        char prev = ' ';
        int trailingSpaces = 0;
        // Collects the literal text in front of the first unescaped wildcard
        for (int i = 0; i < len; i++)
        {
            char thisChar = searchStr.charAt(i);
            // A character right after the escape is literal even if it is % or _. With escape \,
            // the pattern a\%b% yields the prefix a%b and stops at the final %, so prefixLen is 3
            // and len is 5.
            if (prev != esc)
            {
                if (thisChar == '%')
                {
                    matchPresent = true;
                    break;
                }
                if (thisChar == '_')
                {
                    rangePresent = true;
                    break;
                }
            }
            // The escape character itself is dropped unless it follows another escape, so a
            // doubled escape adds one literal escape.
            if (thisChar != esc || prev == esc)
            {
                prefix = prefix + thisChar;
                prefixLen++;
            }
            // After a doubled escape, prev is set to a value other than esc, so the second escape
            // does not escape the character after it.
            prev = (prev == esc && thisChar == esc) ? (char)(esc + 1) : thisChar;
        }

        // Trailing spaces are cut from the prefix before it is used as a bound; for example, 'ab
        // %' gives the prefix ab.
        for (int i = prefixLen - 1; i >= 0 && prefix.charAt(i) == ' '; i--)
            trailingSpaces++;

        if (trailingSpaces > 0)
        {
            prefixLen -= trailingSpaces;
            prefix = prefix.substring(0, prefixLen);
        }
        if (prefixLen > 0)
        {
            if ((matchPresent || rangePresent) && flag)
            {
                // For ab%, the range runs from ab up to ac, since b incremented is c.
                start.setString(prefix);
                // Upper bound: the prefix with its last character incremented
                String stopStr = prefix.substring(0, prefix.length() - 1);
                stop.setString(stopStr + (char)(prefix.charAt(prefix.length() - 1) + 1));
            } else
            {
                start.setString(prefix);
            }
            if (matchPresent || rangePresent)
            {
                // When the pattern is exactly the literal prefix followed by one %, the original
                // predicate is returned; ab% with len 3 and prefixLen 2 takes this path. Otherwise
                // a new LIKE of the re-escaped prefix plus % is built, as for ab_c.
                if (prefixLen >= len - 1 && !rangePresent)
                {
                    prexp = likeModel;
                } else
                {
                    // The prefix is escaped again, so an escape character or wildcard in it stays literal.
                    String pattern = "";
                    for (int i = 0; i < prefixLen; i++)
                        pattern += (prefix.charAt(i) == esc || prefix.charAt(i) == '%' || prefix.charAt(i) == '_' ? "" + esc : "") + prefix.charAt(i);
                    ConstantExpression equalConst = new ConstantExpression(new StringValue(pattern + '%'));
                    LikePredicate ltnQuery = new LikePredicate();
                    ltnQuery.setEscapeExpression(likeModel.getEscapeExpression());
                    ltnQuery.addOperand(likeModel.getOperand(0));
                    ltnQuery.addOperand(equalConst);
                    ltnQuery.setResultValue(new BooleanValue());
                    prexp = ltnQuery;
                }
            } else
            {
                // Without any wildcard, the condition becomes an equality between the LIKE's first
                // operand and the trimmed prefix.
                ConstantExpression equalConst = new ConstantExpression(new StringValue(prefix));
                EqualsPredicate equalsQuery = new EqualsPredicate();
                equalsQuery.addOperand(likeModel.getOperand(0));
                equalsQuery.addOperand(equalConst);
                equalsQuery.setResultValue(new BooleanValue());
                prexp = equalsQuery;
            }
        }
        return prexp;
    }

    public collxnIEnumerator openCursor() throws dbexcpException
    {
        // With a plan, the pattern is evaluated at open time. On the first open the key at position
        // is removed from rows and stopKeys; on later opens the previously appended prefix key is
        // removed, so reopening does not pile up keys. The new key is appended at the end, not put
        // back at position.
        if (this.plan != null)
        {
            if (!this.opened)
            {
                if (this.position < this.rows.size())
                    this.rows.removeElementAt(this.position);
                if (this.stopKeys != null && this.position < this.stopKeys.getPredicates().size())
                    this.stopKeys.getPredicates().removeElementAt(this.position);
                this.opened = true;
            } else if (this.appended)
            {
                this.rows.removeElementAt(this.rows.size() - 1);
                this.stopKeys.getPredicates().removeElementAt(this.stopKeys.getPredicates().size() - 1);
            }
            this.appended = false;
            LikePredicate likePredicate = (LikePredicate)this.plan.getPredicate().getCondition();
            Operand targetExp = this.plan.getExpression();
            // The pattern expression is evaluated on every open and read through CastGeneric as a
            // string.
            targetExp.evaluate();
            CastGeneric targetDataValue = (CastGeneric)targetExp;
            String entry = targetDataValue.getValue().toString();
            StringValue primaryValue = new StringValue();
            StringValue dummyStopValue = new StringValue();
            // With flag false, dummyStopValue stays unset; only the start string becomes a new key
            // value.
            BooleanExpression prexp = buildLikePrefix(false, likePredicate, entry, primaryValue, dummyStopValue);
            if (prexp != null)
            {
                ConstantExpression primaryConst = new ConstantExpression(primaryValue);
                this.rows.addElement(primaryConst);
                if (this.stopKeys == null)
                    this.stopKeys = new PredicateList();
                this.stopKeys.addPredicate(prexp);
                this.appended = true;
            }
        }
        // A cursor is reused through reset only when there is no plan; with a plan, each open
        // builds a new LikeScanCursor over the rebuilt keys.
        if (this.cursor != null && this.plan == null)
            this.cursor.reset();
        else
            this.cursor = new LikeScanCursor(this);
        return this.cursor;
    }

    public IndexDescriptor getTable()
    {
        return this.table;
    }

    public collxnVector getRows()
    {
        return this.rows;
    }

    public PredicateList getStartKeys()
    {
        return this.startKeys;
    }

    public PredicateList getStopKeys()
    {
        return this.stopKeys;
    }

    public PredicateList getFieldKeys()
    {
        return this.fieldKeys;
    }

    public AccessCandidate getPlan()
    {
        return this.plan;
    }

    public int getPosition()
    {
        return this.position;
    }

    /**
     * With no stop keys the result is false; otherwise it is the stop-key list's isSatisfied
     * result.
     */
    public boolean hasResidual() throws dbexcpException
    {
        if (this.stopKeys == null)
            return false;
        return this.stopKeys.isSatisfied();
    }

    public CachedCommand getHandler()
    {
        return this.handler;
    }

    public void setHandler(CachedCommand command)
    {
        this.handler = command;
    }

    public int getCount()
    {
        return this.count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public boolean isPrefixOnly()
    {
        return this.prefixOnly;
    }
}
