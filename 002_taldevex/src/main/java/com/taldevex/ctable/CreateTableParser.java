/*
 * Parses CREATE TABLE into a CreateTableCommand that holds a TableDefinition. It reads an optional
 * leading form that sets def type 5 with its temporary options, then the table name, then a
 * parenthesized list of column definitions and table constraints. After the list come an optional
 * locale pair and optional index and LOB size clauses. System-named constraints are renamed after
 * their column positions as they are read. The fields hasPrimaryKey and cachedPageSize carry
 * results from the list and the size clauses into applyIndexOrganization, which decides the table
 * type last.
 */
package com.taldevex.ctable;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.ConstraintDefinition;
import com.taldevex.def.TableDefinition;
import com.taldevex.def.TableReference;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.session.sessionManager;

public class CreateTableParser extends parseDDL {

   /**
    * Upper limit, in kilobytes after the division by 1024, for the index size clause; a larger
    * value throws 10032.
    */
   private final int maxPartitionCount = 32;

   private boolean hasPrimaryKey = false;
   
   /*
    Page size used when deciding on index organization;
    zero until set by a tablespace clause or read from the database properties.
   */
   private int cachedPageSize = 0; 


   public void parseCommand() throws dbexcpException {

      CreateTableCommand cmd = new CreateTableCommand();
      setCommand(cmd);

      TableDefinition tableDef = new TableDefinition();

      // use the raw compile context to look ahead at the next token
      CompileState cstate = getCompileContext();
      // Steps the compile context back one token and reads it again to get its type. Type 88
      // selects def type 5 and then requires tokens 188 and 187.
      cstate.rewind(1);
      int ttype = cstate.nextToken().getType();

      if (ttype == 88) {
         tableDef.setDefType(5);
         expectToken(188);
         expectToken(187);
      }
      TableReference tableRef = new TableReference();
      parseDDLSchemaObjectName(tableRef);
      tableDef.setName(tableRef);
      tableDef.setType((short) 1);
      cmd.setSchema(tableDef);

      expectToken(514);

      // When token 114 follows the opening token, only the closing token 526 is required. No
      // columns or constraints are read and the locale and size clauses are not parsed, but
      // applyIndexOrganization still runs.
      if (acceptToken(114)) {
         expectToken(526);
      } else {
         int ordinal = 0;

         // Each pass reads at most one column and then any table constraints. ordinal counts the
         // elements separated by token 505 and is passed to parseTableConstraint.
         while (true) {

            if (!isNextTableConstraint()) {
               tableDef.addColumn(parseColumnDefinition(ordinal));
            }

            acceptToken(127);
            while (isNextTableConstraint()) {
               ConstraintDefinition cdef = parseTableConstraint(tableDef, ordinal);

               if (cdef.getConstraintType() == 2) {
                  hasPrimaryKey = true;
               }

               // System named constraints are renamed after the
               // positions of the columns they cover.
               String fldOrdinalName = null;  // init
               // Joins the positions of the constraint's columns with underscores, so columns at
               // positions 0 and 3 give "0_3". A column name that is not found ends the walk and
               // keeps the positions gathered so far.
               collxnIEnumerator enum_Members = cdef.getColumnNames();

               while (enum_Members.hasMoreElements()) {  // iterate over collxnVec
                  String colName = (String) enum_Members.nextElement();
                  ColumnDefinition colDef = tableDef.findColumn(colName);
                  if (colDef == null) {
                     // stop at an unknown column
                     break; 
                  } else {
                     int thisColOrdinal = colDef.getPosition();
                     if (fldOrdinalName == null) {
                        fldOrdinalName = new Integer(thisColOrdinal).toString();
                     } else {
                        fldOrdinalName = fldOrdinalName 
                           + "_" 
                           + thisColOrdinal;
                     }
                  }
               }

               String colOrdinal =  new Integer(ordinal).toString();

               // name of new ordinal position
               if (fldOrdinalName != null) {
                  // A name is rewritten only when the positions differ from the list ordinal and
                  // the name contains the marker. Example: ordinal 2, positions "0_3", name
                  // "T_2_SYSTEMNAMEDCONSTRAINT_X". The marker is at index 1, the tail starts at 1
                  // + 2 + 1 = 4, and the result is "T_0_3_SYSTEMNAMEDCONSTRAINT_X".
                  if (!fldOrdinalName.equals(colOrdinal)) {
                     String oldCName = cdef.getConstraintName().getStringValue();

                     String srchStr = "_" 
                        + colOrdinal
                        + "_SYSTEMNAMEDCONSTRAINT_";
                     int idx = oldCName.indexOf(srchStr);
                     if (idx != -1) {
                        String constrName = oldCName.substring(0, idx)
                           + "_" + fldOrdinalName
                           + "_" 
                           + oldCName.substring(idx + 2 +
                              colOrdinal.length(), oldCName.length());
                        cdef.getConstraintName().setStringValue(constrName);
                     }
                  }
               }

               tableDef.addConstraint(cdef);
            }
            if (acceptToken(526)) {
               break;
            }
            expectToken(505);
            ordinal += 1;
         }

         if (tableDef.getDefType() == 5)
            parseTemporaryTableOption(cmd);

         parseLocaleClause(cmd);

         boolean indexSeen = false, lobSeen = false;
         boolean indexSpaceSet = false, lobSpaceSet = false;
         int tableSpaceSize = 0;
         // handle the optional size clauses
         while ((indexSeen = acceptToken(187)) || (lobSeen = acceptToken(260))) {
            expectToken(259);

            int sizeInBytes = parseIntegerValue();
            // Integer division gives kilobytes: 16384 gives 16 and 1500 gives 1. 40960 gives 40,
            // which exceeds maxPartitionCount and throws only for an index clause.
            tableSpaceSize = sizeInBytes / 1024;

            if (indexSeen) {
               if (indexSpaceSet) {
                  throw new dbexcpException(10030, "Table");
               } 

               // Check to see that it does not exceed maximum value
               if (tableSpaceSize > maxPartitionCount) {
                  throw new dbexcpException(10032, (new Integer(tableSpaceSize)).toString());
               }

               // The kilobyte value goes to setMinPage. The undivided byte count is kept in
               // cachedPageSize for the row-fit test.
               cmd.setMinPage(tableSpaceSize); 
               indexSpaceSet = true;
               // Grab page size value for future use
               cachedPageSize = sizeInBytes;
            } else if (lobSeen) {
               if (lobSpaceSet) {
                  throw new dbexcpException(10030, "LOB");
               } 
               cmd.setMaxPage(tableSpaceSize); 
               lobSpaceSet = true;
            }
         }
      }

      applyIndexOrganization(tableDef);
   }    

