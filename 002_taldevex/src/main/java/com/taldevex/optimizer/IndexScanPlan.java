/*
 * Prices an index scan for the optimizer and turns it into an executable scan node. Callers fill
 * the key operand lists (inputs, outerInputs) and the leading, trailing and residual predicate
 * lists through the add methods. computeSelectivity then derives a fraction of matching entries,
 * either by walking the B-tree with the actual key values or from the index sort factors, and
 * estimateCost turns that fraction into a weighted IO and CPU figure. createSetOperator copies the
 * lists into a LikeScanNode, and acceptsPredicate tells join plans which predicates this scan
 * already applies.
 */
package com.taldevex.optimizer;

import com.taldevex.bexp.BinaryComparison;
import com.taldevex.bexp.BooleanExpression;
import com.taldevex.bexp.ComparisonPredicate;
import com.taldevex.bexp.ExpressionConstants;
import com.taldevex.btree.BTreePages;
import com.taldevex.btree.BTreeTuple;
import com.taldevex.btree.BTreePage;
import com.taldevex.btree.BTreeRetryException;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.ExpressionList;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.exp.Operand;
import com.taldevex.exp.ColumnNode;
import com.taldevex.ref.TableRef;
import com.taldevex.session.sessionManager;
import com.taldevex.set.LikeScanCursor;
import com.taldevex.set.QueryNode;
import com.taldevex.set.LikeScanNode;

/**
 * Defines an index scan plan
 *
 */
public class IndexScanPlan extends OptmzrScan implements ExpressionConstants
{
	/**
	 * computeSelectivity uses the sort-factor cardinality estimate only for scan types 1 and 7, so
	 * this default of 6 takes the plainer fallback estimate unless setScanType changes it.
	 */
	private int scanType = 6;
	private IndexDescriptor index = null;
	/**
	 * When true, estimateCost charges no table fetches or extra pages and halves the per-row data
	 * page cost; createSetOperator also passes it to setOrdered.
	 */
	private boolean ordered2 = false;
	private collxnVector leadingPredicates = new collxnVector();
	private collxnVector inputs = new collxnVector();
	private collxnVector trailingPredicates = new collxnVector();
	/**
	 * computeSelectivity and estimateMatchSelectivity read trailingPredicates at index
	 * outerInputs.size()-1, so the trailing predicate for each outer input is expected at the same
	 * position in both lists.
	 */
	private collxnVector outerInputs = new collxnVector();
	private collxnVector residualPredicates = new collxnVector(5);
	/**
	 * -1 means no leading range predicate; otherwise acceptsPredicate searches leadingPredicates
	 * from this position and computeSelectivity reads the sort factor at startIndex-1.
	 */
	private int startIndex = -1;
	private boolean fullScan = false;
	private boolean unique = false;
	private boolean sorted = false;
	/**
	 * -1 means unset; any other value makes computeSelectivity skip the B-tree walk and lets
	 * acceptsPredicate accept a null-test predicate only at this position.
	 */
	private int sortPosition = -1;
	private AccessCandidate sortOrder = null;
	/**
	 * Negative marks the value as not computed yet; estimateCost calls computeSelectivity on first
	 * use and the result is then reused.
	 */
	private double selectivity = -1.0;

	public String toString() 
	{
		String str = "";

		try 
		{
			str = "optmzrScanIndex: " + getParent() + " Cost: " +
				getCost() + " Input Rows: " + getCostFactor();
		}
		catch(dbexcpException e) 
		{
			// the description stays empty if the cost is not available
		}

		return str;
	}

	/**
	 * Returns the index used.
	 */
	IndexDescriptor getIndex()
	{
		return index;
	}

	/**
	 * Return the predicates that can be used to restrict the scan.  
	 */
	collxnVector getLeadingPredicates()
	{
		return leadingPredicates;
	}

	double getSelectivity()
	{
		return selectivity;
	}

	collxnVector getTrailingPredicates()
	{
		return trailingPredicates;
	}

	/**
	 * Returns the residual predicates of the scan.
	 */
	collxnVector getResidualPredicates()
	{
		return residualPredicates;
	}

	/**
	 * The position of the sort column 
	 */
	int getSortPosition()
	{
		return sortPosition;
	}

	AccessCandidate getSortOrder()
	{
		return sortOrder;
	}

