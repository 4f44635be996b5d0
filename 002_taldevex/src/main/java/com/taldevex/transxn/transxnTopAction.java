package com.taldevex.transxn;

import com.taldevex.wal.walLSN;

// entry of the stack of top actions of a transaction
class transxnTopAction
{
    /* stores the transaction position
       of the wrapper log record which signifies the begin of
       a top action. the redo info for top action is relative
       to this transaction  position.
        this is used to compute the lsn of the redo infor for the top action
        when it is logged
       */
        private walLSN topActionLSN;

        // previous top action ; the top actions form the stack
        // we maintain only the reference to the top

        private transxnTopAction previous;

        /**
         * Push by passing the current top as previous, and pop with getPrevTopAction. A null previous
         * marks the bottom of the stack.
         */
        public transxnTopAction(walLSN topActionLSN,
                                transxnTopAction previous)
            {
            this.topActionLSN = topActionLSN;
            this.previous = previous;
            }
            walLSN getTopActionLSN()
            {
            return topActionLSN;
            }
            transxnTopAction getPrevTopAction()
            {
            return previous;
            }
            void setTopActionLSN(walLSN topActionLSN)
            {
            this.topActionLSN = topActionLSN;
            }
            void setPrevious(transxnTopAction previous)
            {
            this.previous = previous;
            }
            }
