package com.taldevex.dbga;

import com.taldevex.assert_.assertObj;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpConstants;

/**
 * Holds the process-wide boot pass state as static fields.
 */
public class dbgaMain implements dbexcpConstants
{

    /* Are we booting in the first pass or not. */
    private static int m_bootPass = 0;

    // This module holds global definitions of the assert object.
    private static assertObj m_AssertObj = null;
    private static int m_AssertLevel = -1;

    // A new database boots in the first pass.
    static
    {
        // Runs once when the class is first loaded, so the cache manager must already exist then.
        if (cacheManager.getCacheManager().isNewDatabase())
        {
            // Only a new database starts in pass 1; otherwise the pass stays 0.
            setBootPass(1);
        }
    }

    /**
     * Accessor methods for database boot pass;
     */
    public static final int getBootPass()
    {
        return m_bootPass;
    }
    public static final void setBootPass(int pass)
    {
        m_bootPass = pass;
    }
    public static final void clrBootPass()
    {
        // Same effect as setBootPass(0).
        m_bootPass = 0;
    }


}
