package com.taldevex.optimizer;

import com.taldevex.bexp.BooleanExpression;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnSortedVector;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.TableDefinition;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.DataValue;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.LiteralExpression;
import com.taldevex.exp.Operand;
import com.taldevex.optdirect.OptDirectives;
import com.taldevex.optdirect.ScanDirective;
import com.taldevex.ref.TableRef;
import com.taldevex.sort.sortISortable;

/**
 * Base for the plan enumeration tree of the join order optimizer.
 * Plan nodes represent every node in the tree from the base table to
 * the fully populated result set.
 *
 */
abstract class PlanNode implements sortISortable {

 /**
  * Cost for this node in the tree.
  */
  private double ownCost = 0.0;

 /**
  * Cardinality carried over from the parent node.
  */
  private double selectivity = 1;

 /**
  * Cardinality at this point in the join. This value is calculated
  * from the incoming cardinality, the filter factor of the local
  * predicates and the row count of the current relation.
  */
  private double cardinality = -1;

 /**
  * Product of the selectivities of the predicates applied at this node.
  */
  private double costFactor = 1.0;

 /**
  * End index for this node, inherited from the parent node.
  */
  private int endIndex;

 /**
  * Start index for this node, it is one greater then the index of the
  * parent node.
  */
  private int startIndex = 1;

 /**
  * Bitmask used to identify the relations considered in the current plan.
  */
  private long offset;

 /**
  * Backpointer to the parent node of the tree.
  */
  private PlanNode parent = null;

 /**
  * Running cost of entire join up to this node.
  */
  private double runningCost = 0.0;

 /**
  * Sorted vector of plan nodes generated for the next level
  * of the plan enumeration.
  */
  private collxnSortedVector candidates;

 /**
  * Vector of paths that can be used to start the next level
  * of the plan enumeration.
  */
  protected collxnSortedVector paths = null;

 /**
  * Handle to the tail path for this node.
  */
  private OptmzrScan pathTail;

 /**
  * Handle to the head path for this node.
  */
  protected OptmzrScan headPath = null;

 /**
  * The logical relation for this table reference.
  */
  protected OptmzrRelation relation;

 /**
  * The descriptor that identifies the table reference.
  */
  protected TableRef descriptor;

 /**
  * The context that drives the optimization process.
  */
  protected OptmzrContext context;

  /**
   * A node with a null parent keeps the defaults: selectivity 1, running cost 0, start index 1,
   * and an offset and end index of zero until they are set.
   */
  public PlanNode(OptmzrContext context, OptmzrRelation relation,
                  PlanNode parent) throws dbexcpException {

    this.context = context;
    this.relation = relation;
    this.descriptor = relation.getTableRef();
    this.parent = parent;

    if(parent != null) {

      // The parent's computed cardinality becomes this node's incoming row estimate, so the parent
      // must have run estimateCardinality first; otherwise the value is -1.
      this.selectivity = parent.getCardinality();
      this.runningCost = parent.getOwnCost();
      this.endIndex = parent.getEndIndex();
      this.startIndex = parent.getStartIndex()+1;
      // This subtracts the relation's mask bit from the parent's set of remaining relations. It
      // only clears the bit correctly when that bit is set in the parent's offset.
      this.offset = parent.getOffset()-relation.getTableRef().getMask();
    }
  }

 /**
  * Compare this object with the specified object for ordering.
  * Returns a negative integer, zero, or a positive integer as this object
  * is less than, equal to, or greater than the specified object.
  *
  * @param other PlanNode object to compare this object with
  * @return int result of object comparison
  * @exception dbexcpException
  */
  public int compareTo(Object other) throws dbexcpException {

    // This orders candidates by estimated cost, cheapest first. It requires paths to be non-empty
    // on both nodes, because getTotalCost reads element 0.
    double eq = getTotalCost() - ((PlanNode)other).getTotalCost();

    return (eq == 0 ? 0 : (eq < 0 ? -1 : 1));
  }

 /**
  * Estimate the cost of this node based on the cardinality of the relations
  * considered in this execution path.
  *
  * @return double cost of this node
  */
  abstract double estimateCost();

 /**
  * Return the cost of this node.
  *
  * @return double own cost of this node
  */
  double getOwnCost() {

    return ownCost;
  }

