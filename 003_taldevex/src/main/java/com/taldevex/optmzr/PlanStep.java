/*
 * Contract for a schedulable plan step: dependency counting for readiness, storing and removing
 * costs, building its row set, and links to its primary and alternate plan nodes.
 */
package com.taldevex.optmzr;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.set.RowSet;

/**
 * 
 * Interface for plan step
 * 
 */
public interface PlanStep extends PlanItem
{
	void addDependency(int delta);

	boolean isReady();

	void storeCost() throws dbexcpException;

	void removeCost() throws dbexcpException;

	void finishLevel() throws dbexcpException;

	RowSet createRowSet() throws dbexcpException;

	boolean isRangeOnly();

	boolean isOrdered();

	double getStoredCost();

	double getPlanCost();

	void setCost(double cost);

	double getRowEstimate() throws dbexcpException;

	JoinLevel getOwner();

	PlanNode getPlanNode();

	PlanNode getAltPlanNode();

	void setPlanNode(PlanNode planNode);

	void setAltPlanNode(PlanNode planNode);
}
