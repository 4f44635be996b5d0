/*
 * Holds the parsed parts of a privilege statement, filled in by a parser through the setters, and
 * in execute walks each grantee entry to dispatch object, column, routine or schema privilege
 * checks. A grantee whose type is standard or equals 6, or that matches the secondary token, is
 * skipped with a session warning rather than an exception. raisePrivilegeError builds names and a
 * privilege word into warning 1010, 1011, 1022 or 1023, and resolveGrantee turns the item's
 * grantee text into the granteeId field. tokenSource must be set before the primary or secondary
 * token accessors are used, since they delegate to it.
 */
package com.taldevex.command;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.Descriptor;
import com.taldevex.def.QualifiedName;
import com.taldevex.def.ReferencePair;
import com.taldevex.def.TableDef;
import com.taldevex.def.TokenSource;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.exp.QueryExpression;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.RowHandle;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.PasswordHasher;

public class PrivilegeCommand
	extends TransactionalCommand
{

	/**
	 * For opcode 187, the first character of each token is a privilege letter, and each token is
	 * paired with the tokenLists element at the same position.
	 */
	private collxnVector	tokens		= new collxnVector();
	/**
	 * For opcode 187, each element is a list of column names for the matching token, and an empty
	 * list means the whole object. For opcodes 86, 150 and 166, only the first element of the
	 * first list is read, as a QueryExpression.
	 */
	private collxnVector	tokenLists	= new collxnVector();

	/**
	 * Stays -1 until setOpcode runs. The switch in execute matches only 86, 150, 166 and 187, so
	 * any other value checks nothing for a grantee.
	 */
	private int				opcode		= -1;
	private TokenSource			tokenSource	= null;
	private boolean			enabled		= false;
	private RowHandle		statement	= null;
	private collxnVector	values		= null;
	private collxnVector	entries		= null;
	private ReferencePair				item;

	/**
	 * Set by resolveGrantee. execute passes this field as the grantorId argument of every check,
	 * while its own per-entry local of the same name is passed as granteeId.
	 */
	private int				granteeId	= 0;

	private boolean			multiValued	= false;


	public PrivilegeCommand()
	{
	}


	public void addTokenList( collxnVector list )
	{
		tokenLists.addElement( list );
	}


	public void addToken( parseToken token )
	{
		tokens.addElement( token );
	}


	public collxnVector getTokenLists()
	{
		return tokenLists;
	}


	public collxnVector getEntries()
	{
		return entries;
	}


	/**
	 * Throws NullPointerException until setTokenSource has been called.
	 */
	public parseToken getPrimaryToken()
	{
		return tokenSource.getPrimaryToken();
	}


	public int getOpcode()
	{
		return opcode;
	}


	public collxnVector getTokens()
	{
		return tokens;
	}


	public parseToken getSecondaryToken()
	{
		return tokenSource.getSecondaryToken();
	}


	public boolean isEnabled()
	{
		return enabled;
	}


	public RowHandle getStatement()
	{
		return statement;
	}


	public collxnVector getValues()
	{
		return values;
	}


	public ReferencePair getItem()
	{
		return item;
	}


	public int getGranteeId()
	{
		return granteeId;
	}


	public boolean isMultiValued()
	{
		return multiValued;
	}


	public void setTokenLists( collxnVector value )
	{
		tokenLists = value;
	}


	public void setEntries( collxnVector value )
	{
		entries = value;
	}


	public void setTokenSource( TokenSource token )
	{
		tokenSource = token;
	}


	public void setSecondaryToken( parseToken primary )
	{
		tokenSource.setSecondaryToken( primary );
	}


	public void setOpcode( int value )
	{
		opcode = value;
	}


	public void setTokens( collxnVector value )
	{
		tokens = value;
	}


	public void setEnabled( boolean value )
	{
		enabled = value;
	}


	public void setStatement( RowHandle value )
	{
		statement = value;
	}


	public void setValues( collxnVector value )
	{
		values = value;
	}


	public void setItem( ReferencePair value )
	{
		item = value;
	}


	public void setGranteeId( int id )
	{
		granteeId = id;
	}


	public void setMultiValued( boolean bool )
	{
		multiValued = bool;
	}


	public void execute()
		throws dbexcpException
	{
		String name;
		boolean isRole;

		// Each entry is a ReferencePair whose second part's string is the grantee name.
		collxnIEnumerator it = getEntries().elements();
		while ( it.hasMoreElements() )
		{
			name = ( ( ReferencePair ) it.nextElement() ).getSecond().getStringValue();

			BooleanValue result = new BooleanValue();
			// lookupType returns the grantee id and stores the role flag in result.
			int granteeId = PasswordHasher.lookupType( name, result );
			isRole = result.getBoolean();

			// A warning with code 1020 names the grantee, and the loop moves to the next entry, so
			// one rejected name does not stop the others.
			if ( PasswordHasher.isStandardType( granteeId ) ||
				 granteeId == 6 )
			{
				Object[] args = new Object[ 1 ];
				args[ 0 ] = name;

				getSessionMgr();
				
				sessionManager.getCurrentSession().addWarning
					( new dbexcpException( 1020, args ) );
				continue;
			}

			// In multi-valued mode, each pair in values has its second string turned into a schema
			// code by typeCodeOf, and there is one schema check per pair.
			if ( isMultiValued() )
			{
				// one check per listed schema
				collxnIEnumerator iter = getValues().elements();
				while ( iter.hasMoreElements() )
				{
					ReferencePair pair = ( ReferencePair ) iter.nextElement();

					checkSchemaPrivilege( granteeId,
										  PasswordHasher.typeCodeOf( pair.getSecond().getStringValue() ),
										  getGranteeId(),
										  isRole );
				}
			}
			else
			{
				// grantee matches the secondary token
				if ( granteeId == PasswordHasher.findType( getSecondaryToken().getStringValue() ).getCode() )
				{
					// A grantee equal to the secondary token's type gets warning 1021 and no
					// checks.
					Object[] args = new Object[ 1 ];
					args[ 0 ] = name;

					getSessionMgr();
					
					sessionManager.getCurrentSession().addWarning
						( new dbexcpException( 1021, args ) );
					continue;
				}

				switch (getOpcode())
				{

					case 86:
					case 150:
					case 166:
					{
						// The routine's schema and object ids come from the descriptor of the
						// target of the first expression in the first token list, and they are
						// checked with privilege letter "E".
						Descriptor desc = ( ( QueryExpression ) ( ( collxnVector ) getTokenLists().firstElement() ).firstElement() )
								.getTarget().getDescriptor();
						checkRoutinePrivilege( desc.getSchemaId(),
											   desc.getObjectId(),
											   "E",
											   granteeId,
											   getGranteeId(),
											   isRole );
						break;
					}

					case 187:
					{

						// statement must be set for opcode 187; the table supplies the kind, owner
						// id and table id used by every check below.
						TableDef tableDef = getStatement().getTable();

						int nameType = tableDef.getKind();
						int schemaId = tableDef.getOwnerId();
						int objectId = tableDef.getTableId();

						collxnVector columns = null;
						// The two enumerators advance in step. When a token is skipped, its list
						// is consumed too, so the pairs stay aligned. Example on kind 3 with
						// tokens SELECT, REFERENCES, UPDATE and lists [], [a], [b]: REFERENCES is
						// dropped along with [a], and UPDATE is checked against column b.
						collxnIEnumerator lists = getTokenLists().elements();
						collxnIEnumerator tokens = getTokens().elements();

						while (tokens.hasMoreElements())
						{
							// The privilege letter is the token's first character, so "SELECT"
							// becomes "S".
							String type = ( ( parseToken ) tokens.nextElement() ).getStringValue().substring( 0, 1 );

							// REFERENCES and TRIGGER are skipped for table kind 3
							if (nameType == 3)
							{
								if (type.equals("R") || type.equals("T"))
								{
									if (lists.hasMoreElements())
										lists.nextElement();
									continue;
								}
							}

							// When the lists run out, columns keeps the previous list, so a token
							// without its own list reuses the last one.
							if (lists.hasMoreElements())
							{
								columns = (collxnVector) lists.nextElement();
							}

							// An empty column list gives one object-level check. Otherwise there
							// is one column-level check per listed column.
							if (columns.size() == 0)
							{
								checkObjectPrivilege( schemaId,
													  objectId,
													  type, granteeId,
													  getGranteeId(),
													  isRole );
							}
							else
							{
								int column = -1;
								collxnIEnumerator l = columns.elements();
								while (l.hasMoreElements())
								{
									QualifiedName qn = (QualifiedName) l.nextElement();
									// The column name is resolved to its position in the table,
									// which is passed as the column id.
									column = tableDef.findColumn( qn.getName().getStringValue() ).getPosition();

									checkColumnPrivilege( schemaId,
														  objectId,
														  column,
														  type, granteeId,
														  getGranteeId(),
														  isRole );
								}
							}

						}
						break;
					}
				}

			}
		}

		// Runs after all entries, including entries that were skipped with warnings.
		finish2();
	}


	public void checkObjectPrivilege( int oId,
									  int tId,
									  String type,
									  int granteeId,
									  int grantorId,
									  boolean isRole )
		throws dbexcpException
	{}


	public void checkColumnPrivilege( int oId,
									  int tId,
									  int cId,
									  String type,
									  int granteeId,
									  int grantorId,
									  boolean isRole )
		throws dbexcpException
	{}


	public void checkRoutinePrivilege( int oId, int rId, String type, int granteeId, int grantorId, boolean isRole )
		throws dbexcpException
	{}


	public void checkSchemaPrivilege( int oId, int granteeId, int grantorId, boolean isRole )
		throws dbexcpException
	{}


	public void finish2() throws dbexcpException
	{
	}


	public void raisePrivilegeError( boolean isRole,
									 int grantorId,
									 int granteeId,
									 boolean grantorIsRole,
									 String objectType,
									 int columnId,
									 int sysId,
									 int objId,
									 int colId )
		throws dbexcpException
	{
		// An empty type name falls back to typeLabelOf for the grantor.
		String grantorName = PasswordHasher.typeNameOf( grantorId );

		if (grantorName.equals(""))
			grantorName = PasswordHasher.typeLabelOf(grantorId);

		String granteeName = null;
		// grantorIsRole chooses between the label and the name for the grantee, not for the
		// grantor.
		if ( grantorIsRole )
			granteeName = PasswordHasher.typeLabelOf(granteeId);
		else
			granteeName = PasswordHasher.typeNameOf(granteeId);

		// A columnId other than -1 gives a three-argument warning that names the label of
		// columnId. Otherwise a four-argument warning names a privilege and a qualified object.
		if ( columnId != -1 )
		{
			Object[] args = new Object[ 3 ];
			args[ 0 ] = grantorName;
			args[ 1 ] = PasswordHasher.typeLabelOf(columnId);
			args[ 2 ] = granteeName;

			// Every outcome is added as a session warning, and nothing is thrown. isRole chooses
			// 1023 over 1011 here.
			if ( isRole )
			{
				getSessionMgr();
				
				sessionManager.getCurrentSession().addWarning
					( new dbexcpException( 1023, args ) );
			}
			else
			{
				getSessionMgr();
				sessionManager.getCurrentSession().addWarning
					( new dbexcpException( 1011, args ) );
			}
		}
		else
		{
			// The object name falls back to fallbackObjectName when objectNameOf gives an empty
			// string.
			String schemaName = PasswordHasher.schemaOf( sysId );
			String objectName = PasswordHasher.objectNameOf( sysId, objId );
			if (objectName.equals(""))
				objectName = PasswordHasher.fallbackObjectName(sysId,objId);

			String colName = "";
			// A colId of -1 leaves no suffix. Otherwise "." plus the formatted suffix is appended
			// after the object name.
			if ( colId != -1 )
				colName = "." + PasswordHasher.formatSuffix( objId, colId );

			// The letter maps to its privilege word, for example "I" to "INSERT"; an unrecognised
			// letter leaves "?".
			String privs = "?";

			if (objectType.equals("S"))
				privs = "SELECT";
			else if (objectType.equals("I"))
				privs = "INSERT";
			else if (objectType.equals("U"))
				privs = "UPDATE";
			else if (objectType.equals("D"))
				privs = "DELETE";
			else if (objectType.equals("R"))
				privs = "REFERENCES";
			else if (objectType.equals("T"))
				privs = "TRIGGER";

			// args[3] joins schema, object and suffix, so schema s, object o and suffix .c give
			// "s.o.c".
			Object[] args = new Object[ 4 ];
			args[ 0 ] = grantorName;
			args[ 1 ] = privs;
			args[ 2 ] = granteeName;
			args[ 3 ] = schemaName + "." + objectName + colName;

			// isRole chooses 1022 over 1010 for object-level warnings.
			if ( isRole )
			{
				getSessionMgr();
				sessionManager.getCurrentSession().addWarning
					( new dbexcpException( 1022, args ) );
			}
			else
			{
				getSessionMgr();
				sessionManager.getCurrentSession().addWarning
					( new dbexcpException( 1010, args ) );
			}
		}
	}


	public boolean resolveGrantee( BooleanValue outValue )
		throws dbexcpException
	{
		boolean isRole = false;

		// outValue stays false unless the grantee went through the general lookup branch.
		outValue.setBoolean( false );

		getSessionMgr();
		UserSession session = sessionManager.getCurrentSession();

		String grantee = item.getSecond().getStringValue();
		// For CURRENT_USER, the id comes from session.getMaxRows(), and the item is rewritten to
		// the session's user name so later readers see the real name.
		if ( grantee.equals( "CURRENT_USER" ) )
		{
			granteeId = session.getMaxRows();
			item.getSecond().setStringValue( session.getUserName() );
		}
		else if ( grantee.equals( "CURRENT_ROLE" ) )
		{
			// CURRENT_ROLE needs a non-empty cursor name on the session, or error 15075 is thrown.
			if ( session.getCursorName().equals( "" ) )
				throw new dbexcpException(15075);

			// set role to active role
			granteeId = session.getFetchSize();
			item.getSecond().setStringValue( session.getCursorName() );

			isRole = true;
		}
		else if ( ! PasswordHasher.isOwnerOf(
				session.getMaxRows(), session.getFetchSize() ) )
		{
			// The isOwnerOf test applies only after both CURRENT_ keywords have been ruled out, so
			// a failing session gets 15088 even for PUBLIC.
			throw new dbexcpException(15088);
		}
		else if ( grantee.equals( "PUBLIC" ) )
		{
			// PUBLIC is refused with 15072 only once the isOwnerOf test has passed.
			Object[] args = new Object[ 1 ];
			args[ 0 ] = "PUBLIC";
			throw new dbexcpException(15072, args);
		}
		else
		{
			BooleanValue result = new BooleanValue();
			granteeId = PasswordHasher.lookupType( grantee, result );
			isRole = result.getBoolean();
			outValue.setBoolean( true );
		}

		// Returns true for CURRENT_ROLE, false for CURRENT_USER and PUBLIC paths, and the lookup's
		// role flag for any other name.
		return isRole;
	}


	protected sessionManager getSessionMgr()
	{
		return sessionManager.getSessionManager();
	}
}
