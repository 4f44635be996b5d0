/*
 * Records the steps of an optimized query plan as rows of PLAN_TABLE and stores the query text in
 * PLAN_QUERIES. The constructor switches plan-only mode off, creates both tables (or drops and
 * recreates them when PLAN_TABLE lacks KEY_PREDICATES), and takes the next query id from
 * MAX(QUERY). Callers then pass scan, join, group-by and sort/distinct plans to the add methods.
 * Each one formats its predicates, updates the running cumulative cost and queues an INSERT
 * through insertPlanRow with the next step number. Nothing reaches the tables until saveQuery runs
 * the queue, inserts the query text, commits and turns plan-only mode back on.
 */
package com.taldevex.optimizer;

import com.taldevex.api.ApiConnection;
import com.taldevex.api.ResultSetBuffer;
import com.taldevex.api.ApiStatement;
import com.taldevex.api.StringValue;
import com.taldevex.bexp.BooleanExpression;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.query.QueryBlock;
import com.taldevex.query.QueryCostPlan;
import com.taldevex.ref.TableRef;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.syscat.IndexColumnDescriptor;

import java.sql.Types;

// collects plan information and writes plans out to PLAN_TABLE
// may be reused for multiple blocks of a query using nextBlock()
public class PlanTableWriter
{
    // names of the plan tables

    private final static String PLAN_TABLE_NAME = "PLAN_TABLE";
    private final static String PLAN_QUERIES_NAME = "PLAN_QUERIES";

    // === constructor ==========================================================
    
    public PlanTableWriter(String qt) throws dbexcpException
    {
        // Kept until saveQuery, which cuts it to 900 characters to fit the VALUE column of
        // PLAN_QUERIES.
        queryText = qt;
        
        // The returned manager is discarded; the session is obtained through the static
        // getCurrentSession call below.
        sessionManager.getSessionManager();
        Session session = sessionManager.getCurrentSession();
        
        ApiConnection apiconn;
        ApiStatement apist;
        
        // The constructor works on its own connection with auto-commit off. Plan-only mode is
        // switched off here and switched back on only by the last statement that saveQuery queues.
        apiconn = new ApiConnection(session);
        apiconn.setAutoCommit(false);
        apist = apiconn.createStatement();
        apist.execute("SET PLANONLY OFF");
        apist.run();
        
        // begin transaction boundary
        
        boolean rebuild = false;
        // A null result means PLAN_TABLE does not yet exist in the session's schema, so both
        // tables are created below.
        IndexColumnDescriptor planTable = SystemCatalog.findTableByName(session.getSchema(), PLAN_TABLE_NAME);
        
        // rebuild if in old format
        if (planTable != null && SystemCatalog.getEntryIdByName(planTable.getSchemaId(), "KEY_PREDICATES") == -1) {
            // A PLAN_TABLE without a KEY_PREDICATES entry counts as the older layout. Both tables
            // are dropped, which discards every earlier plan, and the creation branch below
            // recreates them.
            rebuild = true;
            runPlainStatements(new String[] {
                "DROP TABLE " + PLAN_TABLE_NAME + " ",
                "DROP TABLE " + PLAN_QUERIES_NAME + " ",
                });
        }

        // create tables (if necessary)
        if (planTable == null || rebuild) {
            // The DDL runs through runPlainStatements on a separate new connection, not on apist.
            // The column widths (900 and 500) match the truncation done in saveQuery,
            // insertPlanRow and formatKeyPredicates.
            runPlainStatements(new String[] {
                "CREATE TABLE " + PLAN_TABLE_NAME + " (" +
                    "QUERY           INT, " +
                    "BLOCK           INT, " +
                    "STEP            INT ," +
                    "OPERATION       VARCHAR(32), " +
                    "ACCESS_METHOD   VARCHAR(32), " +
                    "TABLENAME       VARCHAR(128), " +
                    "INDEXNAME       VARCHAR(128)," +
                    "COST            DOUBLE," +
                    "CUMULATIVE_COST DOUBLE," +
                    "OUTPUTROWS      DOUBLE," +
                    "EXPRESSIONS     VARCHAR(900)," +
                    "KEY_PREDICATES  VARCHAR(500)) ",
                "CREATE TABLE " + PLAN_QUERIES_NAME + " (" +
                    "QUERY       INT, " +
                    "VALUE       VARCHAR(900), " +
                    "PRIMARY KEY (QUERY)) ",
                });
                
                // leave clean on clause boundary
                apist.execute("COMMIT");
                // This COMMIT runs on the constructor's own connection, after the DDL has run on
                // the other one.
                apist.run();
        }

        // get next query id
        apist.execute("SELECT MAX(QUERY) FROM " + PLAN_QUERIES_NAME);
        // The new id is the highest stored id plus one. For example, a MAX of 7 parses to 7 and is
        // then incremented to 8.
        apist.run();      
        ResultSetBuffer rs = null;
        // If fetchSlice returns null, queryId keeps its initial value of 0.
        if ((rs = apist.fetchSlice(1, 1)) != null) {
            collxnIEnumerator enumerator = rs.elements();
            while(enumerator.hasMoreElements()) {
                Object o = enumerator.nextElement();
                String s;
                if ((s = o.toString()) != null) {
                    queryId = (new Integer(s)).intValue();
                }
                // The increment sits inside the loop, so it runs once for each element the slice
                // yields.
                queryId++;
            }
        }

        // Only the statement is closed here; the plan rows are written later through saveQuery.
        apist.close();

        // end transaction boundary
    }

