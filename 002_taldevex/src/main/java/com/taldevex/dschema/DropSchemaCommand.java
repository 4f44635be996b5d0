package com.taldevex.dschema;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.SchemaName;
import com.taldevex.def.TableReferenceBase;
import com.taldevex.def.SubqueryReference;
import com.taldevex.droutine.DropRoutineCommand;
import com.taldevex.dtable.DropTableCommand;
import com.taldevex.dtrigger.DependencyRecorder;
import com.taldevex.dview.ColumnNullability;
import com.taldevex.exp.FunctionNode;
import com.taldevex.parse.parseToken;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.AuthorizationEntry;
import com.taldevex.syscat.IndexColumnDescriptor;
import com.taldevex.syscat.ObjectNameEntry;
import com.taldevex.syscat.SysTableEntry;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.syscat.UserInfoEntry;

import java.util.StringTokenizer;

/**
 * This class implements dropping a schema.
 *
 *
 */
public class DropSchemaCommand extends Command {
	private SchemaName schemaToken = new SchemaName();
	private boolean restrict = true;

	public DropSchemaCommand() {
	}

	/**
	 * Triggers go first, then tables, then routines; routines are dropped after tables in this
	 * order.
	 */
	public void dropObjectsInSchema(int oui) throws dbexcpException {
		dropTriggersInSchema(oui);
		dropTablesInSchema(oui);				
		dropRoutinesInSchema(oui);
	}

	/** Execute this command.
	 *
	 *  @exception dbexcpException Thrown on error
	 */
	public void execute()
		throws dbexcpException {
		// Get the current session and schema
		sessionManager sm = getSessionManagerInstance();
		Session s = sm.getCurrentSession();
		String cn = s.getUserName();
		String cname = getSchemaName();

		// Authorization entry of the schema
		AuthorizationEntry ui = SystemCatalog.getAuthorizationEntry(cname);

		// drop objects in this schema
		dropObjectsInSchema(ui.getUserId());

		// update the sql path

		// Get the SQL path collections.
		collxnIEnumerator entries = s.getSqlPath().elements();

		// Create new sql path collection for the session.
		collxnVector sqlPath = new collxnVector();

		while (entries.hasMoreElements()) {
			String s2 = (String) entries.nextElement();

			// If sql path value does not belong to the dropping scheme add it
			// to the newly created vector.

			if (getSchemaName().equalsIgnoreCase(s2)) {
				// If it is dropping scheme name, don't add it.
				continue;
			} else {
				// Add it to the sql path vector.
				sqlPath.addElement(s2);
			}
		}

		// Set in session.
		s.setSqlPath(sqlPath);

		// update the stored SQL path of the current user.
		removeSchemaFromPath(cn);

		// drop the authorization entry
		ui.delete();

		// setSession schema to his default schema.
		if (sqlPath.size() == 0) {
			sqlPath.addElement("PBPUBLIC");
			sqlPath.addElement("POINTBASE");
		}

		s.setSchema((String)sqlPath.elementAt(0));

	}

	public int getCommandId() {
		return 20;
	}

	public void setSchemaName(parseToken value) {
		schemaToken.setOwnerToken(value);
	}

	public void setRestrict(boolean value) {
		restrict = value;
	}

	public String getSchemaName() {
		return schemaToken.getSchemaToken().getStringValue();
	}

	public void setSchemaToken(SchemaName schemaName) {
		this.schemaToken.setSchemaToken(schemaName.getSchemaToken());
	}

