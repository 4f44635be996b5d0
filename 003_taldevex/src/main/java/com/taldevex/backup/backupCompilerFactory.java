package com.taldevex.backup;

import com.taldevex.compile.Compiler;
import com.taldevex.compile.DefaultCompiler;
import com.taldevex.parse.parseInterface;

/**
 * Supplies backupParser for backup statements; everything else comes from DefaultCompiler.
 */
public class backupCompilerFactory extends DefaultCompiler implements Compiler {

public parseInterface getParser() {
	return new backupParser();
}

}