    // === public interface =====================================================
    
    public double getCost()
    {
        // Cumulative cost of the current block so far; addScanPlan overwrites it and the other add
        // methods add to it.
        return cost;
    }
    
    public void setCost(double d)
    {
        cost = d;
    }
        
    /**
     * Number of the last step written in the current block; each inserted row pre-increments it.
     */
    public int getStepNumber()
    {
        return stepNumber;
    }
        
    public void setStepNumber(int i)
    {
        stepNumber = i;
    }
        
    public boolean isMarked()
    {
        return marked;
    }
    
    public void setMarked(boolean b)
    {
        // When set, addOperation adds a "+" suffix to every table name it writes.
        marked = b;
    }
    
    // writes out pending plan rows and the query text to PLAN_QUERIES
    public void saveQuery() throws dbexcpException
    {
        // Three slots are reserved after the queued plan rows: the query-text insert, COMMIT and
        // SET PLANONLY ON. isprepared defaults to false and params to null for the plan-row
        // entries.
        String[] statements = new String[pendingStatements.size() + 3];
        boolean[] isprepared = new boolean[statements.length];
        String[] params = new String[statements.length];
        
        for(int i = 0; i < pendingStatements.size(); i++) {
            statements[i] = (String)pendingStatements.elementAt(i);
        }

        // queryId is concatenated into the SQL, while the query text is bound as the single
        // parameter, so it needs no quoting.
        String s = "INSERT INTO " + PLAN_QUERIES_NAME + " (" +
                        "QUERY, VALUE) VALUES " +
                        "(" + queryId + ", ? )";
                        
        // set up prepared statement
        statements[pendingStatements.size()] = s;
        isprepared[pendingStatements.size()] = true;
        // set up parameter
        
        // truncate query text if necessary
        String qt = queryText;
        // 900 is the width of the VALUE column in PLAN_QUERIES.
        if (queryText.length() > 900) {
            qt = queryText.substring(0, 900);
        }
        params[pendingStatements.size()] = qt;
        
        // transaction needs to be committed
        statements[pendingStatements.size() + 1] = "COMMIT";
        
        // switch plan-only mode back on
        statements[pendingStatements.size() + 2] = "SET PLANONLY ON";
        
        // Everything runs in order on one new connection: plan rows, then the query row, then the
        // commit, and finally plan-only mode is switched back on.
        runStatements(statements, isprepared, params);
    }
    
