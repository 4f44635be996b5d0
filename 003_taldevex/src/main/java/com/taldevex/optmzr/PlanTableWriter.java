/*
 * Records a query's execution plan as rows in a plan table, alongside the query text in a
 * companion table keyed by query id. The constructor prepares both tables and picks the next query
 * id. The optimizer then calls the add methods step by step, and each one queues an INSERT or
 * UPDATE string tagged with the current query and block ids instead of running it. flushStatements
 * must be called last: it runs the queued statements, stores the query text, commits, and switches
 * plan-only mode back on.
 */
package com.taldevex.optmzr;

import java.sql.Types;

import com.taldevex.api.ApiConnection;
import com.taldevex.api.SqlStatement;
import com.taldevex.api.ResultRow;
import com.taldevex.api.StringValue;
import com.taldevex.bexp.ConditionNode;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.WhereClause;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.OrderByNode;
import com.taldevex.qexp.GroupByNode;
import com.taldevex.ref.RowHandle;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.set.GroupSpec;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.TableInfo;

/**
 * Class to write query execution plans to plan table.
 */

public class PlanTableWriter {

    private static final String PLAN_TABLE_NAME = "PLAN_TABLE";
    private static final String PLAN_QUERIES_NAME = "PLAN_QUERIES";
    
    private static final String SCAN_OPERATION = "SCAN";
    private static final String NESTED_LOOP_JOIN_OPERATION = "NESTED LOOP JOIN";
    private static final String OUTER_NESTED_LOOP_JOIN_OPERATION =
        "OUTER NESTED LOOP JOIN";    
    private static final String SORT_OPERATION = "SORT";
    private static final String DISTINCT_OPERATION = "DISTINCT";
    private static final String GROUP_BY_OPERATION = "GROUP BY";

	/**
	 * Holds SQL text in the order it was queued. Later UPDATE statements target rows whose INSERT
	 * was queued earlier, so this order must be kept until flushStatements executes the list.
	 */
	private collxnVector statements = new collxnVector();

    /**
     * Stays 0 until the constructor sets it to one more than the largest stored id. Every queued
     * statement and the PLAN_QUERIES row carry this id.
     */
    private int  queryId  = 0;
    /**
     * Starts at 0 and only grows through nextBlock. Together with queryId and step it identifies
     * the row that later UPDATE statements change.
     */
    private int  blockId  = 0;
    private String queryText;

