package com.taldevex.api;

import com.taldevex.jdbc.jdbcConstants;

/**
 * State machine of an XA transaction branch. apiConnection asks it for the state a branch moves
 * to when a request is applied in its current state; -1 means the request is not allowed there.
 *
 * Requests: 1 join, 2 resume, 3 end (success), 4 end (fail), 5 suspend, 6 prepare,
 * 7 one-phase commit, 8 two-phase commit, 9 rollback.
 * States: 2 active, 3 prepared, 4 ended, 5 suspended, 6 ended rollback-only,
 * 0 finished (committed or rolled back).
 */
public class apiXAStateManager
{
    private static final int FINISHED = 0;
    private static final int ACTIVE = 2;
    private static final int PREPARED = 3;
    private static final int ENDED = 4;
    private static final int SUSPENDED = 5;
    private static final int ROLLBACK_ONLY = 6;

    public static int getNextState(int request, int currentState)
    {
        switch (request)
        {
            case jdbcConstants.XA_RESOURCE_START_TMJOIN:
                // join: an associated or ended branch takes on this session
                if ((currentState == ACTIVE) || (currentState == ENDED))
                {
                    return ACTIVE;
                }
                break;

            case jdbcConstants.XA_RESOURCE_START_TMRESUME:
                // resume of a suspended branch
                if (currentState == SUSPENDED)
                {
                    return ACTIVE;
                }
                break;

            case jdbcConstants.XA_RESOURCE_END_TMSUCCESS:
                if ((currentState == ACTIVE) || (currentState == SUSPENDED))
                {
                    return ENDED;
                }
                break;

            case jdbcConstants.XA_RESOURCE_END_TMFAIL:
                if ((currentState == ACTIVE) || (currentState == SUSPENDED))
                {
                    return ROLLBACK_ONLY;
                }
                break;

            case jdbcConstants.XA_RESOURCE_END_TMSUSPEND:
                if (currentState == ACTIVE)
                {
                    return SUSPENDED;
                }
                break;

            case jdbcConstants.XA_RESOURCE_PREPARE:
                if (currentState == ENDED)
                {
                    return PREPARED;
                }
                break;

            case jdbcConstants.XA_RESOURCE_COMMIT_ONEPHASE:
                // one-phase commit of an ended branch
                if (currentState == ENDED)
                {
                    return FINISHED;
                }
                break;

            case jdbcConstants.XA_RESOURCE_COMMIT_TWOPHASE:
                // two-phase commit of a prepared branch
                if (currentState == PREPARED)
                {
                    return FINISHED;
                }
                break;

            case jdbcConstants.XA_RESOURCE_ROLLBACK:
                if ((currentState == ENDED) || (currentState == ROLLBACK_ONLY)
                    || (currentState == PREPARED))
                {
                    return FINISHED;
                }
                break;

            default:
                break;
        }

        return -1;
    }
}
