package com.taldevex.parse;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.PrivilegeCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.NamedItem;
import com.taldevex.def.QualifiedName;
import com.taldevex.def.ReferencePair;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.QueryExpression;
import com.taldevex.ref.RowHandle;

/**
 * parseGrantRevoke class to support parsing of Grants and Revokes for tables
 * and methods
 *
 */
public abstract class parseGrantRevoke extends parseDDL {

	/**
	 * privilege name (eg ALL, SELECT)
	 */
	private String privilegeName = " ";

	/**
	 * Return the privilege.
	 */
	protected String getPrivilegeName() {
		// Returns a single space until parsePrivileges or an add*Privileges method records a name.
		// Callers must treat " " as "nothing recorded yet".
		return (this.privilegeName);
	}

	/**
	 * parse a column list
	 */
	protected collxnVector parseColumnList()
			throws dbexcpException {
		collxnVector cList  = new collxnVector();

		// The column list is optional. With no "(" an empty vector is returned, so an empty list
		// means the privilege applies to the whole table.
		if (accept(514)) {				// "("
			do {
				QualifiedName qualName = parseQualifiedName();
				ColumnExpression exp = new ColumnExpression(qualName);
				// Each column is registered as a ColumnExpression so it can be resolved, and its
				// name is also kept in the returned list.
				addColumnExpression(exp);
				cList.addElement(qualName);
			} while (accept(505));		// ","
			expect(526);				// ")"
		}
		return cList;
	}

	/**
	 * parse a comma separated list of names
	 */
	protected collxnVector parseNameList() throws dbexcpException {
		collxnVector nameList  = new collxnVector();

		// At least one name is always parsed, so an empty list is never returned.
		do {
			nameList.addElement(parseSingleName());
		} while(accept(505));			// ","
		return nameList;
	}

	/**
	 * Parse a grant object
	 * @param pCommand is a PrivilegeCommand object
	 */
	protected void parseGrantObject (PrivilegeCommand pCommand)
		throws  dbexcpException {

		// The savepoint lets the FUNCTION, PROCEDURE, ROUTINE and TABLE cases rewind so that
		// nextToken() hands back the object keyword itself as the opcode.
		parseSavePoint sp = savePoint();
		int lex = getCurrentType();
		switch (lex) {

		// GRANT FUNCTION
		// GRANT PROCEDURE
		// REVOKE FUNCTION
		// REVOKE PROCEDURE
		case 86:
		// FUNCTION and PROCEDURE fall through to the ROUTINE path; the opcode then records which
		// of the three keywords was written.
		case 150:

		// GRANT ROUTINE
		// REVOKE ROUTINE
		case 166:
			//
			// reset to FUNCTION, PROCEDURE, or ROUTINE
			//
			restoreSavePoint(sp);
			int opcode = nextToken().getType();
			pCommand.setOpcode(opcode);
			addRoutinePrivileges(pCommand);

			QueryExpression qExp = new QueryExpression();

			NamedItem  methodName = parseNamedItem();
			pCommand.setTokenSource(methodName);

			// Routine privileges carry the parsed argument value list so that one overload can be
			// told from another.
			qExp.initialize(methodName.getName(), methodName.getId(),
							pCommand.getOpcode(), parseValueList(qExp));

			collxnVector vList = new collxnVector();
			vList.addElement(qExp);
			pCommand.addTokenList(vList);
			break;



		// GRANT SPECIFIC
		// REVOKE SPECIFIC
		case 182:
			// SPECIFIC takes no restoreSavePoint, so this nextToken() consumes the token after the
			// current one. The query expression is then built with opcode 166 (ROUTINE) and an
			// empty argument list.
			opcode = nextToken().getType();
			pCommand.setOpcode(opcode);
			addRoutinePrivileges(pCommand);

			qExp = new QueryExpression();

			methodName = parseNamedItem();		// specific method name
			pCommand.setTokenSource(methodName);
			qExp.initialize(methodName.getName(), methodName.getId(),
							methodName.getId(),
							166,				// ROUTINE
							new collxnVector());
			vList = new collxnVector();
			vList.addElement(qExp);
			pCommand.addTokenList(vList);
			break;

		// GRANT TABLE
		// REVOKE TABLE
		case 187:
			restoreSavePoint(sp);
			opcode = nextToken().getType(); // "TABLE"
			pCommand.setOpcode(opcode);
			addTablePrivileges(pCommand);
			RowHandle handle = resolveColumnRef();
			pCommand.setItem(handle.getItem());
			pCommand.setStatement(handle);

			break;

		// GRANT table
		// REVOKE table
		default:
			restoreSavePoint(sp);
			// With no object keyword, a bare object name is taken as a table. The savepoint is
			// restored so the name is parsed from its start.
			pCommand.setOpcode(187);		// TABLE
			addTablePrivileges(pCommand);
			handle = resolveColumnRef();
			pCommand.setItem(handle.getItem());
			pCommand.setStatement(handle);

			break;
		}
	}

