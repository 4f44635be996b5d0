/*
 * Checks a parsed CreateTableCommand and binds its foreign keys to parent tables. resolveColumns
 * runs the structural checks in a fixed order: every column has a value type, identity columns are
 * limited, constraint columns exist and are not repeated, and there is at most one primary key,
 * whose columns become not null. It then binds each referential constraint to its parent table and
 * an index, and checks that check-constraint function arguments name real columns. checkSecurity
 * requires create access on the new table and REFERENCES privilege at schema, table or column
 * level on each parent. Every failure throws dbexcpException with a message number and its
 * arguments.
 */
package com.taldevex.ctable;

import com.taldevex.atable.AlterTableCommand;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.CheckConstraintDefinition;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.ConstraintDefinition;
import com.taldevex.def.ExprKindOne;
import com.taldevex.def.ExprKindTwo;
import com.taldevex.def.IdentifierChecker;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.def.StatementCompiler;
import com.taldevex.def.TableDefinition;
import com.taldevex.def.TableReference;
import com.taldevex.def.TableReference3;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.FunctionCall;
import com.taldevex.ref.TableRef;
import com.taldevex.session.Session;
import com.taldevex.sql.sqlFamilyType;
import com.taldevex.syscat.ConstraintDescriptor2;
import com.taldevex.syscat.SystemCatalog;

public class CreateTableValidator extends StatementCompiler {

   /**
    * Overriding method compile.
    * @param cstate compile state
    */
   public void compile(CompileState cstate) throws dbexcpException {
      super.compile(cstate);
   }