    public PlanTableWriter(String queryText) throws dbexcpException {

        this.queryText = queryText;

        sessionManager sesn_man = sessionManager.getSessionManager();
        UserSession userSession = sesn_man.getCurrentSession();
		
		//
        // drop old PLAN_TABLE if it's schema is not correct
		//
        ApiConnection conn = new ApiConnection(userSession);
        // With auto-commit off, work on this connection is kept only by an explicit COMMIT, such
        // as the one issued after the tables are created.
        conn.setAutoCommit(false);

		SqlStatement stmt = conn.createStatement();
        // Plan-only mode is turned off so that the DDL and the SELECT below really execute;
        // flushStatements turns it back on at the end.
        stmt.setSql("SET PLANONLY OFF");
        stmt.execute();
        
        // A null result means PLAN_TABLE does not exist in the current schema, which leads to
        // creating both tables below.
        TableInfo pt_ic = PasswordHasher.findTable(userSession.getCurrentSchema(),
            PLAN_TABLE_NAME);
        
        boolean drop_pt = false;

        //
        // if PLAN_TABLE exists, check if it is correct schema
        //
        if (pt_ic != null) {
            // CUMULATIVE_COST serves as the marker of the expected layout: an existing PLAN_TABLE
            // without this column is treated as outdated.
            int attrid = PasswordHasher.findColumn(pt_ic.getColumns(),
                "CUMULATIVE_COST");

            if (attrid == -1) {
                // drop old PLAN_TABLE, PLAN_QUERIES
                drop_pt = true;
                
                String create_sql[] = {
                    "DROP TABLE " + PLAN_TABLE_NAME + " ",
                    "DROP TABLE " + PLAN_QUERIES_NAME + " "                     
                };
                // Both tables are dropped together, so PLAN_QUERIES is rebuilt along with
                // PLAN_TABLE and the two stay consistent.
                executeStatements(create_sql);
            }
        }

        String create_sql[] = null;

        //
        // create PLAN_TABLE, PLAN_QUERIES if PLAN_TABLE is not present or drop
        // was performed earlier.
        //    
        if (pt_ic == null || drop_pt) {
    	    // The VARCHAR sizes here set the truncation limits used later: 900 characters for the
    	    // query text and EXPRESSIONS, and 500 for BEGIN_KEY_PREDICATES.
    	    create_sql = new String[] {
                "CREATE TABLE " + PLAN_TABLE_NAME +
                " (QUERY           INT, " + 
                "BLOCK           INT, " +
                "STEP            INT ," +
                "OPERATION       VARCHAR(32), " +
                "ACCESS_METHOD   VARCHAR(32), " +
                "TABLENAME       VARCHAR(128), " +
                "INDEXNAME       VARCHAR(128)," +
                "COST            DOUBLE," +
                "CUMULATIVE_COST DOUBLE," +
                "OUTPUTROWS      DOUBLE," +
                "EXPRESSIONS     " + "VARCHAR(900)," + 
                "BEGIN_KEY_PREDICATES  " + "VARCHAR(500)" +                
                ") ",

                "CREATE TABLE " + PLAN_QUERIES_NAME +
                " (QUERY       INT, " +
                "VALUE       VARCHAR(900), " +
                "PRIMARY KEY (QUERY)" +
                ") "
                 
            };

            executeStatements(create_sql);

			// The COMMIT runs on this constructor's connection after the creation statements,
			// which went through executeStatements.
			stmt.setSql("COMMIT");
			stmt.execute();

        }
		
        //
        // get maximum query id from PLAN_QUERIES table
        //
        stmt.setSql("SELECT MAX(QUERY) FROM " + PLAN_QUERIES_NAME);
        stmt.execute();

        ResultRow rs = null;
                
        // Only the first row of the single-column MAX result is fetched; its value text becomes
        // the base for the new id.
        if ((rs = stmt.fetch(1, 1)) != null) {
          String text;
        
          collxnIEnumerator e = rs.getValues();
          while (e.hasMoreElements()) {            
            // Example: if the largest stored QUERY is 7, the text "7" is parsed and incremented,
            // so this instance writes every row with query id 8.
            text = e.nextElement().toString();
			if(text != null)
				queryId = new Integer(text).intValue();
				queryId++;
          }
        }
        stmt.close();

    }
   
	public void flushStatements() throws dbexcpException {

    	// Three extra slots follow the buffered statements: the parameterized insert of the query
    	// text, a COMMIT, and the statement that restores plan-only mode.
    	String[] stmtstrings = new String[statements.size()+3];
    	boolean[] stmtparam = new boolean[stmtstrings.length];
		String[] stmtparamstrings = new String[stmtstrings.length];

		int i;
		for (i = 0; i < statements.size(); i++) {
			stmtstrings[i] = (String) statements.elementAt(i);
		}

		// Add insert to PLAN_QUERIES with query id and query text.
		String insertqueries =  "INSERT INTO " + PLAN_QUERIES_NAME +
			" (QUERY, " + "VALUE) " +
			"VALUES (" + queryId + ", " + "? )";

		stmtstrings[statements.size()] = insertqueries;
		// Only this slot is marked as parameterized, so the query text is bound as a VARCHAR value
		// instead of being placed inside a literal and needing quote escaping.
		stmtparam[statements.size()] = true;
		
		String text = queryText;
		// The text is cut to the 900-character size of the VALUE column. Example: a 1200-character
		// query keeps its first 900 characters.
		if (queryText.length() > 900 )
       		text = queryText.substring(0,900);
		
		stmtparamstrings[statements.size()] = text;
	
		// The COMMIT follows every plan row, so the plan rows and the query text are committed
		// together in one transaction on the flushing connection.
		stmtstrings[statements.size() + 1] = "COMMIT";

        stmtstrings[statements.size() + 2] = "SET PLANONLY ON";

        executeStatementsWithParams(stmtstrings, stmtparam, stmtparamstrings);
        
    }