	/**
	 * Return an ordered list of expressions on the index key.
	 */
	collxnVector getInputs()
	{
		return inputs;
	}

	/**
	 * Return an ordered list of "trailing" expressions on the index key.
	 */
	collxnVector getOuterInputs()
	{
		return outerInputs;
	}

	int getScanType()
	{
		return scanType;
	}

	int getStartIndex()
	{
		return startIndex;
	}

	boolean isOrdered2()
	{
		return ordered2;
	}

	boolean isFullScan()
	{
		return fullScan;
	}
	
	/**
	 * Reports the unique flag; in estimateCost a true value replaces the selectivity-based leaf
	 * and table fetches with a fixed root-to-leaf path.
	 */
	boolean isFiltered()
	{
		return unique;
	}
	
	/**
	 * Reports the sorted flag, which createSetOperator also passes to setScrollable.
	 */
	boolean isBlocking()
	{
		return sorted;
	}

	void addInput(Operand op)
	{
		inputs.addElement(op);
	}

	void addOuterInput(Operand op)
	{
		outerInputs.addElement(op);
	}

	void addLeadingPredicate(OptmzrPredicate pred)
	{
		leadingPredicates.addElement(pred);
	}

	void addTrailingPredicate(OptmzrPredicate pred)
	{
		trailingPredicates.addElement(pred);
	}

	void addResidualPredicate(OptmzrPredicate pred)
	{
		residualPredicates.addElement(pred);
	}

	void setIndex(IndexDescriptor index)
	{
		this.index = index;
	}

	void setSortPosition(int pos)
	{
		sortPosition = pos;
	}

	void setSortOrder(AccessCandidate col)
	{
		sortOrder = col;
	}

	void setStartIndex(int val)
	{
		startIndex = val;
	}

	void setOrdered2(boolean val)
	{
		ordered2 = val;
	}

	void setScanType(int type)
	{
		scanType = type;
	}

	void setFullScan(boolean val)
	{
		fullScan = val;
	}

	void setUnique(boolean val)
	{
		unique = val;
	}

	void setSorted(boolean val)
	{
		sorted = val;
	}

	/**
	 * Elements are appended to the other plan's lists, so its existing entries stay and both plans
	 * share the same operand and predicate objects. selectivity is not copied, so the other plan
	 * keeps its own value and computes it lazily if that value is still negative.
	 */
	void copyTo(IndexScanPlan other)
		throws dbexcpException
	{
		super.copyTo(other);
		other.scanType = this.scanType;
		other.index = this.index;

		for(collxnIEnumerator e = inputs.elements(); e.hasMoreElements();)
			other.addInput((Operand)e.nextElement());
	
		for(collxnIEnumerator e = outerInputs.elements(); e.hasMoreElements();)
			other.addOuterInput((Operand)e.nextElement());

		for(collxnIEnumerator e = leadingPredicates.elements();
			e.hasMoreElements();)
			other.addLeadingPredicate((OptmzrPredicate)e.nextElement());
	
		for(collxnIEnumerator e = trailingPredicates.elements();
			e.hasMoreElements();)
			other.addTrailingPredicate((OptmzrPredicate)e.nextElement());

		for(collxnIEnumerator e = residualPredicates.elements();
			e.hasMoreElements();)
			other.addResidualPredicate((OptmzrPredicate)e.nextElement());
			
		other.setOrdered2(ordered2);
		other.setSortPosition(sortPosition);
		other.setSortOrder(sortOrder);
		other.setStartIndex(startIndex);
		other.setFullScan(fullScan);
		other.setUnique(unique);
		other.setSorted(sorted);
	}
	
