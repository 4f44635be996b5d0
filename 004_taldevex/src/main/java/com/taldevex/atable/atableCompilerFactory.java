/*
 * Hands the compiler a new atableParser and atableDefiner on each call, building on
 * compileDefaultFactory.
 */
package com.taldevex.atable;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.compile.compileIFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

public class atableCompilerFactory extends compileDefaultFactory implements compileIFactory{


    public atableCompilerFactory(){

    } 

    public defInterface getDefiner(){

        return new atableDefiner();
    }

    public parseInterface getParser(){

        return new atableParser();
    }
}