    /**
     * Each later row and each UPDATE match on the new block id, so this must be called before the
     * steps of the next block are added.
     */
    public void nextBlock() {
        this.blockId++;
    }
    
    /**
     * Adds an access step to the plan table
     *
     * @param   step            The step number.
     * @param   outersidenodes  Nodes on the outer side of a join.
     * @param   planstep        The plan step used to build operation and cost 
     *                          information.
     *
     * @return  The next step number.
     * 
     * @exception dbexcpException  If reading the plan information fails.
     */
    public int addAccessStep(int step, 
        GroupSpec outersidenodes, PlanStep planstep, boolean ismultilist) 
        throws dbexcpException {

        // The row handle supplies the table name written into the row, and the join level decides
        // whether the access method gets the "+" outer-join marker.
        JoinLevel jlvl = planstep.getJoinLevel();
        RowHandle rh = jlvl.getRowHandle();
        String operation = null;
        boolean outerjoin = jlvl.isOuterJoin();
        boolean noaccesspred = 
            ismultilist == false && rh.getPredicateCount() == 0 ? false : true;
        
        // The step is advanced before the operation is chosen. Example: called with 0, the row is
        // step 1 and is a SCAN; called with 1, the row is step 2 and is a NESTED LOOP JOIN.
        step++;

        if (step == 1) {
            operation = SCAN_OPERATION;
        } else {
            operation = NESTED_LOOP_JOIN_OPERATION;
        }
            
        // An empty plan node still uses up a step number but queues no row, so later UPDATE
        // statements for that step match nothing.
        if (planstep instanceof EmptyPlanNode) {
            return step;
        } else if (planstep instanceof TableScanStep) {
            String access_method = "TABLE SCAN";

            if (outerjoin) {
                // The "+" suffix marks the outer side of an outer join, giving for example "TABLE
                // SCAN+" or "INDEXONLY SCAN+".
                access_method = access_method + "+";
            }
            
            addPlanRow(step, operation, access_method, 
                rh.getTableName().getStringValue(),
                null, new Double(planstep.getCost()), 
                new Double(planstep.getCumulativeCost()), new Double(planstep.getOutputRows()),
                null, null);                           
        } else if (planstep instanceof IndexScanStep) {
            String access_method = null;
            String index = null;

            if (((IndexScanStep) planstep).isIndexOnly()) {
                access_method = "INDEXONLY SCAN";
            } else {
                access_method = "INDEX SCAN";
            }

            if (outerjoin)
                access_method = access_method + "+";

            addPlanRow(step, operation, access_method, 
                rh.getTableName().getStringValue(),   
                ((IndexScanStep) planstep).getIndexAccess().getIndex().getName(),
                new Double(planstep.getCost()), 
                new Double(planstep.getCumulativeCost()), new Double(planstep.getOutputRows()),
                null, null);
        } else {
            // Plan step types other than the handled ones still get a row, so step numbers stay
            // continuous. Only the operation and the "UNKNOWN" access method are filled in; every
            // other column is NULL.
            addPlanRow(step, operation, "UNKNOWN", 
                null, null, null, null, null, null, null);
        }
        
        return step;
    }