	QueryNode createSetOperator(boolean downLevel)
		throws dbexcpException
	{
		TableRef gt = getOutput();
		// The table reference is pointed at the index page number, fullScan is mapped to
		// setForUpdate and sorted to setScrollable before the node is built.
		gt.setTableId(index.getPageNumber());
 		gt.setKeyColumn(index);
		gt.setOrdered(ordered2);
		gt.setForUpdate(fullScan);
		gt.setScrollable(sorted);

		// An empty predicate list is passed on as null rather than as an empty ExpressionList; the
		// trailing and residual lists below follow the same rule.
		ExpressionList leading = null;

		if(leadingPredicates.size() > 0) 
		{
			leading = new ExpressionList();
			
			for(collxnIEnumerator e = leadingPredicates.elements();
				e.hasMoreElements();) 
			{
				OptmzrPredicate next = (OptmzrPredicate)e.nextElement();
				leading.addExpression(next.getExpression());
			}
		}
		
		ExpressionList trailing = null;

		if(trailingPredicates.size() > 0)
		{
			trailing = new ExpressionList();
			
			for(collxnIEnumerator e = trailingPredicates.elements();
				e.hasMoreElements();) 
			{
				OptmzrPredicate next = (OptmzrPredicate)e.nextElement();
				trailing.addExpression(next.getExpression());
			}
		}
		
		ExpressionList residual = null;

		if(residualPredicates.size() > 0) 
		{
			residual = new ExpressionList();

			for(collxnIEnumerator e = residualPredicates.elements();
				e.hasMoreElements();) 
			{
				OptmzrPredicate next = (OptmzrPredicate)e.nextElement();
				residual.addExpression(next.getExpression());
			}
		}
		
		ExpressionList immedFilters = buildFilterSet();
		ExpressionList deferredFilters = buildDeferredFilterSet();

		// Only inputs is passed as key operands; outerInputs reaches the node only through the
		// trailing predicate expressions.
		return new LikeScanNode(
			gt, immedFilters, deferredFilters,
			downLevel, index, 
			inputs, leading, trailing, residual,
			sortPosition, sortOrder);
	}

	/**
	 * Returns true if the parameter contains a member that is not
	 * among the members of this access candidate.
	 * 
	 */	
	boolean coversOrder(AccessCandidate sortCandidate)
		throws dbexcpException
	{
		// Nested linear search comparing table references with equals; the first member of
		// sortCandidate with no match returns true, and an empty sortCandidate returns false.
		for(collxnIEnumerator e = sortCandidate.getScanEnumerator();
			e.hasMoreElements();)
		{
				
			JoinSearchNode unsortedNode = (JoinSearchNode)e.nextElement();
			boolean found = false;

			for(collxnIEnumerator me = getMemberEnumerator();
				me.hasMoreElements() && (found == false); )
			{
				JoinSearchNode sortedNode = (JoinSearchNode)me.nextElement();

				if(unsortedNode.getTableRef().equals
					(sortedNode.getTableRef()) == true)
						
					found = true;
			}

			if(found == false) return true;
		}

		return false;
	}

	/**
	 * Returns true if this access candidate can use the predicate 
	 * as part of its search predicate.
	 * 
	 */	
	boolean acceptsPredicate(OptmzrPredicate pred)
		throws dbexcpException
	{		
		boolean validOp = false;
		boolean rangePred = false;
		boolean nullPred = false;

		// With all three lists empty no predicate can match, so the method returns before
		// inspecting the expression.
		if(leadingPredicates.size() == 0 &&
			trailingPredicates.size() == 0 &&
			residualPredicates.size() == 0)

			return false;

		// only comparison expressions
		BooleanExpression expr = pred.getExpression();

		if(((expr instanceof BinaryComparison) == false) &&
			((expr instanceof ComparisonPredicate) == false)) 

			return false;
	
		if(pred.isComplete())
			return false;
	
		// Codes 1 and 9 are accepted as plain comparisons, 2 to 5 as range comparisons and 7 as a
		// null test; any other code makes validOp false and rejects the predicate.
		switch(expr.getOperator()) 
		{
			case 1:
				validOp = true;
				break;

			case 2:
			case 3:
			case 4:
			case 5:	
				validOp = true;
				rangePred = true;
				break;

			case 7:
				validOp = true;
				nullPred = true;
				break;
			case 9:
				validOp = true;
				break;
		} 
	
		if(validOp == false) return false;

		// A range predicate is accepted if the same object sits in leadingPredicates at or after
		// startIndex, unless that key column is ascending and nullable, or if it is the last
		// trailing predicate. The comparisons use object identity, not equals.
		if(rangePred == true) 
		{
					
			// is there a leading range predicate?
			if(startIndex != -1)
	    {
	      for(int i = startIndex; i < leadingPredicates.size(); i++)
	      {
	        OptmzrPredicate next = (OptmzrPredicate)
					leadingPredicates.elementAt(i);
	    	
	        if(pred == next) 
		  {
		    // check the ordering of the key column
		    if(index.isAscendingColumn(i) == true &&
			index.getOwner().getColumn
				(index.getColumnId(i)).isNullable() == true)
			return false;
									
		    return true;
		  }
	    	}
	    }
			
			// is there a trailing range predicate?
	    int count = trailingPredicates.size();
	    if(count > 0)
	    {  	
	    			OptmzrPredicate next = (OptmzrPredicate)
								trailingPredicates.elementAt(count-1);
	    	
		    if(pred == next) return true;
	    }			
		} 
		else if(nullPred == true) 
		{
			// A null test is accepted only when the same predicate object occupies sortPosition in
			// both the leading and the trailing list.
			if(sortPosition != -1) 
			{
				if(pred ==  (OptmzrPredicate)
					leadingPredicates.elementAt(sortPosition) &&
					trailingPredicates.size() > sortPosition &&
					pred == (OptmzrPredicate)
					trailingPredicates.elementAt(sortPosition))

					return true;
			}
		}
		else if(leadingPredicates.size() > 0) 
		{	 
			// Any other comparison is accepted when the same object sits at one position i in both
			// the leading and trailing lists, so it bounds the scan from both sides.
			for(int i = 0; i < leadingPredicates.size(); i++) 
			{
				if(pred == (OptmzrPredicate)
					leadingPredicates.elementAt(i) &&
					trailingPredicates.size() > i &&
					pred == (OptmzrPredicate)
					trailingPredicates.elementAt(i))

					return true;
			}	
		}
		
		// Reached by every valid operator that was not accepted above, so any predicate held in
		// residualPredicates is accepted whatever its operator category.
		if(residualPredicates.size() > 0) 
		{
						for(int i = 0; i < residualPredicates.size(); i++) 
						{
								if(pred == (OptmzrPredicate)
					residualPredicates.elementAt(i))

					return true;
						}
				}

		return false; 
	}
	
