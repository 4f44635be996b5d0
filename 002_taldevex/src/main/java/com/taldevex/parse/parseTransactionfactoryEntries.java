/*
 * Registers the transaction-group compiler factories into parseSQLType when this class is
 * initialized by loadFactoryEntries. Each factory is skipped when its name is on the exclude list.
 * One-argument calls key on a single token type and two-argument calls on a pair.
 */
package com.taldevex.parse;

import com.taldevex.exclude.excludeList;

public class parseTransactionfactoryEntries {

	static {

		if (!excludeList.getExcludeList().isClassExcluded("commitCompilerFactory")) {

			parseSQLType.registerFactory(35, new com.taldevex.commit.DdlCompilerFactory());
		}

		if (!excludeList.getExcludeList().isClassExcluded("rsaveptCompilerFactory")) {
			// Found only after getCompilerFactory finds no single factory for type 159 and reads
			// type 169 next, key 159169.
			parseSQLType.registerFactory(159, 169, new com.taldevex.rsavept.RollbackToSavepointFactory());
		}

		if (!excludeList.getExcludeList().isClassExcluded("rollbackCompilerFactory")) {
			parseSQLType.registerFactory(164, new com.taldevex.rollback.RollbackFactory());
		}

		if (!excludeList.getExcludeList().isClassExcluded("saveptCompilerFactory")) {
			parseSQLType.registerFactory(169, new com.taldevex.savept.SavepointFactory());
		}

		if (!excludeList.getExcludeList().isClassExcluded("shutdownCompilerFactory")) {
			parseSQLType.registerFactory(282, new com.taldevex.shutdown.ShutdownCommandFactory());
		}

		if (!excludeList.getExcludeList().isClassExcluded("strxnCompilerFactory")) {
			// Likewise reached through the pair 183 then 196, key 183196.
			parseSQLType.registerFactory(183, 196, new com.taldevex.starttxn.StartTxnFactory());
		}
	}
}