    /**
     * Adds an sort and group by step to the plan table
     *
     * @param   step For plan table.
     * @param   node group by node from query AST.
     *
     * @return the next step.
     *
     * @exception dbexcpException  If reading the group by node fails.
     */
    public int addGroupByStep(int step, GroupByNode node)
        throws dbexcpException {

        // The grouping expressions are joined into one parenthesized, comma-separated text, for
        // example "(A,B)". That text labels both the optional sort row and the group-by row.
        collxnVector groupbye = node.getGroupByList();
        String exp_str = null;

        if (groupbye != null && groupbye.size() > 0) {
            boolean first = true;
            exp_str = "(";
            
            collxnIEnumerator itr = groupbye.elements();
            while (itr.hasMoreElements()) {

              if (first) {
                exp_str += itr.nextElement().toString();
                first = false;
              } else {
                exp_str += "," + itr.nextElement().toString();
            }
        }
            exp_str += ")";

            // A sort row is queued only when the input is not already sorted. Each queued row
            // pre-increments step. Example: step 3 with unsorted input gives SORT at 4 and GROUP
            // BY at 5, and the method returns 5.
            if (!node.isSorted()) {
                // add a sort step
                String exec_sql = "INSERT INTO " + PLAN_TABLE_NAME +
                    "(QUERY, BLOCK, STEP, OPERATION, EXPRESSIONS) " +
                    "VALUES (" + queryId + ", " + blockId + ", " + ++step + 
                    ", " + "'" + SORT_OPERATION + "', " + "'" + escapeQuotes(exp_str) + "')";

				statements.addElement(exec_sql);
            }
        }
        else {
            // Without grouping expressions no sort row is queued, and the group-by row shows "(*)"
            // as its expression text.
            exp_str = "(*)";
        }

        // add a group by step.
        String exec_sql = "INSERT INTO " + PLAN_TABLE_NAME +
            "(QUERY, BLOCK, STEP, OPERATION, EXPRESSIONS) " +
            "VALUES (" + queryId + ", " + blockId + ", " + ++step + 
            ", " + "'" + GROUP_BY_OPERATION + "', " + "'" + escapeQuotes(exp_str) + "')";

		statements.addElement(exec_sql);
        
        return step;
    }
    
    /**
     * Adds an sort distinct steps to the plan table
     *
     * @param   step For plan table.
     * @param   node order by node from query AST.
     *
     * @return the next step.
     *
     * @exception dbexcpException  If reading the order by node fails.
     */        
    public int addSortDistinctSteps(int step, OrderByNode node)
        throws dbexcpException {

        // Unlike the group-by case, an empty list is not handled separately, so an empty order-by
        // list yields the text "()".
        collxnVector order_by = node.getOrderByList();
        boolean first = true; // for comma separated exprs
        String exp_str = "(";
 
        // build the expression list
        collxnIEnumerator itr = order_by.elements();
        while (itr.hasMoreElements()) {
          
          if (first) {
            exp_str += itr.nextElement().toString();
            first = false;
          } else {
            exp_str += "," + itr.nextElement().toString();
          }
        }
        exp_str += ")";


        // If the input is already sorted and no distinct is required, no row is queued and the
        // step passed in is returned unchanged.
        if (!node.isSorted()) {
            // add a sort step
            String exec_sql = "INSERT INTO " + PLAN_TABLE_NAME +
                "(QUERY, BLOCK, STEP, OPERATION, EXPRESSIONS) " +
                "VALUES (" + queryId + ", " + blockId + ", " + ++step + 
                ", " + "'" + SORT_OPERATION + "', " + "'" + escapeQuotes(exp_str) + "')";

			statements.addElement(exec_sql);
        }

        // add distinct step
        if (node.isDistinct()) {
            String exec_sql = "INSERT INTO " + PLAN_TABLE_NAME +
                "(QUERY, BLOCK, STEP, OPERATION, EXPRESSIONS) " +
                "VALUES (" + queryId + ", " + blockId + ", " + ++step + 
                ", " + "'" + DISTINCT_OPERATION + "', " + "'" + escapeQuotes(exp_str) + "')";

			statements.addElement(exec_sql);
        }            
        
        return step;
    }

    /**
     * No new row is queued: the OPERATION of the row already queued for this step and the current
     * block is rewritten, so that row's INSERT must have been queued before this call.
     */
    public void addOuterJoinStep(int step, GroupSpec outersidenodes) 
        throws dbexcpException {
        // set operation to OUTER NESTED LOOP JOIN
        updateOperation(step, OUTER_NESTED_LOOP_JOIN_OPERATION);
    }