    // advance to the next block and reset cost and step number
    public void nextBlock()
    {
        // queryId stays the same, so all blocks of a query share one QUERY value and are told
        // apart by BLOCK. Step numbering restarts, so the next row written is step 1.
        blockId++;
        cost = 0;
        stepNumber = 0;
    }
        
    /**
     * Describes the first table access of a block. It sets the cumulative cost to the access
     * plan's cost rather than adding to it, so operation cost and cumulative cost match on this
     * row.
     */
    public void addScanPlan(JoinSearch search) throws dbexcpException
    {            
        // write out single table access plan
        
        OptmzrScan accessPlan = search.getAccessPlan();

        String operation = SCAN_OPERATION;
        
        // gather predicates
        String predicates = formatAccessPredicates(accessPlan);
        
        // add suffix predicates
        collxnVector suffixPredicates = search.getSuffix().getPredicates();
        
        // Suffix predicates are appended after the access and residual predicates, separated by a
        // comma.
        if (suffixPredicates != null) {
            String skp = formatPredicates(suffixPredicates);
            
            if (predicates != null) {
                predicates += ", " + skp;
            }
            else {
                predicates = skp;
            }
        }
        
        // This assignment restarts the running cost for the block; later joins, sorts and
        // groupings add to it.
        cost = accessPlan.getCost();

        addOperation(operation,
                     predicates,
                     accessPlan,
                     accessPlan.getCost(),
                     cost,
                     search.getOutputRows());
    }
    
    /**
     * Describes one join step. Every join that is not a HashJoinPlan is treated as a nested loop
     * join (right is true). The operation name also reflects whether the inner table reference is
     * outer, and it ends in "+" when the join is marked.
     */
    public void addJoinPlan(PredicatedPlanNode join) throws dbexcpException
    {            
        OptmzrScan accessPlan = join.getAccessPlan();
        boolean right = !(join instanceof HashJoinPlan);
        
        String operation = null;
        collxnVector hps = null;
        
        if (!right) {
            hps = ((HashJoinPlan)join).getHashPredicates();
        }
        
        // The outer flag comes from the table reference of the join's access plan, not from the
        // join node.
        boolean outer = accessPlan.getSearchNode().getTableRef().isOuter();
        
        if (right) {
            if (outer) {
                operation = OUTER_NESTED_LOOP_JOIN_OPERATION;
            }
            else {
                operation = NESTED_LOOP_JOIN_OPERATION;
            }
        }
        else {
            if (outer) {
                operation = OUTER_HASH_JOIN_OPERATION;
            }
            else {
                operation = HASH_JOIN_OPERATION;
            }
        }
        
        if (join.isMarked()) {
            // For example, a marked outer hash join is written as "OUTER HASH JOIN+".
            operation += "+";
        }
      
        // gather predicates
        String predicates = formatAccessPredicates(accessPlan);
        
        // add hash join predicates if available
        if (hps != null && hps.size() != 0) {
            // grab hash join predicates
            String hp = formatHashJoinPredicates(hps);
            
            if (predicates != null) {
                predicates += ", " + hp;
            }
            else {
                predicates = hp;
            }
        }

        // add join predicates
        collxnVector jps = join.getJoinPredicates();
        
        // For nested loop joins, join predicates already held by the access plan are dropped so
        // they are not listed twice. Hash joins keep the full list.
        if (right) {
            // remove access predicates
            collxnIEnumerator enumerator = join.getJoinPredicates().elements();
            jps = new collxnVector(10);
            
            while(enumerator.hasMoreElements()) {
                OptmzrPredicate p = (OptmzrPredicate)enumerator.nextElement();
                if (!accessPlan.containsPredicate(p)) {
                    jps.addElement(p);
                }
            }
        }
        
        // formatPredicates returns null for an empty list, and then no JOIN PREDICATES label is
        // written.
        String jp = formatPredicates(jps);
        
        if (predicates != null && jp != null) {
            predicates += ", JOIN PREDICATES: " + jp;
        }
        else if (jp != null) {
            predicates = "JOIN PREDICATES: " + jp;
        }
        
        // add post join predicates if available
        jps = null;
        // Post-join predicates are appended last, under their own label.
        if (join.getPostJoinPredicates() != null) {
            // grab post join predicates
            String pjp = formatPredicates(join.getPostJoinPredicates());
            
            if (predicates != null && pjp != null) {
                predicates += ", POST JOIN PREDICATES: " + pjp;
            }
            else if (pjp != null) {
                predicates = "POST JOIN PREDICATES: " + pjp;
            }
        }
                     
        double cost = 0;
        // Nested loop joins are charged the access plan's loop cost; hash joins are charged its
        // plain cost.
        if (right) {
            cost = accessPlan.getLoopCost();
        }
        else {
            cost = accessPlan.getCost();
        }
        
        // The local cost shadows the field, hence this.cost. Example: cumulative 100, join cost 20
        // and access cost 5 give an operation cost of 25 and a new cumulative cost of 125.
        this.cost = this.cost + join.getJoinCost() + cost;
  
        addOperation(operation,
                     predicates,
                     accessPlan,
                     join.getJoinCost() + cost,
                     this.cost,
                     join.getOutputRows());
    }

