/*
 * Records an explain plan by queuing SQL text in m_Commands and running it all in commit. The
 * constructor makes sure PLAN_TABLE and PLAN_QUERIES exist and picks the next query number from
 * MAX(QUERY) plus one. The addEntry, updateEntry and incrementSteps methods only append INSERT or
 * UPDATE text keyed by that query number, the current block and a step; newBlock moves later
 * entries to the next block. Nothing reaches the tables until commit, which adds the query text, a
 * COMMIT and SET PLANONLY ON, and runs the whole list on one connection with autocommit off.
 */
package com.taldevex.optmzr;

import java.sql.Types;

import com.taldevex.api.apiBindParameterString;
import com.taldevex.api.apiConnection;
import com.taldevex.api.apiResultSet;
import com.taldevex.api.apiStatement;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expInterface;
import com.taldevex.qexp.qexpGroupBy;
import com.taldevex.qexp.qexpOrderBy;
import com.taldevex.session.sessionManager;
import com.taldevex.set.setJoin;
import com.taldevex.syscat.syscatStatic;

/**
 *  implementation of the explain plan command
 */
public class optmzrPlanExplain
{
/**
 * PLAN_TABLE gets one row per plan step, keyed by query, block and step; PLAN_QUERIES gets the SQL
 * text of each explained query under the same query number.
 */
private static final String PLAN_TABLE = "PLAN_TABLE";
private static final String PLAN_QUERIES = "PLAN_QUERIES";

/**
 * Values for the JOIN column, which is VARCHAR(32); every table step starts as NESTED_LOOP and
 * updateEntry(step, setJoin) can later rewrite it to OUTER_JOIN.
 */
private static final String NESTED_LOOP = "NESTED LOOP JOIN";
private static final String OUTER_JOIN = "OUTER NESTED LOOP JOIN";
private static final String ORDER_BY = "SORT";
private static final String GROUP_BY = "GROUP BY";

/**
 * Statement text in the order it was added; commit copies it to the front of the array it runs.
 */
private collxnVector m_Commands = new collxnVector();

/**
 * Set by the constructor so that each explained query gets a number above every query already in
 * PLAN_TABLE.
 */
private int m_QueryNumber = 0;

/**
 * Starts at 1 and only grows through newBlock; every queued statement embeds the block current
 * when it was queued.
 */
private int m_QueryBlock = 1;

private String m_SQLString;


/**
 * Runs s in order on one connection, so the COMMIT that callers place last covers all earlier
 * statements; where binds[ctr] is true, values[ctr] is bound as one VARCHAR at parameter 0 of a
 * freshly prepared statement, otherwise the text is compiled as is.
 */
private static void runSQL(String[] s, boolean[] binds, String[] values) throws dbexcpException
{
    apiConnection con = new apiConnection(sessionManager.getSessionManager().getCurrentSession());
    // Autocommit is off so that the queued statements only take effect at the COMMIT placed at the
    // end of the array. The connection shares the user's session, whose setting is put back.
    boolean autoCommit = con.getAutoCommit();
    con.setAutoCommit(false);

    apiStatement stmt = con.createStatement();

    for (int ctr = 0; ctr < s.length; ctr++)
    {
        // A null binds array, as passed by the one-argument overload, means no statement takes a
        // parameter, and values is then never read.
        if ((binds != null) && (binds[ctr] == true))
        {
            stmt = con.prepareStatement(s[ctr]);

            apiBindParameterString bp = new apiBindParameterString(0, Types.VARCHAR, values[ctr]);

            stmt.bind(bp);
        }
        else
        {
            stmt.compile(s[ctr]);
        }

        stmt.execute();
    }
    stmt.close();
    // Puts back the session's own autocommit setting, since the connection is built on the current
    // session.
    con.setAutoCommit(autoCommit);
}

private static void runSQL(String[] s) throws dbexcpException
{
    runSQL(s, null, null);
}


/**
 *  @param s the SQL text of the query being explained.
 */
public optmzrPlanExplain(String s) throws dbexcpException
{
    m_SQLString = s;

    apiConnection con;

    String sessionName = sessionManager.getSessionManager().getCurrentSession().getSchemaName();

    // Creation of both tables depends on PLAN_TABLE alone being absent from the current session's
    // schema.
    if (syscatStatic.getTable(sessionName, PLAN_TABLE) == null)
    {
        String[] sArray = new String[3];

        // PLANONLY is turned off before the CREATE statements run; commit ends by turning it back
        // on.
        sArray[0] = "SET PLANONLY OFF";

        sArray[1] =
            "CREATE TABLE " + PLAN_TABLE + " ("
                + "QUERY       INT, "
                + "BLOCK       INT, "
                + "STEP        INT ,"
                + "JOIN        VARCHAR(32), "
                + "ACCESS      VARCHAR(32), "
                + "TABLEID     INT, "
                + "INDEXID     INT,"
                + "COST        INT,"
                + "OUTPUTROWS  INT,"
                + "EXPRESSION  VARCHAR(200)"
                + ")";

        sArray[2] =
            "CREATE TABLE " + PLAN_QUERIES + " ("
                + "QUERY       INT, "
                + "VALUE       VARCHAR(1000))";

        runSQL(sArray);
    }

    // A second connection on the same session reads the highest query number with autocommit off
    // until the COMMIT below.
    con = new apiConnection(sessionManager.getSessionManager().getCurrentSession());
    boolean autoCommit = con.getAutoCommit();
    con.setAutoCommit(false);

    apiStatement stmt = con.createStatement();

    // execute the select statement to figure out
    // value for next query id
    String statement = "SET PLANONLY OFF";
    stmt.compile(statement);
    stmt.execute();

    statement = "SELECT MAX(QUERY) FROM PLAN_TABLE";
    stmt.compile(statement);
    stmt.execute();

    // fetch the data
    apiResultSet rs;
    // Example: if MAX(QUERY) is 7, m_QueryNumber becomes 8; on an empty PLAN_TABLE the MAX is
    // null, the number stays 0 and the increment makes it 1.
    if ((rs = stmt.fetchRelativeRow(1,1)) != null)
    {
        collxnIEnumerator rseSet = rs.getResultSetRowData();

        while (rseSet.hasMoreElements())
        {
            // The row holds data types; MAX over no rows is a null one.
            dtInterface d = (dtInterface) rseSet.nextElement();
            // Both a missing value and an SQL null count as no previous query.
            String in = d == null || d.isNull() ? null : d.toString();
            if (in != null)
                m_QueryNumber = new Integer(in).intValue();
            m_QueryNumber++;
        }

    }
    // Ends the read before the autocommit setting is restored.
    stmt.compile("COMMIT");
    stmt.execute();

    stmt.close();
    con.setAutoCommit(autoCommit);
}

/**
 * Queues an UPDATE of the JOIN column of one step in the current query and block; a null value
 * writes NULL.
 */
private void updateJoinEntry(int step, String value) throws dbexcpException
{
//  UPDATE PLAN_TABLE SET JOIN = $1 WHERE QUERY = $2 AND BLOCK = $3 AND STEP = $4

    String statement = "UPDATE " + PLAN_TABLE + " SET JOIN = "
        + (value == null ? "NULL, " : "'" + value + "' ")
        + "WHERE QUERY = " + m_QueryNumber + " AND BLOCK = " + m_QueryBlock + " AND STEP = " + step;

    m_Commands.addElement(statement);
}

public void newBlock()
{
    m_QueryBlock++;
}

public void commit() throws dbexcpException
{
//  INSERT INTO PLAN_QUERIES (QUERY, VALUE) VALUES ($1, $2)

    String[] s = new String[m_Commands.size() + 3];
    boolean[] binds = new boolean[s.length];
    String[] values = new String[s.length];

    for (int ctr = 0; ctr < m_Commands.size(); ctr++)
    {
        s[ctr] = (String) m_Commands.elementAt(ctr);
    }

    String statement =
        "INSERT INTO " + PLAN_QUERIES + " (QUERY, VALUE) VALUES ("
            + m_QueryNumber + ", ? )";

    s[m_Commands.size()] = statement;

    binds[m_Commands.size()] = true;

    // The query text goes in as a bound parameter, so quotes inside it need no doubling.
    values[m_Commands.size()] = m_SQLString;

    s[m_Commands.size() + 1] = "COMMIT";

    s[m_Commands.size() + 2] = "SET PLANONLY ON";

    runSQL(s, binds, values);
}

/**
 *  Add the values to the PlanTable(point base table)
 */
public void addEntry(int step, setJoin join, optmzrITablePlan plan) throws dbexcpException
{
    // don't add an entry for the root node.
    if (plan instanceof optmzrPlanRoot)
    {
        // The root plan is the placeholder at the top of the join tree and has no table, so it
        // gets no row.
        return;
    }

    if (plan instanceof optmzrPlanFullTable)
    {
        // A table scan has no index id; cost and output rows are longs narrowed to int for the INT
        // columns, so values past the int range wrap.
        addEntry(
            step,
            NESTED_LOOP,
            "TABLE SCAN",
            new Integer(plan.getTable().getRefTable().getTableDef().getTableId()),
            null,
            new Integer((int)plan.getCost()),
            new Integer((int)plan.getOutputRows()),
            null);
    }
    else if (plan instanceof optmzrPlanIndexScan)
    {
        // Index-only and plain index scans differ only in the ACCESS text; both record the index
        // id from the catalog definition.
        if (((optmzrPlanIndexScan)plan).isIndexOnly() == true)
        {
            addEntry(
                step,
                NESTED_LOOP,
                "INDEXONLY SCAN",
                new Integer(plan.getTable().getRefTable().getTableDef().getTableId()),
                new Integer(((optmzrPlanIndexScan)plan).getDefIndex().getCatalogDef().getIndexId()),
                new Integer((int)plan.getCost()),
                new Integer((int)plan.getOutputRows()),
                null);
        }
        else
        {
            addEntry(
                step,
                NESTED_LOOP,
                "INDEX SCAN",
                new Integer(plan.getTable().getRefTable().getTableDef().getTableId()),
                new Integer(((optmzrPlanIndexScan)plan).getDefIndex().getCatalogDef().getIndexId()),
                new Integer((int)plan.getCost()),
                new Integer((int)plan.getOutputRows()),
                null);
        }
    }
    else
    {
        // Any other plan class still gets a step row so step numbering stays continuous, with only
        // JOIN and ACCESS filled.
        addEntry(
            step,
            NESTED_LOOP,
            "UNKNOWN",
            null, // tableid
            null, // indexid
            null, // cost
            null, // outputrows
            null); // expression
    }
}

/**
 *  Adds a GROUP BY step listing the grouping columns, or (*) when there are none.
 */
public void addEntry(int step, qexpGroupBy groupBy) throws dbexcpException
{
    String expression;

    collxnVector columns = groupBy.getGroupingColumns();

    // A null or empty grouping list is shown as (*).
    if ((columns == null) || (columns.size() == 0))
    {
        expression = "(*)";
    }
    else
    {
        // Columns are joined with commas inside parentheses, so grouping on a and b gives (a,b).
        boolean firstTime = true;

        collxnIEnumerator e;

        expression = "(";

        e = columns.elements();

        while (e.hasMoreElements())
        {
            if (firstTime)
            {
                expression += e.nextElement().toString();

                firstTime = false;
            }
            else
            {
                expression += ("," + e.nextElement().toString());
            }
        }

        expression += ")";
    }

    // Single quotes in the text are doubled so it stays one SQL string literal, e.g. it's becomes
    // it''s.
    String statement = "INSERT INTO " + PLAN_TABLE
        + "(QUERY, BLOCK, STEP, JOIN, EXPRESSION) VALUES ("
        + m_QueryNumber + ", " + m_QueryBlock + ", " + step + ", "
        + "'" + GROUP_BY + "', "
        + "'" + expression.replace("'", "''") + "')";

    m_Commands.addElement(statement);
}

/**
 *  Adds a SORT step.
 */
public void addEntry(int step, qexpOrderBy orderBy) throws dbexcpException
{
    // A SORT step carries only its JOIN text; access, table, cost and rows stay NULL.
    String statement = "INSERT INTO " + PLAN_TABLE + "(QUERY, BLOCK, STEP, JOIN) VALUES ("
        + m_QueryNumber + ", " + m_QueryBlock + ", " + step + ", "
        + "'" + ORDER_BY + "')";

    m_Commands.addElement(statement);
}

/**
 *  Marks the join of this step as an outer join.
 */
public void updateEntry(int step, setJoin join) throws dbexcpException
{
    // The join argument is not read; the row for this step must already be queued, since the
    // UPDATE only matches rows inserted earlier in the same run.
    updateJoinEntry(step, OUTER_JOIN);
}
/**
 *  commandWhere contains the expression which we need to generate the string for.
 */
public void updateEntry(int step, commandWhere where) throws dbexcpException
{
//  UPDATE PLAN_TABLE SET EXPRESSION = $1 WHERE QUERY = $2 AND STEP = $3 AND BLOCK = $4

    String expString = "";
    boolean firstTime = true;

    // The WHERE expressions are joined with commas in enumeration order; with none the EXPRESSION
    // column is set to an empty string.
    collxnIEnumerator e = where.elements();

    while (e.hasMoreElements())
    {
        expInterface exp = (expInterface)e.nextElement();

        if (firstTime)
        {
            expString += exp.toString();
            firstTime = false;
        }
        else
        {
            expString += "," + exp.toString();
        }
    }

    if (expString != null)
    {
        // Matches the row by query, step and block, and doubles quotes as the GROUP BY insert
        // does.
        String statement = "UPDATE " + PLAN_TABLE + " SET EXPRESSION = "
            + "'" + expString.replace("'", "''") + "' " + "WHERE QUERY = " + m_QueryNumber + " AND STEP = " + step + " AND BLOCK = " + m_QueryBlock;

        m_Commands.addElement(statement);
    }
}

/**
 *  Inserts a plan step with its access path, table, index, cost and rows.
 */
private void addEntry(
    int step,
    String join,
    String joinString,
    Integer tableId,
    Integer indexId,
    Integer cost,
    Integer rows,
    String expression) throws dbexcpException
{
    // Each null argument becomes a literal NULL and the other values are written in place, strings
    // in single quotes.
    String statement =
        "INSERT INTO " + PLAN_TABLE + " "
        + "(QUERY, BLOCK, STEP, JOIN, ACCESS, TABLEID, INDEXID, COST, OUTPUTROWS, EXPRESSION) VALUES ("
        + m_QueryNumber + ", "
        + m_QueryBlock + ", "
        + step + ", "

        + (join == null ? "NULL, " : "'" + join + "',")
        + (joinString == null ? "NULL, " : "'" + joinString + "',")
        + (tableId == null ? "NULL, " : tableId.intValue() + ",")
        + (indexId == null ? "NULL, " : indexId.intValue() + ",")
        + (cost == null ? "NULL, " : cost.intValue() + ",")
        + (rows == null ? "NULL, " : rows.intValue() + ",")
        + (expression == null ? "NULL) " : " '" + expression + "')");

    m_Commands.addElement(statement);
}

/**
 *  increment the steps
 */
public void incrementSteps() throws dbexcpException
{
//  UPDATE PLAN_TABLE SET STEP = STEP + 1 WHERE QUERY = $1 AND BLOCK = $2

    String statement =
        "UPDATE " + PLAN_TABLE + " SET STEP = STEP + 1 WHERE QUERY = " + m_QueryNumber + " AND BLOCK = " + m_QueryBlock;

    // Shifts every step of the current query and block up by one, so steps 1 and 2 become 2 and 3
    // and step 1 is free for a new entry.
    m_Commands.addElement(statement);
}


}