    public void addBeginKeyPredicates(int step, collxnVector beginkeypreds) 
        throws dbexcpException {

        String expr = null;
        boolean first = true;

        AccessPath ap = null;

        // Each element is expected to be an AccessPath. Its predicate text is joined with commas
        // in list order.
        collxnIEnumerator e1 = beginkeypreds.elements();
        while (e1.hasMoreElements()){
            
            ap = (AccessPath) e1.nextElement();
            ConditionNode predicate = ap.getPredicate();

            if (first) {
                expr = predicate.toString();
                first = false;
            } else {
                expr = expr + ","  + predicate.toString();
            }
        }

        // An empty list leaves expr null, and then nothing is queued.
        if (expr != null) {
            
            // The 500-character limit matches the BEGIN_KEY_PREDICATES column; the text is cut
            // before quotes are doubled.
            if (expr.length() > 500)
                expr = expr.substring(0, 500);
        
            String exec_sql =
                "UPDATE " + PLAN_TABLE_NAME + " " +
                "SET BEGIN_KEY_PREDICATES = " + "'" + escapeQuotes(expr) + "' " +
                "WHERE QUERY = " + queryId + " " + 
                "AND STEP = " + step + " AND BLOCK = " + blockId;

			statements.addElement(exec_sql);
        }
    }
    
    public void addExpressions(int step, 
        WhereClause by, WhereClause on, collxnVector keyaccess) 
        throws dbexcpException {

        String expr = null;
        
        // The by and on conditions are combined into one comma-separated text, with by first.
        // Conditions already used for key access are left out by buildExpressionList.
        if (by != null) {
            expr = buildExpressionList(by, keyaccess);
        }

        if (on != null) {
            // buildExpressionList returns null when every condition was filtered out. In that case
            // the concatenation below would place the text "null" into the list.
            if (expr == null) 
                expr = buildExpressionList(on, keyaccess);
            else
                expr = expr + "," + buildExpressionList(on, keyaccess);
        }

        if (expr != null) {
            // Cut to the 900-character EXPRESSIONS column before quotes are escaped.
            if(expr.length() > 900)
                expr = expr.substring(0, 900);
        
            String exec_sql =
                "UPDATE " + PLAN_TABLE_NAME + " " +
                "SET EXPRESSIONS = " + "'" + escapeQuotes(expr) + "' " +
                "WHERE QUERY = " + queryId + " " + 
                "AND STEP = " + step + " AND BLOCK = " + blockId;

			statements.addElement(exec_sql);
        }
    }

    public String buildExpressionList(WhereClause w, collxnVector ka) 
        throws dbexcpException {
        String expr = null;
        boolean first = true;
        
        // Returns null when the clause has no conditions or when every one of them is used for key
        // access.
        collxnIEnumerator e1 = w.getConditions();
        while (e1.hasMoreElements()){
            ConditionNode n1 = (ConditionNode)e1.nextElement();
            
            // if node is in key access don't add to list
            if (ka != null) {
                boolean found = false;
                for (int i = 0; i < ka.size(); i++) {
                    AccessPath p = (AccessPath) ka.elementAt(i);
                    // The comparison is by reference: a condition is skipped only if this very
                    // node object is the predicate of an access path, not merely an equal-looking
                    // one.
                    if (p.getPredicate() == n1) {
                        found = true;
                        break;
                    }
                }
                if (found)
                    continue;
            }
            
            if (first) {
                expr = n1.toString();
                first = false;
            } else {
                expr = expr + ","  + n1.toString();
            }
        }

        return expr;        
    }