    /**
     * Chooses ACCESS_METHOD from the concrete scan type and appends "+" when the search node is
     * ordered. The table name gets "+" when the writer is marked or the table reference has any
     * flags set. Each branch queues exactly one row under the next step number.
     */
    public void addOperation(String operation,
                             String predicates,
                             OptmzrScan accessplan,
                             double opcost,
                             double cumulcost,
                             double cardinality) throws dbexcpException
    {
        JoinSearchNode bti = accessplan.getSearchNode();
        
        TableRef t = bti.getTableRef();
        boolean ordered = bti.isOrdered();
        
        String tableName = t.getName().getStringValue();
        
        if (marked ||
            t.getFlags() != 0) {
            tableName = tableName + "+";
        }
            
        // For example, an ordered full table scan is recorded as "TABLE SCAN+".
        if (accessplan instanceof FullTableScan) {

            String accessMethod = "TABLE SCAN";
            if (ordered) {
                accessMethod += "+";
            }
            
            insertPlanRow(++stepNumber,
                          operation,
                          accessMethod,
                          tableName,
                          null,
                          new Double(opcost),
                          new Double(cumulcost),
                          new Double(cardinality),
                          predicates,
                          null);
        }
        else if (accessplan instanceof IndexScanPlan) {

            String keypredicates = null;
            
            String accessMethod = null;
            if (((IndexScanPlan)accessplan).isIndexOnly()) {
                accessMethod = "INDEXONLY SCAN";
            }
            else {
                accessMethod = "INDEX SCAN";
            }
            if (ordered) {
                accessMethod = accessMethod + "+";
            }
            
            // gather key predicates
            keypredicates = formatKeyPredicates((IndexScanPlan)accessplan);            
            // Only index scans fill INDEXNAME, taken from the index descriptor, and
            // KEY_PREDICATES.
            insertPlanRow(++stepNumber,
                          operation,
                          accessMethod,
                          tableName,
                          ((IndexScanPlan)accessplan).getIndex().getDescriptor().getName(),
                          new Double(opcost),
                          new Double(cumulcost),
                          new Double(cardinality),
                          predicates,
                          keypredicates);
        }
        else if (accessplan instanceof OptmzrSetScan) {

            String accessMethod = null;
            accessMethod = "DIRECT SCAN";
            if (ordered) {
                accessMethod = accessMethod + "+";
            }

            insertPlanRow(++stepNumber,
                          operation,
                          accessMethod,
                          tableName,
                          null,
                          new Double(opcost),
                          new Double(cumulcost),
                          new Double(cardinality),
                          predicates,
                          null);
        } else {
            // For any other scan type, only the step, the operation and "UNKNOWN" are written;
            // every other column is NULL.
            insertPlanRow(++stepNumber,
                          operation,
                          "UNKNOWN",
                          null,
                          null,
                          null,
                          null,
                          null,
                          null,
                          null);
        }
    }
    