   /**
    * Overriding method checkSecurity.
    * @param state compile state
    */
   protected void checkSecurity(CompileState state) throws dbexcpException {

      Session session = getSessionManager().getCurrentSession();

      // The two session values held in userId and ivId identify the caller in every catalog
      // privilege call below.
      int userId = session.getResultLimit();
      int ivId = session.getQueryTimeout();

      TableDefinition table = ((CreateTableCommand) state.getCommand()).getSchema();
      TableReference target = table.getName();
      // Called for the table being created before any foreign key is looked at.
      SystemCatalog.checkCurrentUserAccess(target.getSchema().getStringValue(),
         target.getTable().getStringValue(), true);

      // privileged users skip the reference privilege checks below,
      // user id 2 skips the whole foreign key loop
      boolean isPrivileged = SystemCatalog.isPrivilegedFor(userId, ivId);
      // Only a privileged caller whose userId is 2 returns here. Other privileged callers still
      // walk the foreign keys and can hit 15001, but they skip the privilege lookups.
      if (isPrivileged)
         if (userId == 2)
            return;

      collxnIEnumerator constrs = table.getConstraints();

      while (constrs.hasMoreElements()) {
         ConstraintDefinition cons = (ConstraintDefinition) constrs.nextElement();
         // Only TableReference3 constraints carry a referenced table, so other constraint kinds
         // are skipped.
         if (!(cons instanceof TableReference3))
            continue;
         TableReference3 fk = (TableReference3) cons;

         TableRef tableRef = fk.getTableRef();
         // The parent definition is the one resolveForeignKeyTargets attaches with setTableDef.
         TableDefinition refTable = tableRef.getTableDef();
         int refTableType = refTable.getDefType();
         String schemaName = refTable.getName().getSchema().getStringValue();
         int did = refTable.getObjectId();
         int tid = refTable.getTableNumber();

         // A parent of def type 2 throws 15001, naming the user, "REFERENCES" and schema.table,
         // for every caller that reaches this loop.
         if (refTableType == 2) {
            Object[] args = {
               session.getUserName(),
               "REFERENCES",
               schemaName + "." + refTable.getName().getTable().getStringValue()
            };
            throw new dbexcpException(15001, args);

         } else {
            if (isPrivileged)
               continue;
            // The checks go from coarse to fine. A privilege on the parent schema is enough;
            // otherwise table privilege "R" on did and tid; otherwise each referenced column needs
            // "R".
            if (SystemCatalog.hasPrivilegeByName(
                  schemaName, userId, ivId, false)) {
               // privilege on the referenced schema suffices
            } else {
               if (SystemCatalog.checkTablePrivilege(did, tid,
                     "R", userId, ivId, false, false)) {
                  // privilege on the referenced table suffices
               } else {
                  int nrcols = fk.getItemCount();
                  /**
                       following condition "nrcols < 1" states whether
                       reference table uses primary key or not.
                         "nrcols < 1"  ---> means that primary key is used
                         "nrcols > 0"  ---> means that primary key is not used,
                                        but column list provided
                  */
                  if (nrcols < 1) { 
                     // With no column list, the referenced columns are those of the primary index.
                     // Without one, they come from the unique index found by findReferencedIndex,
                     // which throws 15058 rather than returning null.
                     IndexDescriptor id = refTable.getPrimaryIndex();
                     // without a primary key, look for the referenced unique index
                     if (id == null) {
                        id = findReferencedIndex(tableRef);
                     }
                     for (int i = 0; i < id.getColumnCount(); i++) {
                        SystemCatalog.checkColumnPrivilege(
                           did, tid, id.getColumnId(i),
                           "R", userId, ivId, 
                           false, true);
                    }

                  } else {
                     // With an explicit list, the column id of each listed ColumnExpression is
                     // checked.
                     collxnIEnumerator elems = fk.enumerateItems();
                     while (elems.hasMoreElements()) {
                        ColumnExpression colexp = (ColumnExpression) elems.nextElement();
                        SystemCatalog.checkColumnPrivilege(
                           did, tid, colexp.getColumnId(),
                           "R", userId, ivId,
                           false, true);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Overriding method resolveColumns.
    * @param state compile state
    */
   protected void resolveColumns(CompileState state) throws dbexcpException {
      CreateTableCommand cmd = (CreateTableCommand) state.getCommand();
      TableDefinition tableDef = cmd.getSchema();

      // The order matters. checkConstraintColumns throws 15051 for undeclared names before
      // resolveForeignKeyTargets looks them up with findColumn. Primary key columns are marked not
      // null only after every column has passed checkColumnDefinitions.
      checkColumnDefinitions(tableDef);
      collxnVector clist = tableDef.getColumnVector();
      checkSingleIdentity(state, clist.elements());

      checkConstraintColumns(tableDef);
      // Each check gets fresh getConstraints and getColumns enumerators, because walking an
      // enumerator consumes it.
      checkSinglePrimaryKey(tableDef.getConstraints(), tableDef.getColumns());
      resolveForeignKeyTargets(tableDef, tableDef.getConstraints(), tableDef.getColumns());
      checkCheckConstraintColumns(tableDef, tableDef.getConstraints());
   }

   /**
    * Ensures that every column definition has a value type.
    */
   protected void checkColumnDefinitions(TableDefinition tableDef)
   throws dbexcpException {
      collxnVector collxn = tableDef.getColumnVector();
      collxnIEnumerator columns = collxn.elements();
      while (columns.hasMoreElements()) {
         ColumnDefinition col = (ColumnDefinition) columns.nextElement();
         // A column without a value type throws 78004 with its default text and the family name of
         // its type2 code.
         if (!col.hasValueType()) {
            String[] args = {col.getDefaultText(),
                             sqlFamilyType.getFamilyName(col.getType2())};
            throw new dbexcpException(78004, args);
         }
      }
   }

   private void markPrimaryKeyColumnsNotNull(collxnIEnumerator pconsCols,
                                             collxnIEnumerator cols)
   throws dbexcpException {
      // The columns are copied into a vector once, so they can be scanned from the start for every
      // key column name.
      collxnVector colList = new collxnVector();
      while (cols.hasMoreElements())
         colList.addElement(cols.nextElement());
      while (pconsCols.hasMoreElements()) {
         String primaryKeyColumnName = (String) pconsCols.nextElement();
         collxnIEnumerator colEnum = colList.elements();
         while (colEnum.hasMoreElements()) {
            ColumnDefinition col = (ColumnDefinition) colEnum.nextElement();
            if (primaryKeyColumnName.equals(
                  col.getColumnName().getToken().getStringValue())) {
               // A nullable key column whose default text is "NULL", in any case, throws 15044.
               // Any other nullable key column is made not null. A column that is already not null
               // ends the scan for that key name.
               if (col.isNullable()) {
                  if (col.getDefaultText().equalsIgnoreCase("NULL")) { 
                     Object[] args = {col.getColumnName().getToken().getStringValue()};
                     throw new dbexcpException(15044, args);
                  }
                  col.setNullable(false);
               } else
                  break;
            }
         }
      }
   }

   private void detectUniqueConstraints(collxnIEnumerator cons,
                                        collxnIEnumerator cols) throws dbexcpException {
      boolean ukFound = false;
      while (cons.hasMoreElements()) {
         ConstraintDefinition cd = (ConstraintDefinition) cons.nextElement();
         if (cd instanceof ExprKindOne)
            ukFound = true;
      }

   }

   /**
    * Retrieves the column list for referencing columns of one referential
    * integrity constraint and for referenced columns, and:
    * <UL>
    * <LI>Checks that each referencing column is compatible with its
    *     corresponding referenced column.</LI>
    * <LI>Checks that the referenced table is not temporary</LI>
    * <LI>Checks that the list of referenced columns corresponds to
    *     an existing index.</LI></UL>
    */
   void resolveForeignKeyTargets(TableDefinition tableDef,
                                 collxnIEnumerator cons,
                                 collxnIEnumerator cols) throws dbexcpException {
      while (cons.hasMoreElements()) {
         ConstraintDefinition constr = (ConstraintDefinition) cons.nextElement();
         if (!(constr instanceof TableReference3))
            continue;

         // columns holds the referencing definitions in constraint order, so entry i pairs with
         // the i-th referenced column in checkReferencedColumnTypes.
         collxnVector columns = new collxnVector();
         collxnIEnumerator consCols = constr.getColumnNames();

         while (consCols.hasMoreElements()) {
            String memberName = (String) consCols.nextElement();
            // Field names in this foreign key constraint should exist in this
            // table
            columns.addElement(tableDef.findColumn(memberName));
         }

         TableRef tableRef = ((TableReference3) constr).getTableRef();
         IdentifierChecker catalog = new IdentifierChecker();
         catalog.setName(tableRef.getNameToken());
         // The parent is looked up by the reference's name and owner tokens. A missing parent
         // throws 15009, def type 5 throws 15102 and def type 3 throws 15067, each with name and
         // owner.
         TableDefinition tDef =
            TableDefinition.getByName(catalog, tableRef.getOwnerToken());
         if (tDef == null) {
            Object[] args = {tableRef.getNameToken().getStringValue(),
                             tableRef.getOwnerToken().getStringValue()};
            throw new dbexcpException(15009, args);
         }
         // Stored before the def type checks, so findReferencedIndex and the index lookups below
         // read the parent through tableRef.
         tableRef.setTableDef(tDef);
         if (tDef.getDefType() == 5) {
            Object[] args = {tableRef.getNameToken().getStringValue(),
                             tableRef.getOwnerToken().getStringValue()};
            throw new dbexcpException(15102, args);
         } else if (tDef.getDefType() == 3) {
            Object[] args = {tableRef.getNameToken().getStringValue(),
                             tableRef.getOwnerToken().getStringValue()};
            throw new dbexcpException(15067, args);
         }

         collxnVector rcols = new collxnVector();
         IndexDescriptor id = null;

         // With no referenced column list, the parent's primary index supplies the referenced
         // columns. Its column ids are mapped to definitions in index order, and
         // findReferencedIndex is the fallback.
         if (((TableReference3) constr).getItemCount() < 1) {
            id = tableRef.getTableDef().getPrimaryIndex();
            // without a primary key, look for the referenced unique index
            if (id == null) {
               id = findReferencedIndex(tableRef);
             }
            // Get all the column defs belonging to the index
            for (int i = 0; i < id.getColumnCount(); i++) {
               rcols.addElement(tableRef.getTableDef()
                     .findColumnById(id.getColumnId(i)));
            }
            checkReferencedColumnTypes(columns, rcols, constr);
         } else {
            collxnIEnumerator refCols = ((TableReference3) constr).
                                        enumerateItems();
            int rcolCount = 0;
            while (refCols.hasMoreElements()) {
               ColumnExpression rcol = (ColumnExpression) refCols.nextElement();
               ColumnDefinition colDef =
                           tableRef.getTableDef().findColumn(rcol.getNameToken().getStringValue());
               // Each listed name must exist in the parent, else 15018 with the column, table and
               // owner.
               if (colDef == null) {
                  Object[] args = {rcol.getNameToken().getStringValue(),
                                   tableRef.getNameToken().getStringValue(),
                                   tableRef.getOwnerToken().getStringValue()};
                  throw new dbexcpException(15018, args);
               } else
                  rcols.addElement(colDef);
            }

            checkReferencedColumnTypes(columns, rcols, constr);
            // The ordinals of the listed columns, in list order, are used to select the parent
            // index through findIndex.
            int[] colids = new int[rcols.size()];
            int i = 0;
            collxnIEnumerator rcolenum = rcols.elements();
            while (rcolenum.hasMoreElements()) {
               ColumnDefinition col = (ColumnDefinition) rcolenum.nextElement();
               colids[i++] = col.getOrdinal();
            }
            id = tableRef.getTableDef().findIndex(colids);
         }

         // Only the explicit-list path can reach this with null, since the other path gets an
         // index or a 15058 exception.
         if (id == null) {
            Object[] args = {constr.getConstraintName().getStringValue(),
                             tableRef.getOwnerToken().getStringValue()};
            throw new dbexcpException(15017, args);
         }
         ((TableReference3) constr).setDefaultValue(id);
      }
   }


   /**
    * Verifying that all columns referenced via the
    * constraint definitions are among the set of columns for which
    * the table defines an explicit definition and that no constraint
    * lists a column more than once.
    */
   private void checkConstraintColumns(TableDefinition tableDef)
   throws dbexcpException {
      collxnIEnumerator cons, cols;

      // check that all constraint columns have explicitly declared definitions
      cons = tableDef.getConstraints();
      while (cons.hasMoreElements()) {
         ConstraintDefinition constr = (ConstraintDefinition) cons.nextElement();
         collxnIEnumerator definedCons = constr.getColumnNames();

         while (definedCons.hasMoreElements()) { // iterate over definedCons
            boolean found = false;
            String memberName = (String) definedCons.nextElement();
            // The columns are fetched again for each name because the inner walk consumes them.
            // found stops the walk at the first match.
            cols = tableDef.getColumns();

            while (cols.hasMoreElements() && !found) {
               if (memberName.equals(((ColumnDefinition)
                                            cols.nextElement()).getColumnName().getToken().getStringValue()))
                  found = true;
            }
            if (!found) {  // no column definition in the table matches
               Object[] args = {memberName};
               throw new dbexcpException(15051, args);
            }
         }
      }

      // next, check that no constraint lists the same column twice
      cons = tableDef.getConstraints();
      while (cons.hasMoreElements()) {
         ConstraintDefinition con = (ConstraintDefinition) cons.nextElement();
         collxnIEnumerator colnames = con.getColumnNames();
         while (colnames.hasMoreElements()) {
            String col = (String) colnames.nextElement();
            // For each name, every constraint's list, including its own, is counted. A name that
            // appears twice in one list throws 15052; for example, (A, B, A) throws with A.
            collxnIEnumerator others = tableDef.getConstraints();
            while (others.hasMoreElements()) {
               collxnIEnumerator colnames2 =
                  ((ConstraintDefinition) others.nextElement()).getColumnNames();
               int colcount = 0;
               while (colnames2.hasMoreElements()) {
                  if (((String) colnames2.nextElement()).equals(col))
                     colcount++;
               }
               if (colcount > 1) {    // the column list contains duplicate columns
                  Object[] args = {col};
                  throw new dbexcpException(15052, args);
               }
            }
         }
      }
   }


   /**
    * Ensures that there is at most one primary key constraint in the
    * table definition. Sets all columns that participate in the primary
    * key to not null.
    */
   private void checkSinglePrimaryKey(collxnIEnumerator cons,
                                      collxnIEnumerator cols)
   throws dbexcpException {
      boolean foundPKDef = false;

      while (cons.hasMoreElements()) {
         ConstraintDefinition constr = (ConstraintDefinition) cons.nextElement();
         // ExprKindTwo constraints count as primary keys. A second one throws 15015 before cols
         // would be walked again, which matters because markPrimaryKeyColumnsNotNull consumes that
         // enumerator.
         if (constr instanceof ExprKindTwo) {
            if (foundPKDef) {
               throw new dbexcpException(15015);
            }
            foundPKDef = true;
            markPrimaryKeyColumnsNotNull(constr.getColumnNames(), cols);
         }
      }
   }

   /**
    * Iterates over the columns in the table and throws a dbexcpException if
    * there are multiple identity columns.
    */
   protected void checkSingleIdentity(CompileState cstate,
                                      collxnIEnumerator enumC)
   throws dbexcpException {

      boolean identityUsed = false;

      // For ALTER TABLE, a primary key index on the first table reference (findPrimaryKeyIndex not
      // -1) counts as already used, so any identity column then throws 10052. Otherwise the first
      // identity column is allowed and a second one throws.
      if (cstate.getCommand() instanceof AlterTableCommand) {
         // the altered table may already have one
         TableRef tref = (TableRef) cstate.getParams().getTableRefs().firstElement();
         int pki = tref.findPrimaryKeyIndex();
         if (pki != -1) {
            identityUsed = true;
         }
      }

      while (enumC.hasMoreElements()) {
         ColumnDefinition cd = (ColumnDefinition) enumC.nextElement();
         if (cd.isIdentity()) {
            if (identityUsed) {
               throw new dbexcpException(10052);
            } else {
               identityUsed = true;
            }
         }
      }
   }

   /**
    * Checks the column references in the check constraints to
    * ensure that the referenced columns exist in the table.
    */
   void checkCheckConstraintColumns(TableDefinition tableDef,
                                    collxnIEnumerator cons
                                   ) throws dbexcpException {
      while (cons.hasMoreElements()) {
         ConstraintDefinition consDef =
            (ConstraintDefinition) cons.nextElement();

         // Constraint type 5 is treated as a CheckConstraintDefinition. Only direct
         // ColumnExpression arguments of top-level FunctionCall expressions are checked. A name
         // that is not found throws 15018 with the column, schema and table.
         if (consDef.getConstraintType() == 5) {
            collxnIEnumerator consExpr =
               ((CheckConstraintDefinition) consDef).getExpressions().elements();
            while (consExpr.hasMoreElements()) {
               Object obj = consExpr.nextElement();
               if (obj instanceof FunctionCall) {
                  FunctionCall fcall = (FunctionCall) obj;
                  for (int i = 0; i < fcall.getArgumentCount(); i++) {
                     if (fcall.getArgument(i)
                         instanceof ColumnExpression) {
                        ColumnExpression colExpr = (ColumnExpression) fcall.getArgument(i);
                        ColumnDefinition colDef =
                           tableDef.findColumn(colExpr.getNameToken().getStringValue());


                        if (colDef == null) {
                           Object[] args = {colExpr.getNameToken().getStringValue(),
                                            tableDef.getName().getSchema().getStringValue(),
                                            tableDef.getName().getTable().getStringValue()};
                           throw new dbexcpException(15018, args);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Confirms that the columns referred to in the constraint are
    * compatible with the corresponding referenced columns as defined
    * for the parent table.
    */
   private void checkReferencedColumnTypes(collxnVector rcols,
                                           collxnVector refCols,
                                           ConstraintDefinition c)
   throws dbexcpException {
      // rcols holds the referencing columns and refCols the referenced ones, matched by position.
      // A two-column key against a one-column primary index throws 15047 with "2" and "1". When
      // the counts match, each pair must pass isCompatibleWith, else 15048 names both columns.
      if (rcols.size() != refCols.size()) {
         String[] args = {c.getConstraintName().getStringValue(),
                          Integer.toString(rcols.size()),
                          Integer.toString(refCols.size())
                         };
         throw new dbexcpException(15047, args);
      }

      // rcols is a collxnVector of ColumnDefinition objects
      // refCols is a collxnVector of ColumnDefinition objects
      collxnIEnumerator rcs = rcols.elements();
      collxnIEnumerator rcs2 = refCols.elements();
      while (rcs.hasMoreElements()) {
         ColumnDefinition s1 = (ColumnDefinition) rcs.nextElement();
         ColumnDefinition s2 = (ColumnDefinition) rcs2.nextElement();
         if (!s1.isCompatibleWith(s2)) {
            String[] args = {c.getConstraintName().getStringValue(),
                             s1.getColumnName().getToken().getStringValue(),
                             s2.getColumnName().getToken().getStringValue()
                            };
            throw new dbexcpException(15048, args);
         }
      }
   }

   /** Gets the Primary/Unique index used for the foreign key reference */
   private IndexDescriptor findReferencedIndex(TableRef tableRef)
   throws dbexcpException {
      collxnIEnumerator ivenum = tableRef.getTableDef().getRowDefs();
      ConstraintDescriptor2 inf = null;
      IndexDescriptor id = null;
      IndexDescriptor ret_i = null;
      String refConstraintName;
      int userId = -1, ivId = -1;

      // ivId comes from the table name and owner, and userId from getUserIdByName on the table
      // name token; both select the entries returned by getProcedureEntries.
      ivId = SystemCatalog.getTableIdByNames(tableRef.getNameToken().getStringValue(),
                                             tableRef.getOwnerToken().getStringValue());
      userId = SystemCatalog.getUserIdByName(tableRef.getNameToken().getStringValue());
      collxnIEnumerator cvenum = SystemCatalog.getProcedureEntries(userId, ivId);
      // match the table's indexes against the catalog entries by name
      while (ret_i == null && cvenum.hasMoreElements()) {
         inf = (ConstraintDescriptor2) cvenum.nextElement();
         String uqIndName = inf.getIndexName();
         // The index list is fetched again for each catalog entry, so every entry is compared
         // against all indexes. The first IndexDescriptor whose name equals the entry's index
         // name, ignoring case, is returned.
         ivenum = tableRef.getTableDef().getRowDefs();
         while (ivenum.hasMoreElements()) {
            id = (IndexDescriptor) ivenum.nextElement();
            if (id.getIndexInfo().getName().equalsIgnoreCase(uqIndName)) {
               ret_i = id;
               break;
            }
         }
      }
      // When no entry matches, 15058 is thrown with the table name and owner, so callers never
      // receive null.
      if (ret_i == null) { // no matching index found
         Object[] args = {tableRef.getNameToken().getStringValue(), tableRef.getOwnerToken().getStringValue()};
         throw new dbexcpException(15058, args);
      }
      return ret_i;
   }
}
