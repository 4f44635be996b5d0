package com.taldevex.backup;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.compile.compileIFactory;
import com.taldevex.parse.parseInterface;

public class backupCompilerFactory extends compileDefaultFactory implements compileIFactory {

public parseInterface getParser() {
	return new backupParser();
}

}