	/**
	 * Estimate the cost of the access candidate in terms 
	 * of expected IO and CPU cost.
	 */
	protected double estimateCost()
		throws dbexcpException
	{	
		double cost = 0;

		if(selectivity < 0) computeSelectivity();

		PlanNode cm = getCostModel();
		double loops = getCostFactor();
		TableRef gt = getOutput();
		
		long leafPages = index.getLeafPageCount();

		// A negative leaf page count is logged and priced at Float.MAX_VALUE, which places the
		// plan above any normal estimate instead of aborting optimization.
		if(leafPages < 0)
		{
			sessionManager sm = sessionManager.getSessionManager();
			sm.printErrorInfo("INTERNAL ERROR: Index " +
					index.getIndexInfo().getName() + 
				" of table " +
				index.getOwner().getQualifiedName().getSchemaName().
				getStringValue() + "." +
				index.getOwner().getQualifiedName().getTableName().
				getStringValue() +
				" has a negative number of leaf pages "); 
			
			//Last resort
			return (double)Float.MAX_VALUE;  
		}

		// how many leaf level entries must be read?
		long leafFetches = (long)Math.ceil((double)leafPages*selectivity);
		
		long tableFetches = 0;
		long extraPages = 0;
		
		// Table pages are only charged when the scan is not ordered2; for example a table number
		// of 2000 at selectivity 0.05 gives 100 table fetches.
		if(isOrdered2() == false) 
		{	
			tableFetches = (long)Math.ceil
				((double)gt.getTableNumber()*selectivity);

			extraPages = gt.getSchemaNumber();
		}
		
		// find number of index levels traversed to get to the first leaf
		int indexLevels = index.getDepth();

		// A depth of zero or less is handled like a negative leaf count: logged and priced at
		// Float.MAX_VALUE.
		if (indexLevels <= 0)
		{
			sessionManager sm = sessionManager.getSessionManager();
			sm.printErrorInfo("INTERNAL ERROR: Index " +
					index.getIndexInfo().getName() + " of table " +
					index.getOwner().getQualifiedName().getSchemaName().getStringValue()
					+ "." + index.getOwner().getQualifiedName().getTableName().
					getStringValue() +
					" has zero or fewer index levels"); 
			
			//Last resort
			return (double)Float.MAX_VALUE;  
		}

		// Root and leaf levels are not counted in the path: depth 4 gives 2, while depth 1 or 2
		// gives 0.
		int pathLength = 0;
		if (indexLevels > 1)
			pathLength = indexLevels-2;

		long fetches = 0;

		// Example for the unique case with depth 3: pathLength 1, so fetches is 2, or 3 when not
		// ordered2. Otherwise fetches adds the selectivity-scaled leaf and table fetches.
		if(isFiltered() == true)
		{
			fetches = pathLength+1+
				((isOrdered2() == true)? 0 : 1);
		} 
		else
		{
			fetches = pathLength+leafFetches+tableFetches;
		}
	
	double indexCost = fetches*loops;

		// find CPU cost (microsecs)
		cost += (double)indexCost*.000020;

	// Expected data page reads over all loops, for example 2000 pages times 3 loops times 0.05
	// gives 300.
	double dataPageCost = gt.getTableNumber()*loops*selectivity;

	double minCost = Math.min(indexCost, dataPageCost);

	// find number of pages that must be read
		double pageLoad = pathLength+leafPages+extraPages;
		double origLoad = pageLoad;

	// find size of cache device
		long origSize = dbgaMain.getProcessIniProps().getIntValue("cache.size");
		long cacheSize = origSize;
		
	int processes = cm.getEndIndex();

	if(processes > 2) 
		cacheSize = 
		(long)Math.ceil(cacheSize/(processes-1));

		// if the scan can fit into the cache device or loops > 1
	// then adjust the index cost
	if((leafFetches < cacheSize && (isOrdered2() == false) && 
	  (dataPageCost > 1.0)) || (loops > 1.0))
	{	
		// Caching only lowers the estimate when the fetched leaves fit in the cache of an
		// unordered scan with real data page cost, or when the scan repeats over loops.
		double adjFactor = 0.0;
		if(pageLoad > cacheSize && minCost > cacheSize)
		{
			// Cache overflow case, for example pageLoad 500, cacheSize 200, minCost 300: adjFactor
			// is 100 minus 0.4 of 100, so 60, and pageLoad becomes 260.
			adjFactor = ((double)minCost - (double)cacheSize);
			adjFactor -= 
		(((double)cacheSize/(double)pageLoad)*adjFactor);
			pageLoad = cacheSize + adjFactor;
		}
		else if(minCost < 2 * pageLoad)
		{
		// Otherwise, for example minCost 40, indexCost 41, origLoad 100: adjFactor is 40 times 40
		// divided by 400, so 4, and pageLoad becomes 36. indexCost then takes the smaller of
		// itself and pageLoad.
		adjFactor = (double)minCost*
			(((double)indexCost - 1.0)/
			((double)origLoad*4.0));
		pageLoad = minCost - adjFactor;
		}
			
		indexCost = (double)Math.min(indexCost, pageLoad);
	}

	// find I/O cost
		cost += (double)indexCost*.00015;

		// add per-row cost of the data pages
		if(isOrdered2() == false)
			cost += (double)dataPageCost*.000004*2;
		else
			cost += (double)dataPageCost*.000004;

		// add for whatever filters were applied
		cost += (dataPageCost*(double)getFilters().size()*.000002);

		// add for whatever deferred filters were applied
		cost += (dataPageCost*(double)getDeferredFilters().size()*.00002);

		return (double)cost;
	}