 /**
  * Sets the cost of this node.
  *
  * @param cost double cost of this node
  */
  void setOwnCost(double cost) {

    ownCost = cost;
  }

 /**
  * Return the parent node of the enumeration tree. Nodes before the
  * root node are considered to be null.
  *
  * @return PlanNode previous node in tree
  */
  PlanNode getParent() {

    return parent;
  }

 /**
  * Get the cost of join path from the root node up to the current node.
  *
  * @return double running cost up to this node
  */
  double getRunningCost() {

    return runningCost;
  }

 /**
  * Set the cost of join path from the root node up to the current node.
  *
  * @param cost double running cost up to this node
  */
  void setRunningCost(double cost) {

    runningCost = cost;
  }

 /**
  * Get the cardinality carried over from the parent node.
  *
  * @return double cardinality of parent node
  */
  double getSelectivity() {

    return selectivity;
  }

 /**
  * Get the calculated cardinality of this node.
  *
  * @return double cardinality of this node
  */
  double getCardinality() {

    return cardinality;
  }

 /**
  * Set the calculated cardinality of this node.
  *
  * @param value double cardinality to set
  */
  void setCardinality(double value) {

    cardinality = value;
  }

 /**
  * Calculate the cardinality of this node considering all filter
  * predicates in the relation.
  */
  void estimateCardinality() throws dbexcpException {

    applyFilterFactors();

    // Rounds up, so any non-zero estimate is at least one row. Example: incoming 10, factor 0.15,
    // 40 rows gives ceil(60) = 60.
    cardinality = Math.ceil(
      getSelectivity() * costFactor * relation.getRowCount());
  }

 /**
  * Get the cost factor for this node.
  *
  * @return double costFactor
  */
  double getCostFactor() {

    return costFactor;
  }

 /**
  * Set the cost factor for this node.
  *
  * @param value factor set
  */
  void setCostFactor(double value) {

    costFactor = value;
  }

 /**
  * Get the end index for this plan node.
  *
  * @return int end index
  */
  int getEndIndex() throws dbexcpException {

    return endIndex;
  }

 /**
  * Set the end index for this plan node.
  *
  * @param value end index
  */
  void setEndIndex(int value) throws dbexcpException {

    endIndex = value;
  }

 /**
  * Get the start index for this plan node.
  *
  * @return int start index
  */
  int getStartIndex() throws dbexcpException {

    return startIndex;
  }

 /**
  * Get the bit offset for this plan node.
  *
  * @return long offset of this node
  */
  long getOffset() {

    return offset;
  }

 /**
  * Set the bit offset for this plan node.
  *
  * @param value offset of this node
  */
  void setOffset(long value) {

    offset = value;
  }

 /**
  * Returns the relation for this execution node.
  *
  * @return OptmzrRelation of this node
  */
  OptmzrRelation getRelation() {

    return relation;
  }

 /**
  * Gets the table reference for this plan node.
  *
  * @return TableRef of the relation for this plan node.
  */
  TableRef getDescriptor() {

    return descriptor;
  }

 /**
  * Get the handle to the ending execution path.
  */
  OptmzrScan getPathTail() {

    return pathTail;
  }

 /**
  * Set the handle to the ending execution path.
  */
  void setPathTail(OptmzrScan path) {

    pathTail = path;
  }

 /**
  * Get the context of the current plan.
  *
  * @return OptmzrContext for current plan
  */
  OptmzrContext getContext() {

    return context;
  }

 /**
  * Get the head of path.
  *
  * @return OptmzrScan head path
  */
  OptmzrScan getHeadPath() {

    return headPath;
  }

 /**
  * Set the head of the path.
  *
  * @param path head path
  */
  void setHeadPath(OptmzrScan path) {

    headPath = path;
  }

 /**
  * Get the sorted vector of usable paths.
  */
  collxnSortedVector getPaths() {

    return paths;
  }

 /**
  * Set the sorted vector of usable paths.
  *
  * @param vector collxnSortedVector of OptmzrScan objects
  */
  void setPaths(collxnSortedVector vector) {

    paths = vector;
  }