    private void addPlanRow(int step, String operation, 
        String accessmethod, String tablename, String indexname, 
        Double cost, Double cumulativecost, Double outputrows,
        String expressions, String beginkeypredicates) throws dbexcpException {

        // Each null argument becomes an SQL NULL. Text values are quoted with embedded quotes
        // doubled, and numbers are written through their Java decimal text. Example: a cost of
        // 12.5 gives the text 12.5 in the value list.
        String exec_sql =
            "INSERT INTO " + PLAN_TABLE_NAME + " " +
            "(QUERY, BLOCK, STEP, OPERATION, " +
            "ACCESS_METHOD, TABLENAME, INDEXNAME, " +
            "COST, CUMULATIVE_COST, OUTPUTROWS, EXPRESSIONS, " +
            "BEGIN_KEY_PREDICATES) " +
            "VALUES (" +
            queryId + ", " +
            blockId + ", " + step + ", " +
            (operation == null ? "NULL, " : "'" + escapeQuotes(operation) + "',") +
            (accessmethod == null ? "NULL, " : "'" + escapeQuotes(accessmethod) + "',") + 
            (tablename == null ? "NULL, " : "'" + escapeQuotes(tablename) + "',") +
            (indexname == null ? "NULL, " : "'" + escapeQuotes(indexname) + "',") +
            (cost == null ? "NULL, " : cost.doubleValue() + ",") +
            (cumulativecost == null ? "NULL, " : 
                cumulativecost.doubleValue() + ",") +
            (outputrows== null ? "NULL, " : 
                outputrows.doubleValue() + ",") +
            (expressions == null ? "NULL, " : 
                " '" + escapeQuotes(expressions) + "',") +
            (beginkeypredicates == null  ? "NULL) " : 
                " '" + escapeQuotes(beginkeypredicates) + "')");
            
		// The INSERT is only queued here; it reaches the database when flushStatements runs.
		statements.addElement(exec_sql);
    }
    
    private void updateOperation(int step, String operation) 
        throws dbexcpException {

        // The operation text goes into the literal without escapeQuotes; the operation values
        // passed in here contain no quotes.
        String exec_sql =
            "UPDATE " + PLAN_TABLE_NAME + " " +
            "SET OPERATION = " +
            (operation == null ? "NULL, " : "'" + operation + "' ") +
            "WHERE QUERY = " + queryId + " " + 
            "AND BLOCK = " + blockId + " " +
            "AND STEP = " + step;  
        
		statements.addElement(exec_sql);
    }

    // doubles single quotes so the text can be placed inside an SQL string literal
    private static String escapeQuotes(String text) {
        // Example: O'Brien becomes O''Brien, which closes no literal early when wrapped in single
        // quotes.
        return text.replace("'", "''");
    }

	private static void executeStatementsWithParams(String[] sqlstmts, 
		boolean[] parameterized, String[] parameterStrings) throws dbexcpException {
    
		// Each call opens a new connection on the current session with auto-commit off, so its
		// changes are kept only through a COMMIT inside the statement array.
		sessionManager sesn_man = sessionManager.getSessionManager();
		UserSession userSession = null;

        userSession = sesn_man.getCurrentSession();

        ApiConnection conn = new ApiConnection(userSession);
        conn.setAutoCommit(false);

		SqlStatement stmt = conn.createStatement();

		for (int i = 0; i < sqlstmts.length; i++) {
		    // A null flag array means that no entry is parameterized. For a flagged entry, a
		    // prepared statement takes the place of the current one and receives the matching
		    // string as its single VARCHAR parameter.
		    if (parameterized != null && parameterized[i]) {
				stmt = conn.prepareStatement(sqlstmts[i]);
				stmt.setParameter(new StringValue(0, Types.VARCHAR, 
					parameterStrings[i]));
		}                        
            else
        		stmt.setSql(sqlstmts[i]);
                // This runs for every entry, whether it was prepared with a parameter or set as
                // plain SQL text.
                stmt.execute();
            }

        // Only the statement object held at the end is closed, which is the last one prepared or
        // the original one.
        stmt.close();
	}
    
    private static void executeStatements(String[] sqlstmts)
        throws dbexcpException {
        // Shorthand for running plain SQL text in array order, with no parameters bound.
        executeStatementsWithParams(sqlstmts, null, null);
    }

}
