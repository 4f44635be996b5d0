/*
 * Checks a parsed alter command against the system catalog and against the tables it refers to.
 * compile runs the inherited steps and then rejects a bound table of type 5. resolveColumns binds
 * every constraint column, new or existing, into constraintMap, and then uses those bindings to
 * allow at most one primary key and to resolve each reference constraint to an index on the
 * referenced table. afterBind compares the command's lists with catalog entries. Each failure
 * raises a dbexcpException code with the names involved as arguments.
 */
package com.taldevex.atable;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.CompileState;
import com.taldevex.ctable.CreateTableValidator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ExprKindTwo;
import com.taldevex.def.TableDefinition;
import com.taldevex.def.IdentifierChecker;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.QualifiedName;
import com.taldevex.def.ConstraintDefinition;
import com.taldevex.def.TableReference3;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.TableRef;
import com.taldevex.ref.ColumnBinding;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.syscat.ConstraintDescriptor2;

public class AtableDefinitionChecker extends CreateTableValidator
{
  /**
   * Maps a column name to its ColumnBinding; registerConstraintReferences fills it and
   * getConstraint reads it, so a name already present is not bound a second time.
   */
  private collxnHashtable constraintMap = new collxnHashtable();

  /**
   * Runs the inherited compile first, then fails with 15102, naming the schema and the table, when
   * the table definition bound to the command's reference has type 5.
   */
  public void compile(CompileState state)
    throws dbexcpException
  {
    super.compile(state);
    TableDefinition tableDef = ((AlterTableCommand)state.getCommand()).getTableRef().getTableDef();
    if (tableDef.getDefType() == 5)
    {
      Object[] args = new Object[2];
      args[0] = tableDef.getName().getSchema().getStringValue();
      args[1] = tableDef.getName().getTable().getStringValue();
      throw new dbexcpException(15102, args);
    }
  }

  /**
   * Stamps the parsed definition with the catalog table id, then checks the command's lists one
   * after another; the first failure stops the rest.
   */
  protected void afterBind(CompileState state) throws dbexcpException
  {
    TableDefinition tableDef = ((AlterTableCommand)state.getCommand()).getTableDefinition();
    AlterTableCommand command = (AlterTableCommand)state.getCommand();
    String tableName = tableDef.getName().getTable().getStringValue();
    // The schema name resolved by the command gives both the user id and the table id used for
    // every catalog lookup below.
    int userId = SystemCatalog.getUserIdByName(command.resolveSchemaName());
    int tableId = SystemCatalog.getIvIdByNames(command.resolveSchemaName(), tableName);
    tableDef.setTableNumber(tableId);
    collxnVector addedColumns = command.getAddedColumns();
    collxnIEnumerator addedEnum = addedColumns.elements();
    collxnIEnumerator droppedConstraints = command.getDroppedConstraints().elements();
    collxnIEnumerator droppedColumns = command.getDroppedColumns().elements();
    if (tableDef.getConstraints().hasMoreElements())
    {
      collxnIEnumerator constraints = tableDef.getConstraints();
      while (constraints.hasMoreElements())
      {
        String constraintName = ((ConstraintDefinition)constraints.nextElement()).getConstraintName().getStringValue();
        // A new constraint name already recorded for this user and table fails with 15057.
        if (SystemCatalog.findEntryByName(userId, tableId, constraintName) != null)
        {
          Object[] args = new Object[2];
          args[0] = tableName;
          args[1] = constraintName;
          throw new dbexcpException(15057, args);
        }
      }
    }
    while (addedEnum.hasMoreElements())
      try
      {
        SystemCatalog.getEntryOrThrow(tableId, ((ColumnDefinition)addedEnum.nextElement()).getColumnName().getName().getStringValue());
      }
      catch (dbexcpException ignored)
      {
      }
    checkSingleIdentity(state, addedColumns.elements());
    // Unlike the added-column loop above, a dbexcpException from these lookups is not caught and
    // reaches the caller.
    while (droppedColumns.hasMoreElements())
      SystemCatalog.getEntryOrThrow(tableId, ((QualifiedName)droppedColumns.nextElement()).getName().getStringValue());
    while (droppedConstraints.hasMoreElements())
    {
      String constraintName = ((parseToken)droppedConstraints.nextElement()).getStringValue();
      // A dropped constraint name that is missing from the catalog fails with 15056.
      if (SystemCatalog.findEntryByName(userId, tableId, constraintName) == null)
      {
        Object[] args = new Object[2];
        args[0] = tableName;
        args[1] = constraintName;
        throw new dbexcpException(15056, args);
      }
    }
  }