	/**
	 * Estimate the selectivity of the access candidate in terms 
	 * of number of input tuples.
	 */
	protected void computeSelectivity()
		throws dbexcpException
	{
		// Priority order: no key operands gives 1, qualifying column keys use the B-tree walk,
		// scan types 1 and 7 use sort-factor cardinality, and anything else uses the coarse
		// first-column estimate.
		int inputCount = inputs.size();
		int outerInputCount = outerInputs.size();
		
		if(inputCount == 0 && outerInputCount == 0) 
		{
			selectivity = 1;
			return;
		}

		// check to see if the trailing predicate is a "range" predicate
		boolean rangePred = false;
	
		// The last trailing predicate decides whether the upper bound is a range: operator codes 2
		// to 5 set rangePred.
		if(outerInputCount != 0) 
		{
			OptmzrPredicate pred = (OptmzrPredicate)
				trailingPredicates.elementAt(outerInputCount-1);
			BooleanExpression ex = pred.getExpression();
			int op = ex.getOperator();

			if(op == 4 || op == 5 ||
				op == 2 || op == 3)
				
				rangePred = true;
		}

		// the selectivity can be estimated from the index keys only
		// when every input and outer input is a column
		boolean hasInputSelectivity = false;

    // The B-tree walk requires a leading range start or a trailing range, no sort position, a
    // nonzero index page number and every key operand to be a ColumnNode; one non-column operand
    // ends both loops.
    if(((startIndex != -1) || rangePred) &&
	 (sortPosition == -1) && 
	 (index.getPageNumber() != 0))
    {
      hasInputSelectivity = true;

      for(int i=0; (i < inputCount) && 
	    (hasInputSelectivity == true); i++)
      {
		    Operand keyOp = (Operand)inputs.
		      elementAt(i);
	
		    if((keyOp instanceof ColumnNode) == false)
		    {
					hasInputSelectivity = false;
		    }
      }

		  for(int i=0; (i < outerInputCount) && 
	      (hasInputSelectivity == true); i++)
		  {
		    Operand keyOp = (Operand)outerInputs.
					elementAt(i);

		    if((keyOp instanceof ColumnNode) == false)
		    {
					hasInputSelectivity = false;
		    }
		  }
    }

    if(hasInputSelectivity == true)
    {
      selectivity = estimateMatchSelectivity();

      // With a single key operand the computed selectivity is written onto its predicate through
      // setCost. A single trailing predicate gets the selectivity when there are no inputs, or 1
      // when a single input already carries it.
      if(inputCount == 1)
      {
	OptmzrPredicate pred = (OptmzrPredicate)
	  leadingPredicates.elementAt(0);
	
				pred.setCost(selectivity);
      }
		
			if(outerInputCount == 1)
      {
				OptmzrPredicate pred = (OptmzrPredicate)
	  			trailingPredicates.elementAt(0);

				if(inputCount == 0)
				{
					pred.setCost(selectivity);
				}
				else if(inputCount == 1)
				{
					pred.setCost(1);
				}
      }
    }
		else if((scanType == 1) ||
						(scanType == 7))
		{
			int cardinality = 0;
			
			if((startIndex == -1) && !rangePred)
			{
	  		cardinality = index.
	    			getSortFactor(inputCount-1);
			}
			else
			{
				int levelCardinality;

				if(startIndex != -1)
					levelCardinality = index.getSortFactor(startIndex-1);
				else
					levelCardinality = index.getSortFactor(inputCount-1);

	     		// Example: a level sort factor of 40 gives cardinality 400 when the input and
	     		// outer input counts are equal, or 200 otherwise, so selectivity 0.0025 or 0.005.
	     		if(inputCount == outerInputCount)
					  cardinality = levelCardinality*10;
	    		else
					  cardinality = levelCardinality*5;
			}

      // check if cardinality indicates a possible bad index
      if (cardinality == 0)
      {
        selectivity = 0.0;
      }
      
      else if (cardinality >= 0)
      {
        selectivity = 1/(double)cardinality;
      }
      else // negative cardinality
      {
        selectivity = 1.0;
	
        sessionManager sm = sessionManager.getSessionManager();
	
        sm.printErrorInfo("INTERNAL ERROR: Index " +
			  index.getIndexInfo().getName() + 
			  " of table " +
			  index.getOwner().getQualifiedName().getSchemaName()
			  .getStringValue() + "." +
			  index.getOwner().getQualifiedName().
			  getTableName().getStringValue() +
			  " has a negative selectivity factor"); 
      }
		}
		else
		{
	  	// Uses only the first column's sort factor: 0 gives 0.0, under 100 gives 0.10, and 400
	  	// gives 20/400 = 0.05; unequal input counts give 0.0.
	  	if(inputCount == outerInputCount)
	  	{	
	    		int cardinality = index.getSortFactor(0);
	    

	    		if(cardinality == 0)
	    			selectivity = 0.0;
	    		else if(cardinality < 100)
	    			selectivity = 0.10;
	    		else
	     			selectivity = (double)20/(double)cardinality;
	  	}
	  	else
	  	{
	    		selectivity = 0.0;
	  	}
		}
	}
	