    /**
     * Formats the grouping columns as a list such as "(a,b)". When the input is not presorted, a
     * SORT row is written first and its cost is added. The GROUP BY row itself costs 0, so its
     * cumulative cost equals the preceding one.
     */
    public void addGroupByPlan(QueryCostPlan qcp) throws dbexcpException
    {
        String groupbycols = null;
        collxnVector gbcols = qcp.getGroupByColumns();
        
        if (gbcols != null && gbcols.size() > 0) {
            String s = "(";
            boolean first = true;
            collxnIEnumerator join = gbcols.elements();
            
            while(join.hasMoreElements()) {
                // add in subsequent clause conditions
                if (first) {
                    s = s + join.nextElement().toString();
                    first = false;
                }
                else {
                    s = s + "," + join.nextElement().toString();
                }
            }
            
            s = s + ")";
                
            groupbycols = s;

            if (!qcp.isPresorted()) {
                // perform sort
                cost += qcp.getSortCost();
                insertPlanRow(++stepNumber, SORT_OPERATION,
                    null, null, null,
                    new Double(qcp.getSortCost()),
                    new Double(cost),
                    new Double(qcp.getSortOutputRows()),
                    groupbycols,
                    null);
            }
        }
        else {
            // no grouping columns
            groupbycols = "(*)";
        }

        // perform group-by
        double gbcost = 0;
        // Adding zero leaves the cumulative cost unchanged; it is kept so the GROUP BY row reports
        // the running total.
        cost += gbcost;
            
        insertPlanRow(++stepNumber,
                      GROUP_BY_OPERATION,
                      null,
                      null,
                      null,
                      new Double(gbcost),
                      new Double(cost),
                      new Double(qcp.getGroupByOutputRows()),
                      groupbycols,
                      null);
    }
    
    /**
     * Lists the sorted columns and writes a SORT row if the block is not presorted, then a
     * zero-cost DISTINCT row if the block is distinct.
     */
    public void addSortDistinctPlan(QueryBlock block) throws dbexcpException
    {
        collxnVector gbcols = block.getColumns();
        int obsize = gbcols.size();
        
        // Without DISTINCT, the list is the first N entries of block.getColumns(), where N is the
        // number of ORDER BY columns. For example, 3 select columns and 2 order-by columns give
        // "(c0,c1)".
        if (!block.isDistinct()) {
            obsize = block.getOrderByColumns().size();
        }
        
        String s = "(";
        boolean first = true;
        
        for(int i = 0; i < obsize; i++) {
            // add in subsequent clause conditions
            if (first) {
                s = s + gbcols.elementAt(i).toString();
                first = false;
            }
            else {
                s = s + "," + gbcols.elementAt(i).toString();
            }
        }
        
        s = s + ")";
        
        if (!block.isPresorted()) {
            // sort plan is needed to perform DISTINCT
            cost += block.getSortCost();
            insertPlanRow(++stepNumber, SORT_OPERATION,
                null, null, null,
                new Double(block.getSortCost()),
                new Double(cost),
                new Double(block.getSortOutputRows()),
                s,
                null);
        }
        
        if (block.isDistinct()) {
            double distinctCost = 0;
            cost += distinctCost;
            
            insertPlanRow(++stepNumber,
                          DISTINCT_OPERATION,
                          null,
                          null,
                          null,
                          new Double(distinctCost),
                          new Double(cost),
                          new Double(block.getDistinctOutputRows()),
                          s,
                          null);
        }
    }

    /**
     * Joins the expression text of each predicate with commas and returns null for an empty
     * vector. Callers rely on that null to leave out labels and separators.
     */
    public String formatPredicates(collxnVector predicates) throws dbexcpException
    {
        // grab predicates and intialize string buffer
        String s = null;
        String ks = null;
        String pendingVarchar = null;
                    
        boolean first = true;
        collxnIEnumerator join = predicates.elements();
        
        while(join.hasMoreElements()) {
            BooleanExpression e = ((OptmzrPredicate)join.nextElement()).getExpression();

            // add in subsequent clause conditions
            if (first) {
                s = e.toString();
                first = false;
            }
            else {
                s += "," + e.toString();
            }
        }
        
        return s;
    }

