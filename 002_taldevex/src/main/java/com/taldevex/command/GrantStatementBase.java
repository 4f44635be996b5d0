/*
 * Holds the parsed parts of a grant-style statement, which setters fill before execute runs:
 * privilege tokens, one column vector per token, an op code, a table context, and the grantee,
 * column and object lists. execute walks the object list, resolves each grantee name through
 * SystemCatalog to an id and a role flag, and then either adds a warning, checks each column, or
 * dispatches on the op code to a check hook. Every check hook and afterExecute are empty here, so
 * subclasses supply the real checks. throwPrivilegeError builds warning text from catalog names,
 * and resolveGrantee maps the current item onto userId.
 */
package com.taldevex.command;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.QualifiedName;
import com.taldevex.def.SessionProperties;
import com.taldevex.def.SubqueryReference;
import com.taldevex.def.TableDefinition;
import com.taldevex.def.TableReferenceBase;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.exp.FunctionNode;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.TableRef;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;

public class GrantStatementBase extends Command
{

	////////////////////////////////////////////////////////////////////////////
	//		ATTRIBUTES
	////////////////////////////////////////////////////////////////////////////

	private collxnVector            	tokens = new collxnVector();
	/**
	 * In op code 187 these vectors are consumed in step with the tokens, one vector of
	 * QualifiedName per token; the other cases read only the first element of the first vector,
	 * cast to FunctionNode.
	 */
	private collxnVector           	 	vectorLists = new collxnVector();

	/**
	 * Stays -1 until setOpCode is called; no switch case in execute matches -1, so no object check
	 * runs.
	 */
	private int 	opcode = -1;
	/**
	 * getCurrentToken, getSecondToken and setContextToken all dereference this, so setContext must
	 * come first or they throw NullPointerException.
	 */
	private TableReferenceBase 	context = null;
	private boolean						grantOption = false;
	private TableRef					referenceInfo	= null;	
	/**
	 * Read by execute only when columnLevel is true.
	 */
	private collxnVector            	columnList = null;
	/**
	 * Grantees; execute enumerates this without a null check, so it must be set before execute.
	 */
	private collxnVector					objectList = null;

	/**
	 * resolveGrantee reads this item's name and may overwrite it with the session's user or role
	 * name.
	 */
	private SessionProperties			currentItem;
	/**
	 * Passed as the grantor argument to every check hook; set either directly or by
	 * resolveGrantee.
	 */
	private int userId;
	private boolean columnLevel = false;


	public GrantStatementBase()
	{
		super();
	}

	////////////////////////////////////////////////////////////////////////////
	//		PUBLIC METHODS
	////////////////////////////////////////////////////////////////////////////
	public void addVector(collxnVector v)
	{
		vectorLists.addElement(v);
	}


	public void addToken(parseToken t)
	{
		tokens.addElement(t);
	}

	public collxnVector getVectorList()
	{
		return vectorLists;
	}

	public collxnVector getObjectList() {
		return objectList;
	}

	public parseToken getCurrentToken()
	{
		return context.getTableName();
	}

	public int getOpCode()
	{
		return opcode;
	}

	public collxnVector getTokens()
	{
		return tokens;
	}

	/**
	 * execute compares each grantee id with the id of the user whose name is this correlation
	 * token.
	 */
	public parseToken getSecondToken()
	{
		return context.getCorrelationName();
	}

	public boolean isGrantOption() {
		return grantOption;
	}

    public TableRef getReferenceInfo()
	{
		return referenceInfo;
	}

	public collxnVector getColumnList()
	{
		return columnList;
	}

	public SessionProperties getCurrentItem() {
		return currentItem;
	}

	public int getUserId() {
		return userId;
	}

	public boolean isColumnLevel() {
		return columnLevel;
	}

	public void setVectorList(collxnVector collxnVectorlist)
	{
		vectorLists = collxnVectorlist;
	}

	public void setObjectList(collxnVector v)
	{
		objectList = v;
	}

    public void setContext(TableReferenceBase tr)
	{
		context = tr;
	}

	/**
	 * Writes into the shared context object rather than replacing it, so any other holder of that
	 * reference sees the change.
	 */
	public void setContextToken(parseToken ptoken)
	{
		context.setCorrelationName(ptoken);
	}

	public void setOpCode(int opcode1)
	{
		opcode = opcode1;
	}

	public void setTokens(collxnVector items)
	{
		tokens = items;
	}

	public void setGrantOption(boolean grantOption) {
		this.grantOption = grantOption;
	}

	public void setReferenceInfo(TableRef trf)
	{
		referenceInfo = trf;
	}

	public void setColumnList(collxnVector cv) {
		columnList = cv;
	}

