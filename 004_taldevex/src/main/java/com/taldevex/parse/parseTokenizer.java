/*
 * Splits one SQL statement into tokens, one per getNextToken call, for the parser. Each call makes
 * a new parseToken, skips whitespace and tries the recognizers in a fixed order; the first that
 * matches fills the token and advances the read position, and if none matches an error is thrown
 * with the token's start position. Keyword, symbol and term tables are static and filled once,
 * through addKeyword and addSymbol, by the initializer given to the first tokenizer.
 */
package com.taldevex.parse;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnSparseVector;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtBinary;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.sql.sqlDataTypeConstants;

//##########################################
//## PARSETOKENIZE CLASS
//##########################################

public class parseTokenizer
	implements dbexcpConstants, parseConstants
{
	private char[] m_CharStatement;

	/**
	 * Static, so every tokenizer shares them: keywords map uppercase words to type codes and
	 * symbols map one- or two-character strings to type codes.
	 */
	private static collxnHashtable m_KeywordTable = null;
	private static collxnHashtable m_SymbolTable = null;

	private int m_CurrentPosition;
	private int m_StatementLength;

	/**
	 * Indexed by type code and holding the keyword or symbol text for that code, so a code can be
	 * turned back into text.
	 */
	private static collxnSparseVector m_TermTable = null;

	private parseToken m_Token;

	/**
	 * initialize
	 * @param statement
	 * @param initSymTab
	 */
	private void initialize(
		String statement,
		parseIInitSymTab initSymTab)
	{

		// These per-instance fields are set before the lock, so a tokenizer gets its own statement
		// even when the shared tables already exist and the method returns early.
		m_CharStatement = statement.toCharArray();
		m_StatementLength = statement.length();
		m_CurrentPosition = 0;

		// The first tokenizer fills the shared tables under the class lock, so a tokenizer of
		// another thread waits for them; the initializer passed to any later tokenizer is ignored.
		synchronized (parseTokenizer.class)
		{
			if (m_KeywordTable != null)
			{
				return;
			}

			m_KeywordTable = new collxnHashtable();
			m_SymbolTable = new collxnHashtable();
			m_TermTable = new collxnSparseVector();

			initSymTab.initialize(this);
		}

	}

	/**
	 * isEndOfStatement
	 */
	private boolean isEndOfStatement()
	{

		// The position stays at the end, so every later call also returns this end token with type
		// PARSE_TYPE_ENDOFSTATEMENT.
		if (m_CurrentPosition == m_StatementLength)
		{
			m_Token.setType(PARSE_TYPE_ENDOFSTATEMENT);
			m_Token.setTermFlag(true);
			m_Token.setStringValue("end of SQL command");

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * isBinaryString
	 * @return
	 */
	private boolean isBinaryString()
		throws dbexcpException
	{

		dtBinary bin =
			dtBinary.parseBinary(m_CharStatement, m_CurrentPosition);
	
		// A final NULL parses as a null binary; it is the keyword, not a literal.
		if (bin != null && bin.isNull())
		{
			bin = null;
		}

		if (bin != null)
		{
			m_Token.setStringValue(bin.toString());
			m_Token.setType(PARSE_TYPE_BINARY_STRING);
			m_Token.setLiteralFlag(true);
			m_Token.setData(bin);

			m_CurrentPosition += bin.getCharactersConsumedInParse();
		}


		if (bin == null)
		{
			return false;
		}

		return true;
	}

	/**
	 * constructor
	 * @param statement
	 * @param initSymTab
	 */
	public parseTokenizer(String statement, parseIInitSymTab initSymTab)
	{
		initialize(statement, initSymTab);
	}

	/**
	 * constructor
	 * @param statement
	 */
	public parseTokenizer(String statement)
	{
		initialize(statement, new parseDefInitSymTab());
	}

	/**
	 * addKeyword
	 * @param keyword
	 * @param type
	 */
	void addKeyword(String keyword, int type)
	{
		// isIdentifier uppercases words before the lookup, so a keyword must be added in upper
		// case to be found; the same type code also indexes the term table.
		m_KeywordTable.put(keyword, new Integer(type));
		m_TermTable.setElementAt(keyword, type);
	}

	/**
	 * getConsumedString
	 * @param start
	 * @param end
	 * @return
	 */
	public String getConsumedString(int start, int end)
	{
		// Returns the statement text from start up to, but not including, end, trimmed; example:
		// for "SELECT  a" with start 0 and end 8 the raw text "SELECT  " trims to "SELECT".
		return new String(
			m_CharStatement,
			start,
			end - start).trim();
	}

	/**
	 * delimitedString
	 * @param delimiter
	 * @param literalFlag
	 * @return
	 */
	private String delimitedString(
		char delimiter,
		int literalFlag)
		throws dbexcpException
	{

		if (m_CharStatement[m_CurrentPosition] != delimiter)
		{
			return null;
		}

		// Flag PARSE_QUOTED_STRING_SINGLE marks a quoted literal with type PARSE_TYPE_STRING; any other flag marks an identifier with
		// type PARSE_TYPE_IDENTIFIER.
		if (literalFlag == PARSE_QUOTED_STRING_SINGLE)
			{
				m_Token.setType(PARSE_TYPE_STRING);
				m_Token.setLiteralFlag(true);
			}
			else
			{
				m_Token.setType(PARSE_TYPE_IDENTIFIER);
				m_Token.setIdentifierFlag(true);
			}

			// i marks the first character after the opening delimiter; the returned text runs from
			// there to the character before the closing one, still holding any doubled delimiters.
			int i = m_CurrentPosition + 1;

			do
			{
				// Running out of characters before a closing delimiter is an error; error always
				// throws, so the array is never read at m_StatementLength.
				if (++m_CurrentPosition == m_StatementLength)
					if (literalFlag == PARSE_QUOTED_STRING_DOUBLE)
					{
						error(dbexcpException.dbexcpMissingEndingDoubleQuote);
					}
					else
					{
						error(dbexcpException.dbexcpMissingEndingSingleQuote);
					}
				// A delimiter followed by another is an escaped delimiter: the extra increment
				// skips the pair and the scan goes on. Example: 'it''s' returns it''s, with the
				// doubled quote kept.
				if (m_CharStatement[m_CurrentPosition] == delimiter)
					if (m_CurrentPosition + 1 < m_StatementLength
						&& m_CharStatement[m_CurrentPosition + 1] == delimiter)
					{
						m_CurrentPosition++;
					}
					else
					{
						m_CurrentPosition++;

						return new String(
							m_CharStatement,
							i,
							m_CurrentPosition - i - 1);
					}
			}
			while (true);
	}

	/**
	 * isStringType
	 * @param c
	 * @return
	 */
	private boolean isStringType(char c)
	{

		if ('B' == c || 'X' == c)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * isUnderscore
	 * @param c
	 * @return
	 */
	private boolean isUnderscore(char c)
	{
		if ('_' == c)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * isNumber
	 * @param c
	 * @return
	 */
	private boolean isNumber(char c)
	{
		return Character.isDigit(c);
	}

	/**
	 * skipWhiteSpace
	 */
	private void skipWhiteSpace()
	{

		while (m_CurrentPosition != m_StatementLength &&
				(m_CharStatement[m_CurrentPosition] >= '\000'
				&& m_CharStatement[m_CurrentPosition] <= ' '))
		{
			m_CurrentPosition++;
		}
	}

	/**
	 * isSpecialSymbol
	 * @return
	 */
	private boolean isSpecialSymbol()
	{

		// Two-character symbols are tried first and only when two characters remain, so a longer
		// symbol wins over its first character and the two-character read never passes the end.
		if ((m_StatementLength - m_CurrentPosition) > 1)
		{
			if (isSpecialSymbol(2))
			{
				return true;
			}
		}

		if (isSpecialSymbol(1))
		{
			// Handle "col = -1"
			if ((m_Token.getType() == PARSE_TYPE_PERIOD)
				&& (m_CurrentPosition < m_StatementLength)
				&& isNumber(m_CharStatement[m_CurrentPosition]))
			{
				// Example: with ".5" the period symbol matches and the position moves onto 5;
				// stepping back and returning false lets isNumeric read .5 as one number. The
				// token type stays PERIOD until isNumeric replaces it.
				m_CurrentPosition--;
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * isSpecialSymbol
	 * @param len
	 * @return
	 */
	private boolean isSpecialSymbol(int len)
	{
		String s =
			new String(m_CharStatement, m_CurrentPosition, len);

		Integer val = (Integer) m_SymbolTable.get(s);

		if (val == null)
		{
			return false;
		}

		m_Token.setType(val.intValue());
		m_Token.setTermFlag(true);
		m_Token.setStringValue(s);

		m_CurrentPosition += len;

		return true;
	}

	/**
	 * isNumeric
	 * @return
	 */
	private boolean isNumeric()
		throws dbexcpException
	{

		dtNumber number =
			dtNumber.parseNumeric(m_CharStatement, m_CurrentPosition);

		if (number != null && number.isNull())
		{
			number = null;
		}

		if (number != null)
		{
			m_Token.setStringValue(number.toString());
			m_Token.setType(PARSE_TYPE_NUMBER);
			m_Token.setLiteralFlag(true);
			m_Token.setData(number);

			m_CurrentPosition += number.getCharactersConsumedInParse();
		}

		if (number == null)
		{
			return false;
		}

		return true;
	}

	/**
	 * getTermStringValue
	 * @param i
	 * @return
	 */
	public static String getTermStringValue(int i)
	{
		return (String) m_TermTable.elementAt(i);
	}

	/**
	 * checkForTwoSingleDelimiters
	 * @param s
	 * @return
	 */
	private String checkForTwoSingleDelimiters(String s)
		throws dbexcpException
	{
		// Collapses each pair of single quotes into one by copying into ac2 and skipping the
		// second quote. Quotes in text from delimitedString always come in pairs, so ac[l + 1]
		// exists whenever ac[l] is a quote. Example: it''s (length 5) gives k = 4 and returns
		// it's.
		int i = s.length();

		char ac[] = s.toCharArray();
		char ac2[] = s.toCharArray();
		int j = 0;
		int k = 0;
		for (int l = 0; l < i;)
		{
			if (ac[l] == '\'' && ac[l + 1] == '\'')
			{
				ac2[k++] = ac[l++];
				l++;
			}
			else
			{
				ac2[k++] = ac[l++];
			}
		}

		return new String(ac2, j, k);
	}

	/**
	 * isQuotedString
	 * @return
	 */
	private boolean isQuotedString()
		throws dbexcpException
	{

		String s = delimitedString('\'', PARSE_QUOTED_STRING_SINGLE);

		if (s != null)
		{
			s = checkForTwoSingleDelimiters(s);

			m_Token.setStringValue(s);
			m_Token.setLiteralFlag(true);

			dtBase date = new dtString(s);
			m_Token.setData(date);
			
			// The token type PARSE_TYPE_STRING was already set by delimitedString.
			date.setSQLType(sqlDataTypeConstants.SQLCharacter);
		}

		if (s == null)
		{
			return false;
		}

		return true;
	}

	/**
	 * isIdentifier
	 * @return
	 */
	private boolean isIdentifier()
	{

		// An identifier must start with a letter and continues over letters, digits and
		// underscores; example: in "order_id2 =" the scan stops at the space and the text becomes
		// ORDER_ID2.
		if (!isAlpha(m_CharStatement[m_CurrentPosition]))
		{
			return false;
		}

		int i = m_CurrentPosition;

		do
		{
			if (m_CurrentPosition == m_StatementLength)
			{
				break;
			}
			if (!isAlpha(m_CharStatement[m_CurrentPosition]) &&
				!isNumber(m_CharStatement[m_CurrentPosition]) &&
				!isUnderscore(m_CharStatement[m_CurrentPosition]))
			{
				break;
			}

			m_CurrentPosition++;
		}
		while (true);

		m_Token.setStringValue(
			new String(m_CharStatement, i, m_CurrentPosition - i)
				.toUpperCase());

		m_Token.setIdentifierFlag(true);

		// A keyword keeps its identifier flag but also gets its own type and the term flag, while
		// any other word becomes PARSE_TYPE_IDENTIFIER.
		Integer val = (Integer) m_KeywordTable.get(m_Token.getStringValue());

		if (val != null)
		{
			m_Token.setType(val.intValue());
			m_Token.setTermFlag(true);
		}
		else
		{
			m_Token.setType(PARSE_TYPE_IDENTIFIER);
		}

		return true;
	}

	/**
	 * addSymbol
	 * @param symbol
	 * @param type
	 */
	void addSymbol(String symbol, int type)
	{
		// isSpecialSymbol matches at lengths one and two only, so a longer symbol added here is
		// never found.
		m_SymbolTable.put(symbol, new Integer(type));
		m_TermTable.setElementAt(symbol, type);
	}

	/**
	 * isDateTime
	 * @return
	 */
	private boolean isDateTime()
		throws dbexcpException
	{

		dtDateTime date = null;

		// Saved so that, when no date or time literal follows the keyword, the position returns to
		// the keyword and isIdentifier then reads it as an ordinary keyword token.
		int i = m_CurrentPosition;

		if (isDateTimeKeyword())
		{
			skipWhiteSpace();

			if (m_Token.getType() == PARSE_TYPE_DATE)
			{
				date =
					dtDateTime.parseDate(
						m_CharStatement,
						m_CurrentPosition);
			}
			else
			if (m_Token.getType() == PARSE_TYPE_TIME)
			{
				date =
					dtDateTime.parseTime(
						m_CharStatement,
						m_CurrentPosition);
			}
			else
			if (m_Token.getType() == PARSE_TYPE_TIMESTAMP)
			{
				date =
					dtDateTime.parseTimestamp(
						m_CharStatement,
						m_CurrentPosition);
			}
		}

		if (date != null)
		{
			m_Token.setStringValue(date.toString());
			m_Token.setLiteralFlag(true);
			m_Token.setData(date);

			m_CurrentPosition += date.getCharactersConsumedInParse();
		}
		else
		{
			m_CurrentPosition = i;
		}

		if (date == null)
		{
			return false;
		}

		return true;
	}

	/**
	 * isDelimitedIdentifier
	 * @return
	 */
	private boolean isDelimitedIdentifier()
		throws dbexcpException
	{

		String s = delimitedString('"', PARSE_QUOTED_STRING_DOUBLE);

		if (s == null)
		{
			return false;
		}

		// The uppercased name is kept inside double quotes, so "MyCol" becomes the text "MYCOL"
		// with its quotes; its type was set to PARSE_TYPE_IDENTIFIER by delimitedString.
		m_Token.setStringValue("\"" + s.toUpperCase() + "\"");
		m_Token.setIdentifierFlag(true);

		return true;
	}

	/**
	 * isNumericOther
	 * @param c
	 * @return
	 */
	private boolean isNumericOther(char c)
	{

		if ('.' == c || 'E' == c || '+' == c || '-' == c)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * isAlpha
	 * @param c
	 * @return
	 */
	private boolean isAlpha(char c)
	{
		return Character.isLetter(c);
	}

	private boolean isOkayChars()
	{
		// Backslash and colon, and no other character, become one-character literal tokens; no
		// type is set, so the token keeps the default 0.
		if(('\\' == m_CharStatement[m_CurrentPosition]) ||
		   (':' == m_CharStatement[m_CurrentPosition]))
		{
			m_Token.setStringValue(
				new String(
					m_CharStatement, m_CurrentPosition++, 1));
			m_Token.setLiteralFlag(true);
			return true;
		}
		else
		{
			return false;
		}
	}    

	/**
	 * isDateTimeKeyword
	 * @return
	 */
	private boolean isDateTimeKeyword()
	{
		// Reads at most nine letters, enough for TIMESTAMP; a longer word returns false at the
		// tenth without resetting the position, which isDateTime restores from its saved start.
		if (!isAlpha(m_CharStatement[m_CurrentPosition]))
		{
			return false;
		}

		int i = m_CurrentPosition;
		int j = 0;

		do
		{
			if (m_CurrentPosition == m_StatementLength)
			{
				break;
			}
			if (!isAlpha(m_CharStatement[m_CurrentPosition]))
			{
				break;
			}

			m_CurrentPosition++;
			j++;

			if (j > 9)
			{
				return false;
			}
		}
		while (true);

		m_Token.setStringValue(
			new String(m_CharStatement, i, m_CurrentPosition - i)
				.toUpperCase());

		Integer val = (Integer) m_KeywordTable.get(m_Token.getStringValue());

		if (val == null)
		{
			m_CurrentPosition = i;
			return false;
		}

		int k = val.intValue();
		if (k == PARSE_TYPE_DATE || k == PARSE_TYPE_TIME || k == PARSE_TYPE_TIMESTAMP)
		{
			m_Token.setType(k);
		}
		else
		{
			m_CurrentPosition = i;
			return false;
		}

		return true;
	}

	/**
	 * getNextToken
	 * @return
	 */
	public parseToken getNextToken()
		throws dbexcpException
	{

		m_Token = new parseToken();

		skipWhiteSpace();

		// The position is recorded after whitespace, so errors report where the failing token
		// starts.
		m_Token.setPosition(m_CurrentPosition);

		// isEndOfStatement runs first, so every later recognizer, several of which read the
		// current character without a bounds check, sees at least one character. Boolean and
		// date/time literals are tried before isIdentifier, which accepts any word starting with a
		// letter and would otherwise claim them.
		if (!isEndOfStatement()
				&& !isBinaryString()
				&& !isDelimitedIdentifier()
				&& !isQuotedString()
				&& !isSpecialSymbol() 
				&& !isNumeric()
				&& !isBoolean()
				&& !isDateTime()
				&& !isIdentifier()
				&& !isOkayChars())
		{
			error(dbexcpException.dbexcpUnexpectedCharacterFound);
		}

		return m_Token;
	}

	private boolean isBoolean()
		throws dbexcpException
	{
		dtBoolean bool =
			dtBoolean.parseBoolean(m_CharStatement, m_CurrentPosition);

		if (bool != null && bool.isNull())
		{
			bool = null;
		}

		if (bool != null)
		{
			m_Token.setStringValue(bool.toString());
			m_Token.setType(PARSE_TYPE_BOOLEAN);
			m_Token.setLiteralFlag(true);
			m_Token.setData(bool);

			m_CurrentPosition += bool.getCharactersConsumedInParse();
		}

		if (bool == null)
		{
			return false;
		}

		return true;
	}

	/**
	 * error
	 * @param i
	 */
	void error(int i)
		throws dbexcpException
	{
		throw new dbexcpException(i, "" + m_Token.getPosition());
	}
}
