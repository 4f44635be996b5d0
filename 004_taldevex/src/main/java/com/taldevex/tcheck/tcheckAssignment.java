package com.taldevex.tcheck;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandInsertUpdate;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expAssign;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expCurrentDate;
import com.taldevex.exp.expCurrentTime;
import com.taldevex.exp.expCurrentTimestamp;
import com.taldevex.exp.expCurrentUser;
import com.taldevex.exp.expDefault;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expNull;
import com.taldevex.qexp.qexpBase;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpValues;
import com.taldevex.ri.riContext;

/**
 * Type-checks assignments for INSERT, UPDATE and SETASSIGN commands and replaces DEFAULT and NULL
 * sources with column-typed expressions.
 */
public class tcheckAssignment extends tcheckAssignmentBase {
	public void assignment(compileContext context) throws dbexcpException {
		// for delete we only modify the riassigns
		if (context.getCommand().getCommandId() == commandConstants.DELETE)
			checkRefIntegrityAssign(context.getRIContext());
		else {
			// Every command other than DELETE reaching here is cast to commandInsertUpdate, so
			// other command kinds would fail with a ClassCastException.
			commandInsertUpdate ciu = (commandInsertUpdate) context.getCommand();
			// Always builds the assign list for row 1 only; other rows come from direct calls with
			// a higher rowNumber.
			tcheckInsertUpdate(1, ciu,
				ciu.getColumnList().elements(), ciu.getValues());
			// for all except setassign modify the riassigns after modifying assigns
			if (ciu.getCommandId() != commandConstants.SETASSIGN)
				checkRefIntegrityAssign(context.getRIContext());
		}
	}
	/**
	 * Builds the assign list for one row of a single- or multi-row VALUES list and stores it on
	 * the command, replacing any earlier list.
	 */
	public void tcheckInsertUpdate(int rowNumber,
		commandInsertUpdate ciu,
		collxnIEnumerator colenum,
		qexpInterface values) throws
		dbexcpException {
		int numberOfRows = 1;
		if (values instanceof qexpValues) {
			qexpValues qv = (qexpValues) values;
			if (qv.getNumberOfRows() > 1) {
				numberOfRows = qv.getNumberOfRows();
			}
		}
		int totalItems = values.getElementCount();
		// Each row has the width of the first row; defaults appended below for unlisted columns
		// follow the rows in the values list.
		int itemsPerRow = numberOfRows > 1
			? ((collxnVector) ((qexpValues) values).getRows().firstElement()).size() : totalItems;
		// find position in values expression list
		collxnIEnumerator valenum = values.expressions();
		collxnVector assignList = new collxnVector();
		// For row 3 with 2 items per row, 4 expressions are skipped; skipping stops early if the
		// values run out.
		if (rowNumber > 1 && numberOfRows > 1) {
			// skip to row we want to parse
			for (int i = 0;
				i < (rowNumber - 1) * itemsPerRow && valenum.hasMoreElements(); i++) {
				valenum.nextElement();
			}
		}
		// traverse over items in insert list and the assigned values
		// moving by one expression element at a time
		// make insert list for row
		for (int i = 0; i < itemsPerRow; i++) {
			// Column and value enumerators advance in step, so each must hold at least itemsPerRow
			// elements.
			expInterface targetColumn = (expInterface) colenum.nextElement();
			expInterface source = (expInterface) valenum.nextElement();
			// check the various types of default
			if (source instanceof expDefault || source instanceof expNull) {
				// The target must be an expColumn here, or the cast fails.
				source = addTCheckExpression(source, ((expColumn) targetColumn).getColumnRef().
					getRefDefColumn());
			}
			expAssign assign = new expAssign(source, targetColumn);
			// later rows are built at run time: their markers take the column's type here
			if (rowNumber > 1)
				assign.getTypeChecker().typeCheck(assign);
			assignList.addElement(assign);
		}
		// traverse over skipped columns adding default values for
		// missing expressions. Also add to constraint expressions
		// will add to last row but these constraints are per table
		// per command so may be spurious
		if (colenum.hasMoreElements() && ciu.getCommandId() ==
			commandConstants.INSERT) {
			// Only INSERT fills trailing unlisted columns, appending their defaults to the values
			// expression so the values stay aligned with the columns.
			while (colenum.hasMoreElements()) {
				expInterface targetColumn = (expInterface) colenum.nextElement();
				expInterface source = null;
				source = addTCheckExpression(source, ((expColumn) targetColumn).getColumnRef().
					getRefDefColumn());
				((qexpBase) values).addExpression(source);
				assignList.addElement(new expAssign(source, targetColumn));
			}
		}
		ciu.setAssignList(assignList);
	}
	/**
	 * Returns a NULL of the column's type, a current date, time, timestamp or user expression, or the
	 * column's generated default; a null source is treated as DEFAULT.
	 */
	public static expInterface addTCheckExpression(expInterface source,
		defColumn cd) throws dbexcpException {
		// check the various types of default
		String value = cd.getColumnDefault().getStringValue();
		// An explicit NULL source, or a column whose default text is NULL, both produce a typed
		// null.
		if (value.equals("NULL") || (source != null && source instanceof expNull)) {
			source = new expNull(generateNullValue(cd));
		} else {
			if (value.equals("CURRENT_DATE") || value.equals("SYSDATE")) {
				source = new expCurrentDate();
			} else if (value.equals("CURRENT_TIME") || value.equals("SYSTIME")) {
				source = new expCurrentTime();
			} else if (value.equals("CURRENT_TIMESTAMP") || value.equals("SYSTIMESTAMP")) {
				source = new expCurrentTimestamp();
			} else if (value.equals("CURRENT_USER")) {
				source = new expCurrentUser();
			} else {
				source = new expDefault(cd.generateDefaultValue());
			}
		}
		return source;
	}
	/**
	 * Builds a null of the column's SQL type with precision and scale set to 0.
	 */
	private static dtInterface generateNullValue(defColumn cd) throws
		dbexcpException {
		// generate null value of the column type with zero precision and scale
		dtInterface nullValue =
			dtBase.generateDataForSQLDataType(cd.getColumnType());
		nullValue.setNullBufferRange();
		nullValue.setPrecision(0);
		nullValue.setScale(0);
		nullValue.setNull(true);
		return nullValue;
	}
	/**
	 * Rewrites DEFAULT and NULL sources in every row of referential-integrity assigns in place; a
	 * null vector leaves nothing to do.
	 */
	private void checkRefIntegrityAssign(riContext nc) throws dbexcpException {
		collxnVector riAssignsVec = nc.getRIAssignsVec();
		if (riAssignsVec == null) {
			// no riassigns
			return;
		}
		// go through the riassignsvec elements (riassigns)
		collxnIEnumerator vecenum = riAssignsVec.elements();
		while (vecenum.hasMoreElements()) {
			// Each element is one row's vector of expAssign entries.
			collxnVector assignListRow = (collxnVector) vecenum.nextElement();
			collxnIEnumerator assenum = assignListRow.elements();
			while (assenum.hasMoreElements()) {
				expAssign ea = (expAssign) assenum.nextElement();
				expInterface source = ea.getSourceOperand();
				expColumn target = (expColumn) ea.getTargetOperand();
				// only default and null sources are replaced
				if (source instanceof expDefault || source instanceof expNull) {
					source = addTCheckExpression(source, target.getColumnRef().
						getRefDefColumn());
					// replace in the list
					ea.setSourceOperand(source);
				}
			}
		}
	}
}