    /**
     * Builds text such as "BEGIN KEY PREDICATES: a>1, END KEY PREDICATES: a<9" from the start and
     * stop key predicates. Either part is left out when its list is empty, and the result is null
     * when both are empty.
     */
    public String formatKeyPredicates(IndexScanPlan isp) throws dbexcpException
    {
        String s = null;
            
        boolean first = true;
        collxnIEnumerator join = isp.getStartKeyPredicates().elements();
        
        while(join.hasMoreElements()) {
            BooleanExpression e = ((OptmzrPredicate)join.nextElement()).getExpression();

            // add in subsequent clause conditions
            if (first) {
                s = "BEGIN KEY PREDICATES: " + e.toString();
                first = false;
            }
            else {
                s += "," + e.toString();
            }
        }

        collxnVector trailingkeys = isp.getStopKeyPredicates();

        first = true;
        join = trailingkeys.elements();
        
        // grab end key predicates
        while(join.hasMoreElements()) {
            BooleanExpression e = ((OptmzrPredicate)join.nextElement()).getExpression();

            // add in subsequent clause conditions
            if (first) {
                // When there are no start keys, the END label opens the string without a leading
                // comma.
                if (s != null) {
                    s = s + ", END KEY PREDICATES: " + e.toString();
                }
                else {
                    s = "END KEY PREDICATES: " + e.toString();
                }
                first = false;
            }
            else {
                s = s + "," + e.toString();
            }
        }

        // trim to beginning 500 characters
        if (s != null && s.length() > 500) {
            // 500 is the width of the KEY_PREDICATES column.
            s = s.substring(0, 500);
        }

        return s;
    }

    /**
     * Produces "HASH JOIN PREDICATES: p1,p2", or null for an empty list.
     */
    public String formatHashJoinPredicates(collxnVector hjps) throws dbexcpException
    {
        // grab predicates and intialize string buffer
        String s = null;                    
        boolean first = true;
        collxnIEnumerator join = hjps.elements();
        
        while(join.hasMoreElements()) {
            BooleanExpression e = ((OptmzrPredicate)join.nextElement()).getExpression();

            // add in subsequent clause conditions
            if (first) {
                s = "HASH JOIN PREDICATES: " + e.toString();
                first = false;
            }
            else {
                s = s + "," + e.toString();
            }
        }
        
        return s;
    }
        
    // === internal methods =====================================================
    
    private void insertPlanRow(int stepNumber,
                               String operation,
                               String accessMethod,
                               String tablename,
                               String indexname,
                               Double cost,
                               Double cumulativeCost,
                               Double outputRows,
                               String predicates,
                               String key) throws dbexcpException
    {
        // Builds a literal INSERT rather than a prepared one. Text values go through quoteText,
        // null arguments become NULL, numbers use Double's string form, and predicates are cut to
        // the 900-character EXPRESSIONS width. The stepNumber parameter shadows the field.
        String statement =
            "INSERT INTO " + PLAN_TABLE_NAME + " (" +
                "QUERY, BLOCK, STEP, " +
                "OPERATION, ACCESS_METHOD, TABLENAME, INDEXNAME, " +
                "COST, CUMULATIVE_COST, OUTPUTROWS, EXPRESSIONS, " +
                "KEY_PREDICATES) " +
                "VALUES (" +
                    queryId + ", " +
                    blockId + ", " +
                    stepNumber + ", " +
                    "'" + quoteText(operation) + "'," +
                    (accessMethod == null?"NULL, ":"'" + quoteText(accessMethod) + "',") +
                    (tablename == null?"NULL, ":"'" + quoteText(tablename) + "',") +
                    (indexname == null?"NULL, ":"'" + quoteText(indexname) + "',") +
                    (cost == null?"NULL, ":(cost.doubleValue() + ",")) +
                    (cumulativeCost == null?"NULL, ":(cumulativeCost.doubleValue() + ",")) +
                    (outputRows == null?"NULL, ":(outputRows.doubleValue() + ",")) +
                    (predicates == null?"NULL, ":(" '" + quoteText(predicates.length() > 900 ? predicates.substring(0, 900) : predicates) + "',")) +
                    (key == null?"NULL) ":(" '" + quoteText(key) + "')")) +
                    "";
                    
        // The row is only queued; it is executed when saveQuery runs.
        pendingStatements.addElement(statement);
    }