  /**
   * Order matters: registerConstraintReferences must fill constraintMap before
   * checkSinglePrimaryKey and resolveConstraintColumns read it, because both call getKey on the
   * binding that getConstraint returns, and an unregistered name would give null there.
   */
  public void resolveColumns(CompileState state) throws dbexcpException
  {
    TableDefinition tableDef = ((AlterTableCommand)state.getCommand()).getTableDefinition();
    if (tableDef.getColumnVector().elements().hasMoreElements()) {
      checkColumnDefinitions(tableDef);
    }
    if (tableDef.getConstraints().hasMoreElements())
    {
      TableRef tableRef = new TableRef(tableDef);
      registerConstraintReferences(tableDef, tableRef);
      checkSinglePrimaryKey(tableDef.getConstraints(), tableDef.getColumns());
      resolveConstraintColumns(tableDef, tableDef.getConstraints(), tableRef);
    }
  }

  /**
   * For each primary-key column name, fails with 15016 when the bound column's key reports
   * isSecondaryIndex.
   */
  private void markPrimaryKeyColumnsNotNull(collxnIEnumerator columnNames, collxnIEnumerator columns)
    throws dbexcpException
  {
    while (columnNames.hasMoreElements())
    {
      String columnName = (String)columnNames.nextElement();
      if (getConstraint(columnName).getKey().isSecondaryIndex())
      {
        Object[] args = new Object[1];
        args[0] = columnName;
        throw new dbexcpException(15016, args);
      }
    }
  }

  /**
   * For each TableReference3 constraint, gathers the local columns from constraintMap and finds
   * the referenced table by name and owner. It then takes the referenced columns either from that
   * table's primary index or from the listed names, checks them against the local ones, and stores
   * the chosen index on the constraint with setDefaultValue. Other kinds of constraint are passed
   * over.
   */
  void resolveConstraintColumns(TableDefinition tableDef, collxnIEnumerator constraints, TableRef tableRef)
    throws dbexcpException
  {
    int foundReference = 0;

    while (constraints.hasMoreElements()) {
      ConstraintDefinition constraint = (ConstraintDefinition)constraints.nextElement();
      if ((constraint instanceof TableReference3))
      {
        foundReference = 1;
        collxnVector localColumns = new collxnVector();

        collxnIEnumerator columnNames = constraint.getColumnList().elements();

        while (columnNames.hasMoreElements()) {
          localColumns.addElement(getConstraint(((QualifiedName)columnNames.nextElement()).getName().getStringValue()).getKey());
        }
        TableRef referencedRef = ((TableReference3)constraint).getTableRef();
        IdentifierChecker identifier = new IdentifierChecker();
        identifier.setNameToken(referencedRef.getNameToken());
        TableDefinition referencedDef = TableDefinition.getByName(identifier, referencedRef.getOwnerToken());

        // The referenced table must exist (15009) and must not have type 5 (15102) or type 3
        // (15067).
        if (referencedDef == null)
        {
          Object[] args = new Object[2];
          args[0] = referencedRef.getNameToken().getStringValue();
          args[1] = referencedRef.getOwnerToken().getStringValue();
          throw new dbexcpException(15009, args);
        }

        // The resolved definition is stored on the reference before its type is checked, so the
        // index lookups below that go through referencedRef.getTableDef() use it.
        referencedRef.setTableDef(referencedDef);
        if (referencedDef.getDefType() == 5)
        {
          Object[] args = new Object[2];
          args[0] = referencedRef.getNameToken().getStringValue();
          args[1] = referencedRef.getOwnerToken().getStringValue();
          throw new dbexcpException(15102, args);
        }
        if (referencedDef.getDefType() == 3)
        {
          Object[] args = new Object[2];
          args[0] = referencedRef.getNameToken().getStringValue();
          args[1] = referencedRef.getOwnerToken().getStringValue();
          throw new dbexcpException(15067, args);
        }
        collxnVector referencedColumns = new collxnVector();
        IndexDescriptor index;
        // With no referenced column list, the primary index decides the columns; when there is
        // none, findReferencedIndex either returns an index found through the catalog or throws
        // 15058, so index is not null after this step.
        if (((TableReference3)constraint).getItemCount() < 1)
        {
          index = referencedRef.getTableDef().getPrimaryIndex();
          if (index == null)
            index = findReferencedIndex(referencedRef);
          for (int j = 0; j < index.getColumnCount(); j++) {
            referencedColumns.addElement(referencedRef.getTableDef().findColumnById(index.getColumnId(j)));
          }
          checkReferencedColumnTypes(localColumns, referencedColumns, constraint);
        }
        else
        {
          collxnIEnumerator items = ((TableReference3)constraint).enumerateItems();
          while (items.hasMoreElements())
          {
            ColumnExpression expression = (ColumnExpression)items.nextElement();
            ColumnDefinition column = referencedRef.getTableDef().findColumn(expression.getNameToken().getStringValue());
            if (column == null)
            {
              Object[] args = new Object[3];
              args[0] = expression.getNameToken().getStringValue();
              args[1] = referencedRef.getNameToken().getStringValue();
              args[2] = referencedRef.getOwnerToken().getStringValue();
              throw new dbexcpException(15018, args);
            }

            referencedColumns.addElement(column);
          }

          checkReferencedColumnTypes(localColumns, referencedColumns, constraint);
          // Ordinals are collected in list order, so referencing (B, A) with ordinals 2 and 1 asks
          // findIndex for {2, 1}; a null result fails below with 15017.
          int[] columnIds = new int[referencedColumns.size()];
          int m = 0;
          collxnIEnumerator referencedEnum = referencedColumns.elements();
          while (referencedEnum.hasMoreElements())
          {
            columnIds[m] = ((ColumnDefinition)referencedEnum.nextElement()).getOrdinal();
            m++;
          }
          index = referencedRef.getTableDef().findIndex(columnIds);
        }
        if (index == null)
        {
          Object[] args = new Object[2];
          args[0] = constraint.getConstraintName().getStringValue();
          args[1] = referencedRef.getOwnerToken().getStringValue();
          throw new dbexcpException(15017, args);
        }
        ((TableReference3)constraint).setDefaultValue(index);
      }
    }
  }