 /**
  * Add a usable path starting with the specified execution path node.
  *
  * @param path add existing OptmzrScan to list
  */
  void addPath(OptmzrScan path) throws dbexcpException {

    if(paths == null) {

      // Created lazily, with its initial capacity set to the relation's path count.
      paths = new collxnSortedVector(relation.getPathCount());
    }

    paths.addElement(path);
  }

 /**
  * Process this node once it has been selected as a candidate
  * of the plan enumeration.
  */
  abstract void finalizePlan() throws dbexcpException;

 /**
  * For each available relation consider the next level up in the
  * plan enumeration tree.
  */
  void generatePlans() throws dbexcpException {

    collxnIEnumerator e = context.getRelations();

    boolean first = true;
    boolean last = false;

    // The capacity allows roughly one scan candidate and one sort candidate per remaining level.
    candidates = new collxnSortedVector((endIndex-startIndex)*2);

    while(e.hasMoreElements()) {

      OptmzrRelation current = (OptmzrRelation)e.nextElement();

      // last is true only when the enumerator yields exactly one relation. In that case this level
      // completes the plan and records it as a best plan instead of adding a candidate.
      if(first && !e.hasMoreElements()) {

        last = true;
      }

      first = false;

      considerRelation(current, last);
    }

    // No candidate survived, so this branch of the enumeration ends here.
    if(candidates.size() == 0)
      return;

    e = candidates.elements();

    while(e.hasMoreElements()) {

      ((PlanNode)e.nextElement()).finalizePlan();
    }
  }

