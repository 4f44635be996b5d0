package com.taldevex.cindex;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;
import com.taldevex.parse.parseDDL;

  /**
  * IndexDdlParser is used to parser the
  * create index statement and builds the parse tree.
  *
  */

public class IndexDdlParser
  extends parseDDL
  implements IndexParseConstants
{
  //----------------------------------------------------------------
  // PRIVATE MEMBERS
  //----------------------------------------------------------------
  /** Upper limit of the page size clause, in kilobytes */
  private final int maxIndexKeySize = 32;
  //----------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------
  /**
  * Parses the command and prepares the create index command
	* @exception dbexcpException If a syntax error occurs.
  */
  public void parseCommand()
    throws dbexcpException
  {
    CreateIndexCommand c = new CreateIndexCommand();
		Expression expr = null;
		IndexColumn column = null;

    // create index specific stuff
    buildCreateRequest(c);
    // Normal is the default kind; the two optional tokens below may replace it.
    c.setIndexType(NORMAL_INDEX_KIND);
		// The last token read is pushed back so the kind tokens are tried from it.
		pushBackToken();

    if (acceptToken(204)) {
      c.setIndexType(PRIMARY_INDEX_KIND);
	}
	else
	if (acceptToken(147)) {
		c.setIndexType(UNIQUE_INDEX_KIND);
	}

    c.setSortMode(DEFAULT_INDEX_TYPE);

		expectToken(97);

    // The second token is tried only when the first was accepted, so both must appear in order for
    // the index to be unique.
    boolean unique = (acceptToken(84) && acceptToken(39));
    c.setUnique(unique);

    // Index name
    c.setTableDef(parseQualifiedName());

		expectToken(134);

    // Table
    c.setTableRef(parseTableReference());

		// Column set
    expectToken(514);
		do
    {
      expr = parseExpression();

			if (!(expr instanceof ColumnExpression)) {
				reportExpected("an identifier");
			}

			// Sort order
			column = new IndexColumn(expr);
			c.addColumn(column);

			// The token read here is consumed; only the default branch returns it to the stream
			// for the loop test.
			switch (nextTokenType())
			{
				case 10:
					column.setSortOrder(ASCENDING_ORDER);
					break;
				case 60:
					column.setSortOrder(DESCENDING_ORDER);
					break;
				default:
					column.setSortOrder(ASCENDING_ORDER);
					// The token was not a sort order,
					// so put back the token we just looked at
					pushBackToken();
					break;
			}
    }
    while (acceptToken(505));
    expectToken(526);

    // Optional page size clause, given in bytes
    if (acceptToken(97))
    {
	    int fillSpace = 0;

      expectToken(259);
      // Bytes are turned into whole kilobytes, rounded down: 4000 gives 3, and anything under 1024
      // gives 0, which execute treats as the database page size.
      fillSpace = parseInteger() / 1024;

      // The limit is applied after rounding down, so 33791 bytes passes as 32 and 33792 fails as
      // 33.
      if (fillSpace > maxIndexKeySize)
      {
        throw new dbexcpException(
          10032, String.valueOf(fillSpace));
      }

      c.setFreeSpaceKb(fillSpace);
    }
  }
}
