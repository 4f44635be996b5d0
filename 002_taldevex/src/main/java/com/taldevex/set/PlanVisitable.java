package com.taldevex.set;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.optimizer.PlanTableWriter;

/**
 * QueryNode throws from applyOptions when it has no wildcard to add to the report.
 */
public interface PlanVisitable {

            /**
         * Interface: PlanVisitable
         * Purpose:   Plan nodes that add their annotation object to a plan
         *            table report.
         **/

            public void applyOptions(PlanTableWriter report)
                throws dbexcpException;
}