    // doubles single quotes so the text can be embedded in a SQL string literal
    private static String quoteText(String s)
    {
        // For example, O'Brien becomes O''Brien. A null input is returned unchanged.
        return s == null ? null : s.replace("'", "''");
    }

    private String formatAccessPredicates(OptmzrScan accessplan) throws dbexcpException
    {
        // Access predicates are listed first and residual predicates after them, separated by a
        // comma. The result is null when both lists are empty.
        collxnVector spg = accessplan.getAccessPredicates();
        collxnVector specific = accessplan.getResidualPredicates();
        
        String accessPreds = formatPredicates(spg);
        String generic = formatPredicates(specific);
        
        if (accessPreds != null && generic != null) {
            accessPreds = accessPreds + "," + generic;
        }
        else if (generic != null) {
            accessPreds = generic;
        }
        
        return accessPreds;
    }
    
    // runs the statements on a new connection without auto-commit;
    // prepared entries get their parameter bound as VARCHAR
    private static void runStatements(String[] sql, boolean[] isPrepared, String[] params) throws dbexcpException
    {
        // All statements share one new connection with auto-commit off, so nothing is committed
        // unless the list itself contains COMMIT.
        sessionManager.getSessionManager();
        ApiConnection apiconn = new ApiConnection(sessionManager.getCurrentSession());
        apiconn.setAutoCommit(false);
        ApiStatement apist = apiconn.createStatement();

        for(int i = 0; i < sql.length; i++) {
            // A prepared entry replaces apist with a new prepared statement and binds its
            // parameter at index 0. Later plain entries then run through that same statement
            // object. A null isPrepared array means every entry is plain.
            if (isPrepared != null && isPrepared[i]) {
                apist = apiconn.prepareStatement(sql[i]);
                apist.replaceParam(new StringValue(0, Types.VARCHAR, params[i]));
            }
            else {
                apist.execute(sql[i]);
            }
            apist.run();
        }

        apist.close();    
    }
    
    private static void runPlainStatements(String[] sql) throws dbexcpException
    {
        runStatements(sql, null, null);
    }

    // === internal constants ===================================================
    
    private final static String SCAN_OPERATION = "SCAN";
    
    /**
     * These values go into OPERATION (VARCHAR(32)). The longest with the "+" suffix is "OUTER
     * NESTED LOOP JOIN+", 23 characters.
     */
    private final static String NESTED_LOOP_JOIN_OPERATION = "NESTED LOOP JOIN";
    private final static String OUTER_NESTED_LOOP_JOIN_OPERATION = "OUTER NESTED LOOP JOIN";
    private final static String HASH_JOIN_OPERATION = "HASH JOIN";
    private final static String OUTER_HASH_JOIN_OPERATION = "OUTER HASH JOIN";
    private final static String SORT_OPERATION = "SORT";
    private final static String DISTINCT_OPERATION = "DISTINCT";
    private final static String GROUP_BY_OPERATION = "GROUP BY";
    
    // === internal members =====================================================
    
    private collxnVector pendingStatements = new collxnVector();
    
    /**
     * Written into the QUERY column of every row and into PLAN_QUERIES; set once by the
     * constructor.
     */
    private int queryId = 0;
    /**
     * Counts blocks starting at 0; only nextBlock advances it.
     */
    private int blockId = 0;
    private String queryText;
    /**
     * Cumulative cost of the current block, reported in CUMULATIVE_COST.
     */
    private double cost = 0;
    private int stepNumber = 0;
    private boolean marked = false;
}
