package com.taldevex.ctable;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defConstraint;
import com.taldevex.def.defTable;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseSavePoint;

/**
 * Parses the table-creation statement into a ctableCommand holding a new defTable, column and
 * constraint elements, an optional locale and optional table and LOB page sizes.
 */
public class ctableParser extends parseDDL
{
	/**
	 * Measured in units of 1024 bytes, because sizes are divided by 1024 before this check.
	 */
	private final int TBL_MAX_PAGESIZE = 32;

	public void parseCommand()
		throws dbexcpException
	{
		// Create the new command object
		ctableCommand cmd = new ctableCommand();
		setCommand(cmd);

		// Create the new table definition 
		defTable tableDef = new defTable();
		tableDef.addTableName(parseTableName());
		tableDef.addTableType(1);	
        tableDef.addTableOrgType((short) 1);
		cmd.setNewTable(tableDef);
	
		parseMandatoryTerm(PARSE_TYPE_LEFTPAREN);

		// When term PARSE_TYPE_LIKE follows, no elements are parsed and term PARSE_TYPE_RIGHTPAREN is then required at the end
		// of the method.
		if (!parseOptionalTerm(PARSE_TYPE_LIKE)) {

			// Counts elements, whether column or constraint group, and is increased at each PARSE_TYPE_COMMA
			// separator. It is the position passed to the column and constraint parsers.
			int colPosCount = 0;
			
			// Handle table elements (columns and constraints)
			while (true) {

				// Handle column definition unless a constraint comes first
				if (!isConstraint()) {
					defColumn newColDef = parseColumnDefinition(colPosCount);
					tableDef.addColumnDefinition(newColDef);
				}

				parseOptionalTerm(PARSE_TYPE_NULL);

				// Handle constraints if present
				while (isConstraint()) {

					// Parse constraint
					defConstraint constraintDef = parseConstraintDefinition(tableDef ,colPosCount);

					// Rename system named constraints so the name carries the positions
					// of the constrained columns instead of the current element position
					String catalogId = null;
					// Joins the constrained columns' positions with "_", e.g. positions 0 and 2
					// give "0_2". It stops at the first name with no column yet, keeping the
					// positions gathered so far.
					collxnIEnumerator colNameList = constraintDef.getConstraintColumnNames();
					while (colNameList.hasMoreElements())
					{
						String colName = (String)colNameList.nextElement();
						defColumn colDef = tableDef.getColDefOf(colName);
						if (colDef == null)
							break;
						int currIndx = colDef.getColumnPosition();
						if(catalogId == null)
							catalogId = new Integer(currIndx).toString();
						else
							catalogId += "_"+currIndx;
					}
					String indxStr = new Integer(colPosCount).toString();
					if ((catalogId != null) && (!catalogId.equals(indxStr)))
					{
						String consName = constraintDef.getConstraintName().getStringValue();
						// this part is still buggy; because the string to replace 
						// maybe happen to be other constraint's quali.
						int markerPos = consName.indexOf("_"+indxStr+"_SYSTEMNAMEDCONSTRAINT_");
						if (markerPos != -1)
						{
							// Skips the index plus its two underscores. E.g. at element 3 with
							// columns 0 and 2, "X_3_SYSTEMNAMEDCONSTRAINT_Y" becomes
							// "X_0_2_SYSTEMNAMEDCONSTRAINT_Y".
							consName = consName.substring(0,markerPos)+"_"+catalogId+"_"+consName.substring(markerPos+indxStr.length()+2,consName.length());
                            				constraintDef.getConstraintName().setStringValue(consName);
						}
					}

					tableDef.addConstraintDefinition(constraintDef);
				}

				// Term PARSE_TYPE_RIGHTPAREN ends the element list here and the method returns, so the PARSE_TYPE_RIGHTPAREN at the
				// bottom is reached only on the PARSE_TYPE_LIKE path.
				if (parseOptionalTerm(PARSE_TYPE_RIGHTPAREN)) {
					parseLocale(cmd);

					// optional table and LOB page sizes
					int tablePageSize = 0;
					int lobPageSize = 0;
					boolean tblPS_defined = false;
					boolean clbPS_defined = false;
					boolean bTbl;

					// bTbl is set by the first operand. When PARSE_TYPE_TABLE is absent and PARSE_TYPE_LOB matches, bTbl
					// is false, so the size goes to the LOB branch. Each size may be given only
					// once (10030).
					while ((bTbl = parseOptionalTerm(PARSE_TYPE_TABLE)) ||
                        	(parseOptionalTerm(PARSE_TYPE_LOB)))
					{
						parseMandatoryTerm(PARSE_TYPE_PAGESIZE);
	    
						int pageSize = parsePageSize();
						// Integer division, so 8192 gives 8 and 1500 gives 1. Only the table size
						// is limited, e.g. 65536 gives 64, which exceeds 32 and throws 10032 with
						// "64".
						pageSize = pageSize / 1024;
	    
						if (bTbl)
						{
							if (tblPS_defined)
								throw new dbexcpException(dbexcpException.dbexcpDupPageSizeDef, "Table");
		    
							if (pageSize > TBL_MAX_PAGESIZE)
                    			throw new dbexcpException(dbexcpException.dbexcpTblPageSizeTooLarge, new Integer(pageSize).toString()); 
		        			tablePageSize = pageSize;
		        			cmd.setTablePageSize(tablePageSize);	       
		        			tblPS_defined = true;
						}
						else
						{
							if (clbPS_defined)
								throw new dbexcpException(dbexcpException.dbexcpDupPageSizeDef, "LOB");
							lobPageSize = pageSize;
							cmd.setLobPageSize(lobPageSize);
							clbPS_defined = true;
						}
					}
					return;
				}

				// Without PARSE_TYPE_RIGHTPAREN, term PARSE_TYPE_COMMA must separate elements.
				parseMandatoryTerm(PARSE_TYPE_COMMA);
				colPosCount++;
			}
		}
		parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
	}

