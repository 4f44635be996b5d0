/*
 * Compiler entry for CREATE TRIGGER: the inherited DefaultCompiler flow gets a fresh TriggerParser
 * to build the command and a TriggerExecutor to prepare it.
 */
package com.taldevex.ctrigger;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

public class TriggerDefinition extends DefaultCompiler {

    //---------------------
    // Methods
    //---------------------
    
    public Preparable createPreparable(){
        return new TriggerExecutor();
    }
    
    public parseInterface getParser() {
        return new TriggerParser();
    }

}