 /**
  * Consider the given relation as the next level of the plan
  * enumeration tree, creating scan and sort candidates for it.
  */
  void considerRelation(OptmzrRelation relation, boolean last) throws dbexcpException {

    // Every return path below must call release to balance this acquire.
    relation.acquire();

    TableRef ref = relation.getTableRef();

    if(ref.isOuter()) {

      if(!context.canConsider(relation)) {

        relation.release();

        return;
      }
    }

    // A relation pinned to a join position is only taken at that position, which is startIndex+1.
    // A position of 0 means it is not pinned.
    if(!context.isJoinable(relation) || (ref.getJoinPosition() != 0 &&
            ref.getJoinPosition() != startIndex+1)) {

      relation.release();

      return;
    }

    SortPlanNode sort = null;
    ScanPlanNode scan = new ScanPlanNode(context,
                                              relation, this);

    scan.estimateCardinality();

    boolean forceIndexRead = false;
    boolean forceSequentialScan = false;
    boolean forceSortMergeJoin = false;

    OptDirectives directives = context.getStatement().getDirectives();

    if(directives != null) {

      ScanDirective sd = directives.findScanDirective(ref);

      if(sd != null) {

        if(sd.isIndexScan())
          forceIndexRead = true;
        else if(sd.isFullScan())
          forceSequentialScan = true;
      }

      if(directives.getDistinctOption() != null &&
         directives.getDistinctOption().isEnabled())

        forceSortMergeJoin = true;
    }

    // A sort candidate is built only when there is an ORDER BY and either this node has more than
    // one row without a forced sort merge, or an index read is forced. A forced full scan
    // suppresses it. The cardinality tested is this node's, not the scan's.
    if(context.getOrderByCount() > 0 &&
      ((cardinality > 1.0 && !forceSortMergeJoin) ||
        forceIndexRead) &&
         !forceSequentialScan) {

      sort = new SortPlanNode(context, relation, this);

      sort.setCardinality(scan.getCardinality());
      sort.setCostFactor(scan.getCostFactor());
      sort.setSecondaryPredicates(scan.getSecondaryPredicates());
      sort.setPredicates(scan.getPredicates());

      sort.collectSortColumns();

      // The sort node is dropped when there is nothing to sort on and no order on this reference,
      // or when the chosen index already yields the order.
      if(sort.getSortColumns().size() == 0 && descriptor.getOrderCount() == 0)

        sort = null;

      else {

        sort.chooseIndex();

        if(sort.isRedundant()) {

          sort = null;
        }
      }
    }

    double maxHashJoinCost = 0.0;
    double minHashJoinCost = 0.0;
    double minMergeJoinCost = 0.0;

    // The sort-cost estimates are charged only on the final level, where the complete plan is
    // compared against the best one found so far.
    if(last) {

      minHashJoinCost = context.estimateMinSortCost(
         context.getOrderBy(), getCardinality());

      maxHashJoinCost = context.estimateMaxSortCost(
         context.getOrderBy(), getCardinality());
    }

    double bestSortCost = -1.0;

    OptmzrScan bestSortPath = null;

    double bestScanCost = -1.0;
    double bestScanCardinality = 0.0;

    OptmzrScan bestScanPath = null;

    collxnIEnumerator paths = relation.getScans();

    while(paths.hasMoreElements()) {

      OptmzrScan path = (OptmzrScan)paths.nextElement();

      // Single-member paths are priced for the sort with no cost model, using their cached cost.
      // All other paths are priced through the scan node.
      if(sort != null && path.getMemberCount() <= 1) {

        path.setCostModel((PlanNode)null);

        double cost = path.getCachedCost();
        double cost2 = sort.estimateCost();
        double cost3 = (getOwnCost() + cost2  + cost);

        if(((bestSortCost == -1.0) || (cost < bestSortCost)) &&
                      context.isCheaper(cost3 + minHashJoinCost +
                         maxHashJoinCost)) {

          bestSortCost = cost;
          bestSortPath = path;
        }

      } else if(scan != null) {

        path.setCostModel(scan);

        double cost = path.estimateCost();
        double cardinality = scan.estimateJoinCost(path);

        double cost2 = getOwnCost() + cardinality + cost;

        // Paths are compared on scan cost plus join cost, and a path is accepted only if the total
        // still beats the context's current best.
        if(((bestScanCost == -1.0) || (cost + cardinality <
                     bestScanCost + bestScanCardinality)) &&
                            context.isCheaper(cost2 + minHashJoinCost +
                         maxHashJoinCost)) {

          bestScanCost = cost;
          bestScanCardinality = cardinality;
          bestScanPath = path;
        }
      }
    }

    if(sort != null && bestSortPath != null) {

      sort.setFlagged(forceIndexRead);
      sort.addPath(bestSortPath);

      if(last) {

        double cost3 = getOwnCost() + sort.estimateCost()+bestSortCost;

        sort.setOwnCost(cost3);
        sort.setHeadPath(bestSortPath);

        context.setBestPlan(cost3 + minHashJoinCost +
                              maxHashJoinCost, sort.getAncestryChain());

      } else {

        candidates.addElement(sort);
      }

      sort.setScanNode(scan);

      // When no scan path qualified, the scan node reuses the sort's path so that it still has a
      // head and a tail.
      if(bestScanPath == null) {

        scan.addPath(bestSortPath);
        scan.setHeadPath(bestSortPath);
        scan.setPathTail(bestSortPath);

      } else {

        scan.setPathTail(bestScanPath);
      }
    }

    // A forced index read suppresses the plain scan candidate, leaving only the sort candidate.
    if(scan != null && bestScanPath != null && !forceIndexRead) {

      scan.setFlagged(forceSequentialScan);

      bestScanPath.setScanCost(scan, bestScanCost);
      scan.setJoinCost(bestScanPath, bestScanCardinality);

      scan.addPath(bestScanPath);

      if(last) {

        double cost2 = getOwnCost() + bestScanCardinality +
                         bestScanCost;

        if(context.isCheaper(cost2 + minHashJoinCost +
                         maxHashJoinCost)) {

          scan.setOwnCost(cost2);
          scan.setHeadPath(bestScanPath);

          context.setBestPlan(cost2 + minHashJoinCost +
                              maxHashJoinCost, scan.getAncestryChain());

        }
      } else {

        scan.setHeadPath(bestScanPath);

        candidates.addElement(scan);
      }
    }

    relation.release();
  }

 /**
  * Gets the vector of plan nodes from this node up to the root
  * of the tree.
  *
  * @return vector of this node and its ancestors
  */
  protected collxnVector getAncestryChain() {

    collxnVector v = new collxnVector();

    collectUpward(v);

    return v;
  }


 /**
  * Gets the vector of table references from the root of the tree
  * down to the parent node.
  *
  * @return ordered vector of table references of the ancestors
  */
  protected collxnVector getNodeChain() {

    collxnVector v = new collxnVector();

    // Throws if called on the root, because parent is null. The result covers the ancestors only,
    // not this node.
    parent.collectDownward(v);

    return v;
  }