  /**
   * Counts ExprKindTwo constraints: a second one fails with 15015, and the columns of each one
   * found are checked by markPrimaryKeyColumnsNotNull.
   */
  private void checkSinglePrimaryKey(collxnIEnumerator constraints, collxnIEnumerator columns)
    throws dbexcpException
  {
    int found = 0;
    while (constraints.hasMoreElements())
    {
      ConstraintDefinition constraint = (ConstraintDefinition)constraints.nextElement();
      if ((constraint instanceof ExprKindTwo))
      {
        if (found != 0)
          throw new dbexcpException(15015);
        found = 1;
        markPrimaryKeyColumnsNotNull(constraint.getColumnNames(), columns);
      }
    }
  }
  /**
   * The first pass binds each constraint column name not yet in constraintMap. A column defined in
   * this command is wrapped directly; otherwise a new ColumnDefinition is bound against tableRef,
   * which fails with 15051 if that does not succeed, and is then added to the table definition and
   * bound through tableRef.bindingFor.
   */
  private void registerConstraintReferences(TableDefinition tableDef, TableRef tableRef) throws dbexcpException {
    collxnIEnumerator constraints = tableDef.getConstraints();
    while (constraints.hasMoreElements()) {
      ConstraintDefinition constraint = (ConstraintDefinition)constraints.nextElement();

      collxnIEnumerator columnNames = constraint.getColumnList().elements();

      while (columnNames.hasMoreElements())
      {
        QualifiedName columnName = (QualifiedName)columnNames.nextElement();
        if (getConstraint(columnName.getName().getStringValue()) == null)
        {
          ColumnDefinition existing = tableDef.findColumn(columnName.getName().getStringValue());
          ColumnBinding binding;
          if (existing != null) {
            binding = new ColumnBinding(existing);
          } else {
            ColumnDefinition column = new ColumnDefinition(columnName);
            if (!column.bindFromDescriptor(new ColumnExpression(columnName), tableRef))
              throw new dbexcpException(15051, column.getColumnName().getName().getStringValue());
            tableDef.addColumn(column);
            binding = tableRef.bindingFor(column);
          }
          putConstraint(columnName.getName().getStringValue(), binding);
        }
      }
    }

    // a column may appear only once in each constraint's column list
    constraints = tableDef.getConstraints();
    // For every column name of every constraint, each constraint's list is scanned and occurrences
    // are counted from zero. UNIQUE (A, A) counts 2 and fails with 15052, while A used once in
    // each of two constraints counts 1 in each and passes.
    while (constraints.hasMoreElements()) {
      ConstraintDefinition constraint = (ConstraintDefinition)constraints.nextElement();

      int count = 0;

      collxnIEnumerator columnNames = constraint.getColumnNames();

      while (columnNames.hasMoreElements()) {
        String columnName = (String)columnNames.nextElement();

        collxnIEnumerator others = tableDef.getConstraints();

        while (others.hasMoreElements())
        {
          count = 0;
          collxnIEnumerator otherNames = ((ConstraintDefinition)others.nextElement()).getColumnNames();

          while (otherNames.hasMoreElements())
            if (((String)otherNames.nextElement()).equals(columnName))
              count++;
          if (count > 1)
          {
            Object[] args = new Object[1];
            args[0] = columnName;
            throw new dbexcpException(15052, args);
          }

        }

      }

    }
  }