	/**
	 * Country and language codes are set together, separated by term PARSE_TYPE_LANGUAGE. Without term PARSE_TYPE_COUNTRY neither
	 * is set.
	 */
	void parseLocale(ctableCommand cmd) throws dbexcpException {
		// optional country code followed by language code
		if (parseOptionalTerm(PARSE_TYPE_COUNTRY)) {
			cmd.setCountryCode(parseLocaleCode());
			parseMandatoryTerm(PARSE_TYPE_LANGUAGE);
			cmd.setLanguageCode(parseLocaleCode());
		}
	}

	/**
	 * Lookahead only: it accepts a leading constraint term, or a term, PARSE_TYPE_PERIOD, another term and then
	 * a constraint term. parseUnwind restores the position in both cases.
	 */
	protected boolean isConstraint()    throws dbexcpException {
               
            boolean constraint = false;
            parseSavePoint st = parseGetSavePoint();
                        
            if(parseOptionalTerm(PARSE_TYPE_CONSTRAINT)||(parseOptionalTerm(PARSE_TYPE_NOT))||(parseOptionalTerm(PARSE_TYPE_UNIQUE))||(parseOptionalTerm(PARSE_TYPE_PRIMARY))||(parseOptionalTerm(PARSE_TYPE_FOREIGN))||(parseOptionalTerm(PARSE_TYPE_REFERENCES))||(parseOptionalTerm(PARSE_TYPE_CHECK)))
                constraint = true;
            else {
                	// named constraint: look past the leading terms for a constraint keyword
                	parseTerm();
                	if (parseOptionalTerm(PARSE_TYPE_PERIOD))
                	{
                		parseTerm();
                		if(parseOptionalTerm(PARSE_TYPE_UNIQUE) || parseOptionalTerm(PARSE_TYPE_PRIMARY)||
                   		   parseOptionalTerm(PARSE_TYPE_FOREIGN) || parseOptionalTerm(PARSE_TYPE_CHECK)||	
                   		   parseOptionalTerm(PARSE_TYPE_REFERENCES)||parseOptionalTerm(PARSE_TYPE_NOT)	 )
                       		constraint = true;
                	} 
            	}
            // always restore the parser state
            parseUnwind(st);
            return constraint;
	}




} /* end class ctableParser */