	/**
	 * Estimate the selectivity factor of the equality predicates contained in
	 * in the index.
	 */
	private double estimateMatchSelectivity()
		throws dbexcpException
	{	
		double percent = 1.0;

		boolean dateTimeSet = false;

		// Table type 2 sets the flag that fillKeyList receives for both key lists.
		if(index.getOwner().getTableType() == 2) 
			dateTimeSet = true;

		if(inputs.size() > 0) 
		{
			// set the limits of the left key
			BTreeTuple leftKeys = new BTreeTuple(inputs.size());
			LikeScanCursor.fillKeyList(inputs, -1, 
				leftKeys, index, dateTimeSet);

			// Starts with the fraction of entries at or after the lower key, with fullScan passed
			// as the inclusive flag for that search.
			percent = estimateLeafTraversal(leftKeys, fullScan);
		} 

		if(outerInputs.size() > 0) 
		{
			boolean inclusive = true;

			OptmzrPredicate pred = (OptmzrPredicate)trailingPredicates.elementAt(outerInputs.size()-1);
			BooleanExpression ex = pred.getExpression();

			// Operator codes 2 and 4 make the upper key exclusive; all other codes keep it
			// inclusive.
			switch(ex.getOperator()) 
			{
				case 2:
				case 4:
					inclusive = false;
			}
					
			// set the limits of the left key
			BTreeTuple leftKeys = new BTreeTuple();
			LikeScanCursor.fillKeyList(outerInputs, -1, 
				leftKeys, index, dateTimeSet);

			// Subtracting the fraction past the upper key leaves the range between both keys, for
			// example 0.6 minus 0.2 gives 0.4.
			percent -= estimateLeafTraversal(leftKeys, inclusive);
		}

		// A zero or negative difference is replaced by a tiny positive floor, so the selectivity
		// is never zero or negative.
		if(percent <= 0.0) percent = 0.00000000046566128752457970;

		return percent;
	}