 /**
  * Private method used to recursively get all node ancestors.
  *
  * @param vector vector of nodes used to collect ancestors
  */
  private void collectUpward(collxnVector vector) {

    // Important side effect is to point the tail to the
    // head value of the current level before walking up
    // the tree.
    pathTail = headPath;

    vector.addElement(this);

    if(parent != null)
      parent.collectUpward(vector);
  }

 /**
  * Collect the table references from the root down to this node.
  *
  * @param vector list to append the table references to
  */
  private void collectDownward(collxnVector vector) {

    if(parent != null)
      parent.collectDownward(vector);

    vector.addElement(descriptor);
  }

 /**
  * Gets the total cost of the subplan ending at this node.
  */
  private double getTotalCost() throws dbexcpException {

    return (estimateCost() + ((OptmzrScan)paths.elementAt(0)).getCost());
  }

 /**
  * Scale the value by the ratio inputA / inputB, rounding up.
  */
  private int scaleByRatio(int inputA, int inputB, int value) {

    // A zero or negative denominator yields 0 instead of dividing by zero.
    if(inputB < 1)
      return 0;

    // Example: with inputA 50, inputB 200 and value 1000, the result is ceil(250) = 250.
    return (int)Math.ceil(value*((double)inputA/(double)inputB));
  }

 /**
  * Multiply the known costs of the leading single scan predicates.
  */
  private double computeCostFactor(collxnVector v) {

    double cost = 1.0;
    double tmp;

    if(v == null)
      return cost;

    for(int i=0; i<v.size(); i++) {

      OptmzrPredicate fop =
              (OptmzrPredicate)v.elementAt(i);

      // Only the leading run of single-scan predicates counts. The first multi-scan predicate
      // stops the product.
      if(fop.getScanCount() != 1)
        break;

      tmp = (double)fop.getCost();

      // A cost of -1 means not yet estimated, and such a predicate is skipped.
      if(tmp != -1)
        cost *= tmp;
    }

    return cost;
  }

 /**
  * Compute the filter factor of this node from the predicates of
  * the relation.
  */
  private void applyFilterFactors() throws dbexcpException {

    OptmzrPredicate fop;
    collxnVector v;

    costFactor = 1.0;

    PredicatedPlanNode pitem = null;

    if(this instanceof PredicatedPlanNode) {

      pitem = (PredicatedPlanNode)this;
    }

    if(relation.hasPredicates()) {

      int prevCount = 0;

      double tmp;
      double prevcostFactor = 1.0d;

      collxnVector vector[] = relation.getPredicateVectors();
      int splitIndexes[] = relation.getSplitIndexes();
      int limit = relation.getTableIndex();

      int cidx0;
      int cidx1;

      int lowIndex;
      int highIndex;
      int scnt;

      boolean indexed = false;
      boolean last = false;

      BooleanValue indexedMarker = new BooleanValue();

      // Mode 1 applies the single-scan predicates below each split index. Mode 2 applies the
      // multi-scan predicates from the split index on. The mode 1 factor is saved for mode 2.
      for(int mode=1; mode<=2; mode++) {

        for(int i=0; i<vector.length; i++) {

          v = vector[i];

          if(v == null)
            continue;

          indexed = false;
          last = false;

          // -1 marks the distinct count as unknown for each vector.
          prevCount = -1;

          indexedMarker.setValue(false);

          if(mode == 1) {

            lowIndex = 0;
            highIndex = splitIndexes[i];

          }
          else {

            lowIndex = splitIndexes[i];
            highIndex = v.size();
          }

          for(int p=lowIndex; p<highIndex; p++) {

            fop = (OptmzrPredicate)v.elementAt(p);

            scnt = fop.getScanCount();

            // Skips any predicate that does not fit the current mode: scan count 1 in mode 1, more
            // than 1 in mode 2.
            if(((scnt != 1) || (mode != 1)) &&
               ((scnt <= 1) || (mode != 2)))
              continue;

            if(descriptor.isOuter() && fop.isSorted() &&
               pitem != null) {

              pitem.addSecondaryPredicate(fop);

            } else if(mode == 2) {

              // In mode 2 this relies on pitem being non-null, meaning the node must be a
              // PredicatedPlanNode.
              pitem.addPredicate(fop);
            }

            // The second-to-last vector flags its predicates as last. The last vector derives the
            // distinct count from the two columns of an operator 1 predicate. Earlier vectors take
            // it from the first unestimated operator 1, 9 or 7 predicate.
            if(i == vector.length-2) {

              last = true;
            }
            else if(i == vector.length-1) {

              if(fop.getExpression().getOperator() == 1) {

                cidx0 = fop.getColumnAt(0);
                cidx1 = fop.getColumnAt(1);

                prevCount = Math.max(
                  relation.getDistinctCount(cidx0,
                                          indexedMarker, limit),
                  relation.getDistinctCount(cidx1,
                                          indexedMarker, limit));
              }
            }
            else if(i < vector.length-2) {

              BooleanExpression pop = fop.getExpression();

              int opType = pop.getOperator();

              if(((!indexed) &&
                  (fop.getCost() == -1.0) &&
                  ((opType == 1) ||
                   (opType == 9) ||
                   (opType == 7))) ) {

                prevCount = relation.getDistinctCount(i,
                                        indexedMarker, limit);

                indexed = true;
              }
            }

            fop.setIndexed(
                 indexedMarker.booleanValue());

            tmp = computeSelectivity(fop,
                      prevCount, v, p, last,
                          prevcostFactor);

            costFactor *= tmp;
          }
        }

        if(mode == 1) {

          prevcostFactor = getCostFactor();
        }
      }
    }
  }

