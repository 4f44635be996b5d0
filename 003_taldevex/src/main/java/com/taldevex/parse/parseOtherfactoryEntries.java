/*
 * Binds command compiler factories to statement token types in a static initializer, so the
 * bindings happen once, when the class is loaded. Each group is skipped when excludeList reports
 * its factory class as excluded.
 */
package com.taldevex.parse;

import com.taldevex.backup.backupCompilerFactory;
import com.taldevex.exclude.excludeList;
import com.taldevex.restore.restoreCompilerFactory;
import com.taldevex.setassign.setassignCompilerFactory;
import com.taldevex.setcmd.setcmdCompilerFactory;

/**
 * Registers optional compiler factories unless they are excluded.
 *
 */

class parseOtherfactoryEntries {
    static {
        // SET (176) followed by any of seven second token types gets its own new
        // setcmdCompilerFactory instance.
        if (!excludeList.getExcludeList().isClassExcluded("setcmdCompilerFactory")) {
            parseSQLType.register(176, 252, new setcmdCompilerFactory());
            parseSQLType.register(176, 261, new setcmdCompilerFactory());
            parseSQLType.register(176, 143, new setcmdCompilerFactory());
            parseSQLType.register(176, 253, new setcmdCompilerFactory());
            parseSQLType.register(176, 290, new setcmdCompilerFactory());
            parseSQLType.register(176, 39, new setcmdCompilerFactory());
            parseSQLType.register(176, 313, new setcmdCompilerFactory());
        }
        if (!excludeList.getExcludeList().isClassExcluded("setassignCompilerFactory")) {
            parseSQLType.register(176, new setassignCompilerFactory());

        }		
        // Only backupCompilerFactory is checked here, yet the same test also governs the RESTORE
        // (307) binding.
        if (!excludeList.getExcludeList().isClassExcluded("backupCompilerFactory")) {
            parseSQLType.register(291, new backupCompilerFactory());
            parseSQLType.register(307, new restoreCompilerFactory());

        }
    }
}
