package com.taldevex.sprel;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;

/**
 *
 * sprelTopAction -  start an internal transaction for space reclaim manager.
 *
 */
class sprelTopAction {

    private transxnBase m_Mytransxn = null;

    /**
     *
     * sprelTopAction - start a new transaction if there's no active 
     *  transaction. 
     *
     */
    sprelTopAction() throws dbexcpException {

	// When a transaction is already active, top actions run inside it and releaseResources commits
	// nothing.
	if (transxnManager.getTxnManager().getCurrentTransaction() == null)
	    m_Mytransxn = transxnManager.getTxnManager().startTransaction();
    }

    /**
     *
     * setTopAction - start a top action in the transaction manager.
     *
     */
    void setTopAction() {

        transxnManager.getTxnManager().setTopAction();
    }

    /**
     *
     * endTopAction - end the top action in the transaction manager.
     *
     */
    void endTopAction() throws dbexcpException {

        transxnManager.getTxnManager().endTopAction();
    }

    /**
     *
     * releaseResources - commit the transaction if it was started here.
     *
     */
    void releaseResources() throws dbexcpException {
	if (m_Mytransxn != null) {
	    // Commits only a transaction this object started; setting the field to null makes a
	    // repeated call do nothing.
	    new transxnCommit().execute();
	    m_Mytransxn = null;
	}
    }
}
