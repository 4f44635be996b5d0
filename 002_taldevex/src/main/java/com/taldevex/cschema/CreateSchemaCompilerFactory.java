/*
 * Supplies the compiler framework with a CreateSchemaParser, which turns CREATE SCHEMA tokens into
 * a CreateSchemaCommand.
 */
package com.taldevex.cschema;

import com.taldevex.compile.BaseCompilerFactory;
import com.taldevex.parse.parseInterface;

public class CreateSchemaCompilerFactory extends BaseCompilerFactory {

   /** Return parser. */
   public parseInterface getParser() {
      return new CreateSchemaParser();
   }

}