   // parse the optional country and language pair
   void parseLocaleClause(CreateTableCommand cmd) throws dbexcpException {
      
      if (acceptToken(274)) {
         cmd.setCountry(parseStringValue());
         expectToken(247);
         cmd.setLanguage(parseStringValue());
      }
  
   }
    

   /**
    * look ahead to see if the next construct is a table level
    * constraint
    */
   protected boolean isNextTableConstraint()
   throws dbexcpException {
      boolean constraint;
      // The save point is restored before returning, so this look-ahead consumes no tokens. A
      // constraint starts either with one of the listed tokens, or with an identifier, token 520,
      // another identifier and then one of a similar token set.
      parseSavePoint savePoint = markSavePoint();
      if (acceptToken(39) ||
            acceptToken(126) ||
            acceptToken(204) ||
            acceptToken(147) ||
            acceptToken(83) ||
            acceptToken(156) ||
            acceptToken(31)) {
         constraint = true;
      } else {
         skipIdentifier();
         if (acceptToken(520)) {
            skipIdentifier();
            if (acceptToken(204) ||
                  acceptToken(147) ||
                  acceptToken(83) ||
                  acceptToken(31) ||
                  acceptToken(156) ||
                  acceptToken(126)) {
               constraint = true;
            } else {
               constraint = false;
            }
         } else {
            constraint = false;
         }
      }
      restoreSavePoint(savePoint);
      return constraint;
   }

   private void parseTemporaryTableOption(CreateTableCommand cmd)
   throws dbexcpException {
      // After tokens 134 and 35, the tokens 146 168 give key type 2 and 59 168 give key type 1.
      // Key type 1 is also used when the option is absent.
      if (acceptToken(134)) {
         expectToken(35);
         if (acceptToken(146)) {
            expectToken(168);
            cmd.getSchema().setKeyType((short) 2);
         } else {
            expectToken(59);
            expectToken(168);
            cmd.getSchema().setKeyType((short) 1);
         }
      } else {
         cmd.getSchema().setKeyType((short) 1); // default
      }
   }

   private void applyIndexOrganization(TableDefinition tableDef) throws dbexcpException {
      // An explicit clause decides first: token 297 then 97 sets type 2, while 297 followed by the
      // required 298 keeps type 1. Without the clause, the "table.organization" property decides.
      if (acceptToken(297)) {
         if (acceptToken(97)) {
            tableDef.setType((short) 2);
         } else {
            expectToken(298);
         }
      } else {
         // Check the database property
         String organization = 
            sessionManager.getCurrentSession().getDatabase().getDbProps().
            getStrValue("table.organization");
         
         // Only set if "hasPrimaryKey" is true
         if (organization.equalsIgnoreCase("INDEX") &&
               hasPrimaryKey) {
            // Check to see that row fits in index page
            if (cachedPageSize == 0) { 
               // Zero if no size was given, so read the database value
               cachedPageSize = sessionManager.getCurrentDatabase().getDbProps()
                     .getIntValue("database.pagesize");
            }

            // The row length plus 4 must fit within the page size less 50. With a 4096-byte page
            // the limit is 4046, so a row length of 4000 (4004) qualifies and 4050 (4054) does
            // not. The long literal makes the sum long-valued.
            if (tableDef.getRowLength() + 4L <= cachedPageSize - 50) {
               tableDef.setType((short) 2);
            } 
         } 
      }
   }
}
