package com.taldevex.setcmd;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ConstraintRef;
import com.taldevex.def.NamePair;
import com.taldevex.def.StatementPreparer;
import com.taldevex.ref.RowHandle;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysColumnEntry;
import com.taldevex.transxn.transxnManager;

/**
 * Specific implementation for a SET command.
 * 
 * See {@link com.taldevex.setcmd.SetParser} for the syntax.
 * 
 */
public class SetExecutor extends StatementPreparer {

	/**
	 * Prepares a Set statement. 
	 * 
	 * Binds the target reference of the command.
	 *
	 * Will resolve schema names for SET PATH commands.
	 *
	 * Will resolve role names for SET ROLE statements.
	 *
	 * Will resolve the constraint names of SET CONSTRAINTS statements.
	 * 
	 * @param parseContext 
	 * @exception dbexcpException 
	 */	
	public void prepare(ParseContext parseContext) throws dbexcpException {
		SetStatement setStatement =
			(SetStatement)parseContext.getCommand();

		// Bind the target reference.
		if (setStatement.getTarget() != null) {
			// A transaction is opened only when none is current, so resolving the table does not
			// end a caller's transaction.
			boolean startTxn =
					transxnManager.getTxnManager().getCurrentTransaction() == null
					? true : false;
			if (startTxn) {
				transxnManager.getTxnManager().startTransaction();
			}
			try {
				applyReference(setStatement.getTarget());
			} finally {
				if (startTxn) {
					transxnManager.getTxnManager().endTransaction();
				}
			}
		}

		if (setStatement.getValues() != null
			&& setStatement.getValues().size() > 0) {

			// Check all the path items
			collxnIEnumerator enumer = 
				setStatement.getValues().elements();
			// The path is rebuilt so that CURRENT_PATH is replaced by the session's present path
			// entries, in order.
			collxnVector pathList = new collxnVector();
				String item = null;
				while (enumer.hasMoreElements()) {
					item = ((NamePair)enumer.nextElement()).getSecond().getStringValue();	
					if (item.equalsIgnoreCase("CURRENT_PATH")) {
						ensureSession();
						collxnIEnumerator pathEnum = null;
						pathEnum =	sessionManager.getCurrentSession().getSqlPath().elements();
						while (pathEnum.hasMoreElements()) {
							item = (String)pathEnum.nextElement();
							// The returned id is discarded; the call is made so each schema name
							// is checked.
							PasswordHasher.getSchemaId(item);
							pathList.addElement(item);
						}
					} else {
						PasswordHasher.getSchemaId(item);
						pathList.addElement(item);
					}
				}
			setStatement.setValues(pathList);
		}

		// make sure the role exists
		if (setStatement.getType() == 9) {

			ensureSession();
			int maxRows = sessionManager.getCurrentSession().getMaxRows();
			String roleName = setStatement.getRoleName();
			int roleId = -1;
			// The role name NONE skips the lookup, so the role id stays at -1.
			if (!roleName.equals("NONE")) {
				// make sure the role exists
				roleId = PasswordHasher.getRoleId(roleName);
				setStatement.setRoleId(roleId);

				// now make sure the role is turned on
				if (!PasswordHasher.hasActiveRole(maxRows)) {
					PasswordHasher.enableRole(
						maxRows,
						-1,
						roleId,
						false,
						true);
				}            	
			}
		}

		// check to make sure these are valid ids
		if (setStatement.getType() == 10) {

			collxnIEnumerator enumer = setStatement.getIdEnumerator();

			// With no listed constraints the ids stay null, and execute applies the mode to all
			// constraints.
			if (!enumer.hasMoreElements()) 
				return;

			collxnVector numList = new collxnVector();
			int tableId = 0;
			String savedTableName = null;
			// Every entry is loaded once and scanned again for each listed name.
			collxnVector tableConstraints = new SysColumnEntry().getEntries(0);

			while (enumer.hasMoreElements()) {

				boolean match = false;

				ConstraintRef id = (ConstraintRef)enumer.nextElement();
				String conName = id.getConstraintName().getStringValue();

				// Without a qualifier the name matches in any table; with one, the id is looked up
				// only when the qualifier changes from the previous name.
				if (id.getSchemaName().getStringValue() == null) {
					savedTableName = null;
					tableId = 0;
				} else {
					if (!id.getSchemaName().getStringValue().equalsIgnoreCase(savedTableName)) {
						savedTableName = id.getSchemaName().getStringValue();
						tableId =
							PasswordHasher.getSchemaId(id.getSchemaName().getStringValue());
					}
				}
				for (int j = 0; j < tableConstraints.size(); j++) {

					SysColumnEntry ce = (SysColumnEntry)tableConstraints.elementAt(j);
					if (ce.getColumnName().equalsIgnoreCase(conName)) {

						if (tableId == 0 || ce.getTableId() == tableId) {

							if (setStatement.isSessionScoped()) {
								// A session-scoped mode is refused with error 10065 for an entry
								// whose nullable value is not 1.
								if (ce.getNullable() != 1) {
									String[] conn =
										{
											savedTableName,
											conName };
									throw new dbexcpException(
										10065,
										conn);
								}
							}

							// Only the first matching entry is used, and its ordinal replaces the
							// reference in the id list.
							numList.addElement(new Integer(ce.getOrdinal()));
							match = true;
							break;
						}
					}
				}
				if (!match) {
					String[] conn =
						{
							savedTableName,
							conName };
					// A name with no matching entry fails with error 15056.
					throw new dbexcpException(15056, conn);
				}
			}
			setStatement.setIds(numList);
		}
	}

	/**
	 * Binds a row handle. 
	 *
	 * @param rowHandle 
	 * @exception dbexcpException 
	 */	
	private void applyReference(RowHandle rowHandle) throws dbexcpException {
		rowHandle.setRowSource(resolveRowSource(rowHandle));
		return;
	}
}