  /**
   * Fails with 15047 and both counts when the lists differ in length, giving for example (name,
   * "2", "1"). Otherwise it compares the pairs in order with isCompatibleWith and fails with 15048
   * at the first pair that does not match, naming both columns.
   */
  private void checkReferencedColumnTypes(collxnVector localColumns, collxnVector referencedColumns, ConstraintDefinition constraint)
    throws dbexcpException
  {
    if (localColumns.size() != referencedColumns.size())
    {
      String[] args = new String[3];
      args[0] = constraint.getConstraintName().getStringValue();
      args[1] = Integer.toString(localColumns.size());
      args[2] = Integer.toString(referencedColumns.size());
      throw new dbexcpException(15047, args);
    }

    collxnIEnumerator localEnum = localColumns.elements();
    collxnIEnumerator referencedEnum = referencedColumns.elements();
    while (localEnum.hasMoreElements())
    {
      ColumnDefinition localColumn = (ColumnDefinition)localEnum.nextElement();
      ColumnDefinition referencedColumn = (ColumnDefinition)referencedEnum.nextElement();
      if (localColumn.isCompatibleWith(referencedColumn))
        continue;
      String[] args = new String[3];
      args[0] = constraint.getConstraintName().getStringValue();
      args[1] = localColumn.getColumnName().getName().getStringValue();
      args[2] = referencedColumn.getColumnName().getName().getStringValue();
      throw new dbexcpException(15048, args);
    }
  }

  private ColumnBinding getConstraint(String name)
  {
    return (ColumnBinding)this.constraintMap.get(name);
  }

  private void putConstraint(String name, ColumnBinding binding) {
    this.constraintMap.put(name, binding);
  }

  /**
   * Walks the table's row definitions and the catalog entries for its user and table side by side,
   * pairing them by position, and returns the first index whose name matches its paired entry's
   * index name, ignoring case. If either sequence runs out before a match, it fails with 15058.
   */
  private IndexDescriptor findReferencedIndex(TableRef tableRef) throws dbexcpException
  {
    IndexDescriptor found = null;
    collxnIEnumerator indexes = tableRef.getTableDef().getRowDefs();
    int tableId = SystemCatalog.getIvIdByNames(tableRef.getNameToken().getStringValue(), tableRef.getOwnerToken().getStringValue());
    int userId = SystemCatalog.getUserIdByName(tableRef.getNameToken().getStringValue());
    collxnIEnumerator entries = SystemCatalog.getProcedureEntries(userId, tableId);
    while ((indexes.hasMoreElements()) && (entries.hasMoreElements()))
    {
      String indexName = ((ConstraintDescriptor2)entries.nextElement()).getIndexName();
      IndexDescriptor index = (IndexDescriptor)indexes.nextElement();
      if (index.getIndexInfo().getName().equalsIgnoreCase(indexName))
      {
        found = index;
        break;
      }
    }
    if (found == null)
    {
      Object[] args = new Object[2];
      args[0] = tableRef.getNameToken().getStringValue();
      args[1] = tableRef.getOwnerToken().getStringValue();
      throw new dbexcpException(15058, args);
    }
    return found;
  }
}
