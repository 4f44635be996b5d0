/*
 * Supplies a new dschemaParser on each request; any definer comes unchanged from
 * compileDefaultFactory.
 */
package com.taldevex.dschema;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.parse.parseInterface;

public class dschemaCompilerFactory extends compileDefaultFactory
{
    public dschemaCompilerFactory()
    {
    }
    public parseInterface getParser()
    {
        return new dschemaParser();
    }
}