 /**
  * Determine the selectivity of the given predicate and store it in
  * the predicate.
  *
  * @param fop predicate to evaluate
  * @param prevCount distinct value count of the filtered column, -1 if unknown
  * @param vector predicates evaluated together with this one
  * @param pos position of the predicate in the vector
  * @param last marks predicates of the next to last predicate vector
  * @param origcostFactor filter factor of the single scan predicates
  * @return double selectivity of the predicate
  */
  private double computeSelectivity(OptmzrPredicate fop,
            int prevCount, collxnVector vector, int pos,
            boolean last, double origcostFactor) throws dbexcpException {

    // A stored non-negative cost is reused, so each predicate is estimated only once.
    if(fop.getCost() >= 0.0)
      return fop.getCost();

    // A distinct count of zero means no value can match.
    if(prevCount == 0) {

      fop.setCost(0.0);

      return 0.0;
    }

    double cost = 0.01;

    BooleanExpression op = fop.getExpression();

    int opCode = op.getOperator();

    if((opCode == 1 ||
        opCode == 9 ||
        opCode == 7) &&
            fop.getScanCount() == 1 && !last &&
                    prevCount != -1) {

      if(opCode == 7) {

        // Example: 10 distinct values gives 0.3. Fewer than 3 distinct values clamps the result to
        // 1.0.
        cost = Math.min(1.0, 3 / (double)prevCount);
      } else {

        cost = 1 / (double)prevCount;
      }

      fop.setCost(cost);

    } else if(opCode == 1 &&
        fop.getScanCount() == 2 && !last) {

      int index = 0;

      OptmzrPredicate bestFop = null;

      OptmzrRelation bestRelation = null;
      OptmzrRelation rel;

      int tnum;
      int tidx;

      int cnum;
      int cidx;
      int cnt;
      int bestCnt = -1;

      // Among the equality join predicates from pos on, the one with the fewest estimated distinct
      // values on the other table is kept. All the others get cost 1.0, so they do not filter
      // twice.
      for(int i=pos; i<vector.size(); i++) {

        OptmzrPredicate fopt =
            (OptmzrPredicate)vector.elementAt(i);

        if(fopt.getExpression().getOperator() != 1)
          continue;

        tnum = fopt.getTableAt(0);
        cnum = fopt.getTableAt(1);

        int ridx = relation.getTableIndex();

        if(!(tnum == ridx)) {

          tidx = tnum;
          cidx = fopt.getColumnAt(0);

        } else {

          tidx = cnum;
          cidx = fopt.getColumnAt(1);
        }

        TableRef ref = (TableRef)context.getStatement().getTableRefs()
                                .elementAt(tidx);

        rel = context.getRelation(ref);

        BooleanValue indexed = new BooleanValue();

        indexed.setValue(false);

        cnt = rel.getDistinctCount(cidx,
                                        indexed, ridx);

        if(cnt != -1) {

          double fact = computeCostFactor(
                          rel.getColumnPredicates(cidx));

          double fact2 = fact;

          cnt = (int)Math.ceil(cnt*fact2);

          // When fewer rows come in than there are distinct values, the count is scaled down by
          // the fraction of the table's rows that come in.
          if(getSelectivity() < cnt) {

            double filt = rel.getRowCount();

            if(filt > 0) {

              cnt = (int)Math.ceil(
                    (getSelectivity()/filt)*cnt);
            }
          }
        }

        fopt.setIndexed(true);

        // A later predicate stays a loser when either count is unknown or it is not strictly
        // smaller. An unknown count never replaces an earlier winner.
        if((bestFop != null) && ((cnt == -1) ||
                                 (bestCnt == -1) ||
                                 (cnt >= bestCnt))) {

          fopt.setCost(1.0);

        } else {

          if(bestFop != null) {

            bestFop.setCost(1.0);
          }

          bestCnt = cnt;
          bestFop  = fopt;
          bestRelation = rel;
          index = cidx;
        }
      }

      // With both counts unknown, this falls back to the default 0.01.
      if(bestCnt == -1 && prevCount == -1) {

        cost = 0.01;

        bestFop.setCost(cost);

        return cost;

      } else if((bestCnt == -1) && (prevCount != -1)) {

        // Only this side's count is known, so it is scaled to the other table by the row ratio,
        // then filtered by that column's predicates.
        int ccount = scaleByRatio(prevCount,
                       relation.getTableRef().getRowCount(),
                    bestRelation.getRowCount());

        double fact = computeCostFactor

                    (bestRelation.getColumnPredicates(index));

        double fact2 = fact;

        bestCnt = (int)Math.ceil(ccount*fact2);

      } else if((bestCnt != -1) && (prevCount == -1)) {

        bestCnt = scaleByRatio(bestCnt,
                              bestRelation.getRowCount(),
                              relation.getTableRef().getRowCount());
      }

      if(bestCnt == 0 || prevCount == 0) {

        return 0.0;
      }

      int pcount = (int)Math.ceil(prevCount *
                 computeCostFactor(vector));

      int tcount = relation.getTableRef().getRowCount();

      int origLimit = (int)Math.ceil(tcount *
                 origcostFactor);

      // The count is capped by the rows left after the single-scan filters. Example: 1000 rows
      // with factor 0.1 leave a limit of 100, so a pcount of 500 becomes ceil(0.1*500) = 50.
      if(origLimit < pcount && tcount > 0) {

        pcount = (int)Math.ceil(
                   (((double)origLimit)/tcount)*pcount);
      }

      int bcount = Math.max(bestCnt, pcount);

      // The join selectivity is 1 over the larger of the two distinct counts.
      cost = 1/(double)bcount;

      bestFop.setCost(cost);

      // Returns the cost stored on fop. This may be 1.0 when another predicate in the vector won.
      cost = fop.getCost();

    } else {

      BooleanExpression leftNode;
      BooleanExpression rightNode;

      OptmzrPredicate leftPredicate;
      OptmzrPredicate rightPredicate;

      switch(opCode) {

        case 1:
          cost = 0.01;
          fop.setCost(cost);
          break;

        case 2:
        case 3:
        case 4:
        case 5:
          // Check for an index for the evaluation of the filter
          cost = estimateOperatorSelectivity(fop);
          fop.setCost(cost);
          break;

        case 6:
        case 8:
        case 10:
        case 12:
          cost = 0.5;
          fop.setCost(cost);
          break;

        case 7:
          cost = 0.03;
          fop.setCost(cost);
          break;

        case 9:
          cost = 0.01;
          fop.setCost(cost);
          break;

        case 11:
          cost = 0.05;
          fop.setCost(cost);
          break;

        case 13:
          cost = 0.05;
          fop.setCost(cost);
          break;

        case 14:
        case 15:
          // The children are estimated as standalone predicates with a neutral incoming factor of
          // 1.0.
          leftNode = (BooleanExpression)op.getOperand(0);
          leftPredicate = new OptmzrPredicate(leftNode);

          rightNode = (BooleanExpression)op.getOperand(1);
          rightPredicate = new OptmzrPredicate(rightNode);

          //Calculate selectivity of left child
          collxnVector tempvec = new collxnVector(1);
          tempvec.addElement(leftPredicate);

          double leftSelectivity = computeSelectivity(leftPredicate,
            prevCount, tempvec, 0, last, 1.0);

          //Calculate selectivity of right child
          tempvec.setElementAt(rightPredicate, 0);

          double rightSelectivity = computeSelectivity(rightPredicate,
            prevCount, tempvec, 0, last, 1.0);

          // Operator 14 adds the child selectivities and operator 15 multiplies them. The sum is
          // capped at 1.0 below.
          if(opCode == 14)
            cost = leftSelectivity + rightSelectivity;
          else
            cost = leftSelectivity * rightSelectivity;

          cost = Math.min(1.0, cost);
          fop.setCost(cost);
          break;

        default:
          cost = 0.01;
          fop.setCost(cost);
          break;
      }
    }

    return cost;
  }