	public void setCurrentItem(SessionProperties currentItem) {
		this.currentItem = currentItem;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setColumnLevel(boolean columnLevel) {
		this.columnLevel = columnLevel;
	}

	/**
	 * Resolves each grantee and runs the privilege checks for it.
	 */
	public void execute() throws dbexcpException {

		String userName;
		String columnName;
		boolean isRole;
		int userOwnerId;
		collxnIEnumerator e3;
		collxnIEnumerator e2;
		collxnIEnumerator e1;

		// The loop goes grantee by grantee, and a warning for one grantee does not stop the loop.
		for (e1 = getObjectList().elements(); e1.hasMoreElements(); ) {
			userName =
				((SessionProperties) e1.nextElement()).getName().getStringValue();
			BooleanValue booleanValue = new BooleanValue();
			// Returns the principal id and writes the role flag into booleanValue.
			userOwnerId = SystemCatalog.resolvePrincipalId(userName, booleanValue);
			isRole = booleanValue.booleanValue();
			// Privileged principals and id 6 only get warning 1020, and no check runs for them.
			if (SystemCatalog.isPrivilegedUser(userOwnerId)
				|| userOwnerId == 6) {
				Object[] args = { userName };
                sessionMgr();
                sessionManager.getCurrentSession().addWarning(
					new dbexcpException(1020, args));
			}
			else if (isColumnLevel()) {

				// Column level ignores the op code: each column name is mapped by getOwIdByName
				// and passed as the second argument of checkRolePrivilege.
				for (e2 = getColumnList().elements(); e2.hasMoreElements(); ) {
					columnName =
						((SessionProperties) e2.nextElement()).getName().getStringValue();
					checkRolePrivilege(userOwnerId,
						SystemCatalog.getOwIdByName(columnName),
						getUserId(), isRole);
                }
            }
            else if (userOwnerId
				== SystemCatalog.getUserByName(getSecondToken().getStringValue()).getId()){
				Object[] args = { userName };
                sessionMgr();
                sessionManager.getCurrentSession().addWarning(
					new dbexcpException(1021, args));
			} else {

				// Op codes outside the listed cases fall through with no check.
				switch (getOpCode()) {

					case 86:
					case 150:
					case 166: {
						SubqueryReference sr = ((FunctionNode)((collxnVector) getVectorList().firstElement()).firstElement()).getRef().getSubqueryReference();
						checkObjectPrivilege(sr.getSchemaId(), sr.getObjectId(), "E",
							userOwnerId, getUserId(), isRole);
						break;
                    }

					case 187: {
						TableDefinition tabledef = getReferenceInfo().getTableDef();
						int objectType = tabledef.getDefType();
						int objectId = tabledef.getObjectId();
						int schemaId = tabledef.getTableNumber();

						collxnVector cv = null;
						collxnIEnumerator vectors = getVectorList().elements();
                		for (e2 = getTokens().elements(); e2.hasMoreElements(); ) {
							// Only the first character is kept, so a token whose string starts
							// with "S" yields "S", which throwPrivilegeError shows as SELECT.
							String operator =
					((parseToken)e2.nextElement()).getStringValue().substring(0,1);
							// For object type 3, "R" and "T" are skipped before a vector is taken,
							// so the skipped tokens consume no column vector.
							if ((objectType == 3) && (operator.equals(
								"R") || operator.equals("T"))) {
								continue;
							}
							// Once the vectors run out, cv keeps the last one taken, so later
							// tokens reuse that column list.
							if (vectors.hasMoreElements()) {
								cv = (collxnVector) vectors.nextElement();
							}
							// An empty column vector means a table-level check; otherwise one
							// column check runs per named column.
							if (cv.size() == 0) {
								checkPrivilege(
									objectId,
									schemaId,
									operator,
									userOwnerId,
									getUserId(),
									isRole);
							}
							else {
								for (e3 = cv.elements(); e3.hasMoreElements();) {
									columnName =
										((QualifiedName)e3.nextElement()).getName().getStringValue();
									// Column names are resolved to ids through the table
									// definition from referenceInfo.
									int columnId = tabledef.findColumn(columnName).getId();
									checkColumnPrivilege(
										objectId,
										schemaId,
										columnId,
										operator,
										userOwnerId,
										getUserId(),
										isRole);
								}
							}
						}
						break;
					}
				} // switch
			}
		}
		// Runs once after all grantees, even when every grantee produced only a warning.
		afterExecute();
	}

	/**
	 * Hooks for subclasses; they do nothing here.
	 */

    public void checkPrivilege(int objectType, int objectId, String priv,
			int ownerId, int grantorId, boolean isRole)
		throws dbexcpException {
	}

    /**
     * execute passes object id, schema id, column id, operator, grantee id and grantor id, in that
     * order.
     */
    public void checkColumnPrivilege(int objectType, int objectId, int columnId,
			String priv, int ownerId, int grantorId, boolean isRole)
		throws dbexcpException {
	}

    /**
     * execute passes the subquery's schema id as objectType and its object id as objectId.
     */
    public void checkObjectPrivilege(int objectType, int objectId, String priv,
			int ownerId, int grantorId, boolean isRole)
		throws dbexcpException {
	}

    /**
     * execute passes the grantee id as ownerId and the column's catalog id as userId.
     */
    public void checkRolePrivilege(int ownerId, int userId, int grantorId, boolean isRole)
		throws dbexcpException {
	}

	public void afterExecute() throws dbexcpException {
	}

	/**
	 *	Adds a warning to the current session describing the owner, privilege and grantee.
	 */
    public void throwPrivilegeError(boolean fail, int ownerId, int granteeId,
        boolean isRole, String priv, int objectType, int refId, int objectId, int columnId)
		throws dbexcpException
	{
		// The owner name comes from getOvNameById, falling back to getOwNameById when that returns
		// an empty string.
		String ownerIdentifier = SystemCatalog.getOvNameById(ownerId);
		if (ownerIdentifier.equals(""))
			ownerIdentifier = SystemCatalog.getOwNameById(ownerId);
		String granteeIdentifier;
		// The role flag chooses which catalog lookup names the grantee.
		if (isRole)
			granteeIdentifier = SystemCatalog.getOwNameById(granteeId);
		else
			granteeIdentifier = SystemCatalog.getOvNameById(granteeId);

		// A refId other than -1 selects the three-argument form (1023 on fail, 1011 otherwise); -1
		// selects the object form (1022 or 1010).
		if ( refId != -1 ) {
			String functionIdentifier = SystemCatalog.getOwNameById(refId);
			Object[] args = { ownerIdentifier, functionIdentifier,
				granteeIdentifier };
			if (fail){
				sessionMgr();
				sessionManager.getCurrentSession().addWarning(
					new dbexcpException(1023, args));
			} else {
				sessionMgr();
				sessionManager.getCurrentSession().addWarning(
					new dbexcpException(1011, args));
			}
		} else {
			// objectType is used here as a user id to obtain the schema name.
			String ownerSchema = SystemCatalog.getUserNameById(objectType);
			String objName = SystemCatalog.getIvNameOrEmpty(objectType, objectId);
			if (objName.equals(""))
				objName = SystemCatalog.getOpName(objectType, objectId);
			String colName = "";
			// A columnId of -1 adds no suffix; otherwise schema "S1", object "T1" and column "C"
			// give "S1.T1.C".
			if (columnId != -1)
				colName = "." + SystemCatalog.getNameByOrdinal(objectId, columnId);

			// Codes outside the six mapped letters show as "?".
			String privName = "?";
			if (priv.equals("S"))
				privName = "SELECT";
			else if (priv.equals("I"))
				privName = "INSERT";
			else if (priv.equals("U"))
				privName = "UPDATE";
			else if (priv.equals("D"))
				privName = "DELETE";
			else if (priv.equals("R"))
				privName = "REFERENCES";
			else if (priv.equals("T"))
				privName = "TRIGGER";
			Object[] args =
				{ ownerIdentifier,
					privName,
					granteeIdentifier,
					ownerSchema + "." + objName + colName };
			if (fail){
				sessionMgr();
				sessionManager.getCurrentSession().addWarning(
					new dbexcpException(1022, args));
			} else {
				sessionMgr();
				sessionManager.getCurrentSession().addWarning(
					new dbexcpException(1010, args));
			}
		}
	}


   	protected sessionManager sessionMgr(){
    	return(sessionManager.getSessionManager());
   	}

	/**
	 * Sets userId and returns whether the grantee is a role; booleanValue becomes true only when a
	 * named principal was looked up, and stays false for CURRENT_USER and CURRENT_ROLE.
	 */
	public boolean resolveGrantee(BooleanValue booleanValue) throws dbexcpException {
		booleanValue.setValue(false);
		boolean isrole = false;
		sessionMgr();
		Session session = sessionManager.getCurrentSession();
		String value = getCurrentItem().getName().getStringValue();
		if (value.equals("CURRENT_USER")) {
			userId = session.getResultLimit();
			// The name is rewritten so that later readers of currentItem see the actual user name
			// rather than CURRENT_USER.
			getCurrentItem().getName().setStringValue(session.getUserName());
		}
		else if (value.equals("CURRENT_ROLE")) {
			// CURRENT_ROLE needs non-empty client info, otherwise 15075 is thrown.
			if (session.getClientInfo().equals(""))
				throw new dbexcpException(15075);
			userId = session.getQueryTimeout();
			getCurrentItem().getName().setStringValue(session.getClientInfo());
			isrole = true;
		}
		else {
			// The privilege test comes before the PUBLIC test, so an unprivileged session gets
			// 15088 even for PUBLIC.
			if (!SystemCatalog.isPrivilegedFor(session.getResultLimit(), session.getQueryTimeout()))
				throw new dbexcpException(15088);
			if (value.equals("PUBLIC")) {
				Object[] args = { "PUBLIC" };
				throw new dbexcpException(15072,args);
			}
			BooleanValue isgiven = new BooleanValue();
			userId =SystemCatalog.resolvePrincipalId(value,isgiven);
			isrole = isgiven.booleanValue();
			booleanValue.setValue(true);
		}
		return isrole;
	}
}