	/**
	 * parse a list of grant privileges
	 * @param pCommand is a PrivilegeCommand object
	 */
	protected void parsePrivileges(PrivilegeCommand pCommand)
		throws dbexcpException {
		do {
			int lex = getCurrentType();
			switch(lex) {
			case 59		:	// DELETE
			case 197	:	// TRIGGER
				pCommand.addToken(getCurrentToken());
				pCommand.addTokenList(new collxnVector());
				break;

			case 5		:	// ALL
				// ALL PRIVILEGES sets the enabled flag, which ends the privilege loop. The
				// add*Privileges methods later expand it to the concrete privilege list.
				if (accept(149)) {	// PRIVILEGES
					// all privileges on grant/revoke, no column list
					pCommand.addTokenList(new collxnVector());
					pCommand.setEnabled(true);
				}
				else {
					//
					// "ALL" by itself does not allow a column list
					//
					if (privilegeName.equals(" ")) {
						this.privilegeName= "ALL";
					}
					break;
				}
				break;

			case 156	:	// REFERENCES
			case 101	:	// INSERT
			case 173	:	// SELECT
			case 206	:	// UPDATE
				pCommand.addToken(getCurrentToken());
				// Only these four privileges can take a column list. DELETE and TRIGGER get an
				// empty list, which keeps tokens and token lists paired one to one.
				pCommand.addTokenList(parseColumnList());
				break;

			case 73		:	// EXECUTE
				// EXECUTE adds no token list, unlike the table privileges above.
				pCommand.addToken(getCurrentToken());
				break;

			default:
				if (privilegeName.equals(" ")) {
					// An unrecognised token is not added to the command. Its text is only
					// remembered, for a caller to check through getPrivilegeName().
					this.privilegeName= getCurrentToken().getStringValue();
				}
			}
		}
		while ((!pCommand.isEnabled()) && (accept(505)));	// ","
	}

	/**
	 * parse an optional GRANTED BY clause; defaults to CURRENT_USER
	 */
	protected ReferencePair parseGrantee() throws dbexcpException {
		// Without GRANTED BY the grantor is a pair whose secondary is the token CURRENT_USER.
		if (accept(288)) {		// GRANTED
			expect(22);			// BY
			return parseSingleName();
		}
		else {
			ReferencePair namePair = new ReferencePair();
			namePair.setSecondary(new parseToken("CURRENT_USER"));
			return namePair;
		}
	}

	/**
	 *  for ALL PRIVILEGES add EXECUTE to the command; otherwise remember
	 *  a privilege name other than EXECUTE
	 */
	private void addRoutinePrivileges(PrivilegeCommand pCommand)
			throws dbexcpException  {
		if (pCommand.isEnabled()) {
			parseToken token   = new parseToken();
			token.setStringValue("EXECUTE");
			pCommand.addToken(token);
		}
		else if (this.privilegeName.equals(" ")) {
			collxnIEnumerator enm = pCommand.getTokens().elements();
			while(enm.hasMoreElements()) {
				parseToken parseToken = (parseToken) enm.nextElement();
				String privname = parseToken.getStringValue();
				// A privilege other than EXECUTE on a routine is recorded; with several, the last
				// one in the token list wins.
				if (!privname.equals("EXECUTE")) {
					this.privilegeName= privname;
				}
			}
		}
	}

	/**
	 *  for ALL PRIVILEGES add every table privilege to the command;
	 *  otherwise remember an EXECUTE privilege name
	 */
	private void addTablePrivileges(PrivilegeCommand pCommand)
			throws dbexcpException  {
		if (pCommand.isEnabled()) {
			parseToken token   = new parseToken();

			token.setStringValue("SELECT");
			parseToken token2   = new parseToken();
			token2.setStringValue("INSERT");
			parseToken token3   = new parseToken();
			token3.setStringValue("UPDATE");
			parseToken token4   = new parseToken();
			token4.setStringValue("DELETE");
			parseToken token5   = new parseToken();
			token5.setStringValue("REFERENCES");
			parseToken token6   = new parseToken();
			token6.setStringValue("TRIGGER");

			pCommand.addToken(token);
			pCommand.addToken(token2);
			pCommand.addToken(token3);
			pCommand.addToken(token4);
			pCommand.addToken(token5);
			pCommand.addToken(token6);
		}
		else if (this.privilegeName.equals(" ")) {
			collxnIEnumerator enm = pCommand.getTokens().elements();
			while(enm.hasMoreElements()) {
				parseToken parseToken = (parseToken) enm.nextElement();
				String privname = parseToken.getStringValue();
				// EXECUTE is recorded because it is the privilege that does not belong to a table
				// object.
				if (privname.equals("EXECUTE")) {
					this.privilegeName= privname;
				}
			}
		}
	}
}