 /**
  * Try to analyze the operator selectivity of a comparison between
  * a column and a literal value.
  *
  * @param fop predicate to consider.
  * @return double selectivity of the predicate
  */
  private double estimateOperatorSelectivity(OptmzrPredicate fop)
                                                       throws dbexcpException {

    DataValue v = null;
    double cost = .20;
    BooleanExpression node = fop.getExpression();
    ColumnExpression ce = null;
    Expression re = null;

    // Only single-scan comparisons of a column with a literal are analysed. Everything else keeps
    // the 0.20 default.
    if(fop.getScanCount() != 1)
      return cost;

    Operand o1 = node.getOperand(0);
    Operand o2 = node.getOperand(1);

    boolean swapped = false;

    if(o1 instanceof ColumnExpression) {

      ce = (ColumnExpression)o1;

      if(o2 instanceof LiteralExpression) {

        re = (LiteralExpression)o2;
      }

    } else if(o2 instanceof ColumnExpression) {

      ce = (ColumnExpression)o2;

      if(o1 instanceof LiteralExpression) {

        re = (LiteralExpression)o1;

        swapped = true;
      }
    }

    if(ce == null || re == null)
      return cost;

    ColumnDefinition cdef = ce.getColumnRef().getColumnDefinition();
    TableDefinition tdef = ce.getColumnRef().getTable().getPrimaryIndex();

    v = re.getValue();

    if(v.isNull()) {

      // A comparison with a null value matches no rows.
      return 0.0;
    }

    int ctype = cdef.getType2();
    int vtype = 0;

    if(ctype==2 || ctype==3 || ctype==4 || ctype==5 ||
       ctype==6 || ctype==7 || ctype==8 || ctype==9) {

      vtype = 1;

    } else if((ctype==1 || ctype==12) &&
       tdef.getLocale() == null) {

      vtype = 2;

    } else if(ctype==91 || ctype==92 || ctype==93 ||
       ctype==94 || ctype==95) {

      vtype = 3;

    } else if(ctype==16) {

      vtype = 4;
    }

    if(vtype == 4) {

      return 0.5;
    }

    if(vtype == 0) {

      // Bail for unoptimized types
      return cost;
    }

    // Columns with a sequence number of 0 or less keep the default.
    if(cdef.getSequenceNumber() <= 0) {

      return cost;
    }

    String format = cdef.getFormat();
    String collation = cdef.getCollation();

    if(collation.equals("")) {

      return 0.0;
    }

    int opType = node.getOperator();

    // With the literal on the left, operators 2 and 4 swap, and so do 3 and 5, so that the column
    // always reads as the left operand.
    if(swapped) {

      // Mirror the comparison when the literal is on the left side
      if(opType == 2)
        opType = 4;

      else if(opType == 3)
        opType = 5;

      else if(opType == 4)
        opType = 2;

      else if(opType == 5)
        opType = 3;
    }

    SelectivityEstimator comp = new SelectivityEstimator();

    cost = comp.estimate(ctype, vtype, opType, v, format,
                            collation);

    return cost;
  }
}
