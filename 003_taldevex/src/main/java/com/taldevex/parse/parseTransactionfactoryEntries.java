/*
 * Registers transaction-control compilers with parseSQLType in a static initializer, which runs
 * when parseSQLType loads this class by name. Each registration is skipped when the exclusion list
 * names its factory.
 */
package com.taldevex.parse;

import com.taldevex.commit.CommitCompiler;
import com.taldevex.exclude.excludeList;
import com.taldevex.rollback.RollbackCompiler;
import com.taldevex.rsavept.ReleaseSavepointCompiler;
import com.taldevex.savept.SavepointCompiler;
import com.taldevex.shutdown.ShutdownDefinition;
import com.taldevex.strxn.TransactionCompiler;

/**
 * This class registers the Transaction command compilers with
 * parseSQLType.
 *
 */
class parseTransactionfactoryEntries {
	static {

		if (!(excludeList.getExcludeList().isClassExcluded(
			"commitCompilerFactory"))) {
			parseSQLType.register(35, new CommitCompiler());

		}
		if (!(excludeList.getExcludeList().isClassExcluded(
			"rsaveptCompilerFactory"))) {

			// Registered on the token pair 159 then 169 and stored under key 159*1000+169 =
			// 159169, so it is found when 169 follows 159, while a lone 169 maps to
			// SavepointCompiler below.
			parseSQLType.register(159,
								  169,
								  new ReleaseSavepointCompiler());

		}
		if (!(excludeList.getExcludeList().isClassExcluded(
			"rollbackCompilerFactory"))) {

			parseSQLType.register(164,
								  new RollbackCompiler());

		}
		if (!(excludeList.getExcludeList().isClassExcluded(
			"saveptCompilerFactory"))) {

			parseSQLType.register(169,
								  new SavepointCompiler());

		}
		if (!(excludeList.getExcludeList().isClassExcluded(
			"shutdownCompilerFactory"))) {

			parseSQLType.register(282,
								  new
								  ShutdownDefinition());

		}
		if (!(excludeList.getExcludeList().isClassExcluded(
			"strxnCompilerFactory"))) {

			parseSQLType.register(183,
								  196,
								  new TransactionCompiler());

		}

	}
}