	/**
	 * One command and node are reused for every routine; the node is cleared each pass so values
	 * from the previous routine don't leak.
	 */
	private void dropRoutinesInSchema(int oui)
		throws dbexcpException {
		// First drop routines

		collxnIEnumerator ops = SystemCatalog.getOpsForSchema(oui);
		if (ops.hasMoreElements() && !restrict) {
			Object argv [] = new Object[1];
			argv[0] = getSchemaName();
			throw new dbexcpException(15091, argv);
		}

		// Create a drop routine command
		DropRoutineCommand drc = new DropRoutineCommand();

		// Need to create Func Node
		FunctionNode fn = new FunctionNode();

		// drop all routines in this scheme
		while (ops.hasMoreElements()) {
			// get routine
			ObjectNameEntry on = (ObjectNameEntry) ops.nextElement();

			// clear function node
			fn.clear();

			// create database table reference
			SubqueryReference tref = new SubqueryReference();

			// Set correlation name
			TableReferenceBase tr = new TableReferenceBase();
			tr.setCorrelationName(schemaToken.getSchemaToken());

			// Table name
			parseToken t = new parseToken();
			t.setStringValue(on.getName());
			tr.setTableName(t);

			tref.setTableReference(tr);

			int opuid = on.getRoutineId();
			tref.setObjectId(opuid);
			tref.setSchemaId(oui);

			// set the reference
			fn.setReference(tref);

			// Set the function name
			fn.setFunction(schemaToken.getSchemaToken(), t, on.getRoutineType(), null);

			drc.setRoutineDefinition(fn);

			drc.execute();
		}
	}

	/**
	 * Reuses one token, reference and command for all tables; entries with table id 3 go through
	 * the other command and are skipped when no table by that name exists.
	 */
	private void dropTablesInSchema(int oui) throws dbexcpException {
		// now drop tables

		collxnIEnumerator itid = SystemCatalog.getTablesForSchema(oui);
		if (itid.hasMoreElements() && !restrict) {
			Object argv [] = new Object[1];
			argv[0] = getSchemaName();
			throw new dbexcpException(15093, argv);
		}

		// create drop table command
		// set correlation name
		parseToken t = new parseToken();

		// set table name

		TableReferenceBase tr = new TableReferenceBase();

		tr.setCorrelationName(schemaToken.getSchemaToken());

		DropTableCommand dtc = new DropTableCommand();

		ColumnNullability actn = new ColumnNullability();

		while (itid.hasMoreElements()) {
			IndexColumnDescriptor id = (IndexColumnDescriptor) itid.nextElement();
			t.setStringValue(id.getName());

			// Set the table name
			tr.setTableName(t);

			if (id.getTableId() == 3) {

				if (SystemCatalog.findTableByNames(this.schemaToken.getSchemaToken().getStringValue(),
												   id.getName()) == null) {
					continue;
				}

				actn.setObjectName(tr);

				actn.execute();

			} else {
				// Set table reference
				dtc.setObjectName(tr);
				dtc.execute();
			}
		}
	}

	/**
	 * Dependents are only recorded here; 15094 is raised first when any exist and restrict is
	 * false.
	 */
	private void dropTriggersInSchema(int oui) throws dbexcpException {
		// drop the triggers

		collxnIEnumerator entries = SystemCatalog.getSysTableEntriesForSchema(oui);

		if (entries.hasMoreElements() && !restrict) {
			Object argv [] = new Object[1];
			argv[0] = getSchemaName();
			throw new dbexcpException(15094, argv);
		}

		// handle dependant triggers
		parseToken t = new parseToken();

		TableReferenceBase tr = new TableReferenceBase();

		tr.setCorrelationName(schemaToken.getSchemaToken());

		DependencyRecorder udv = new DependencyRecorder();

		while (entries.hasMoreElements()) {
			SysTableEntry ts = (SysTableEntry) entries.nextElement();
			udv.record(ts.getObjectId(), ts.getOrdinal());
		}
	}

	private String getOwnerName() {
		return schemaToken.getOwnerToken().getStringValue();
	}

	private sessionManager getSessionManagerInstance() {
		return sessionManager.getSessionManager();
	}

	/**
	 * Removes the dropped schema from the SQL path stored for the given user.
	 *
	 */
	private void removeSchemaFromPath(String cn) throws dbexcpException {
		UserInfoEntry ui = SystemCatalog.getUserInfoByName(cn);
		String sqlPath = ui.getSqlPath();
		// Disassemble the path
		StringTokenizer st = new StringTokenizer(sqlPath, ",");

		StringBuffer np = new StringBuffer();

		boolean first = true;

		while (st.hasMoreTokens()) {
			// For each token do not include the dropping scheme value in the
			// new SQLPath

			String s3 = st.nextToken().trim();
			if (s3.equalsIgnoreCase(getSchemaName())) {
				continue;
			}

			if (first) {
				first = false;
			} else {
				np.append(", ");
			}
			np.append(s3);
		}

		ui.setSqlPath(np.toString());
		ui.update();
	}
}