	/**
	 * Walks from the root to the leaf holding the key and estimates the
	 * fraction of index entries that follow it. The walk restarts from
	 * the root when a page changes underneath it.
	 */
	private double estimateLeafTraversal
		(BTreeTuple leftKeys, boolean inclusive)
		throws dbexcpException
	{
		double startFactor = 1;
		double percent = 0.0;

		// get the root page
		int rootPageNum = index.getRootPageNumber();
		BTreePage parentPage = null;
		BTreePage page = BTreePages.getDataPage(rootPageNum);

		int startSlot = 0;
		int startLevel = 0;

		for(;;) 
		{
			try
			{
				for(;;)
				{
					// The child page is latched before the parent latch is released, so the walk
					// never holds neither page.
					page.lockForUpdate(parentPage, false);

					if(parentPage != null)
						parentPage.releaseLatch();

					int keyCount = page.getKeyCount();

					if(keyCount > 0)	
					{
						startSlot = 
							page.searchKey(leftKeys, inclusive, false);
							
						// Each level narrows the weight of one entry: example root with 4 keys and
						// slot 1 gives factor 0.25 and increment 2, adding 0.5; a leaf with 10
						// keys and slot 3 gives factor 0.025 and increment 7, adding 0.175, for
						// 0.675 in all.
						startFactor /= (double)keyCount;
					
						int increment;

						if(page.isLeaf() == true)
						{
							increment = (keyCount-startSlot);
						}
						else
						{
							// On inner pages the entry at startSlot is not counted because the
							// walk descends into it and counts its share at the next level.
							increment = (keyCount-(startSlot+1));
						}
						
						percent += (double)increment*startFactor;
					}

					if(page.isLeaf() == true)
					{
						page.releasePage();
						return percent;
					}

					// traverse the node, to the next level
					int pageNum = page.keySize(startSlot);
					parentPage = page;
					page = BTreePages.getNodePageDirect(pageNum);
				}
			}
			catch(BTreeRetryException ice)
			{
				// A retry drops both latches and restarts from the root with the accumulated
				// percent and factor reset, so partial sums from the abandoned walk are not kept.
				page.releaseLatch();
			
				if(parentPage != null)
				{
					parentPage.releaseLatch();
					parentPage = null;
				}

				page = BTreePages.getDataPage(rootPageNum);
				
				percent = 0.0;
				startFactor = 1.0;
			}
			catch(dbexcpException ex)
			{
				page.releaseLatch();

				// Any other failure releases the latches held and rethrows; the identity check
				// avoids releasing one page twice.
				if(parentPage != null && parentPage != page)
					parentPage.releaseLatch();

				throw ex;
			}
		} 
	} 
}
