/*
 * Splits one SQL statement into parseToken objects, one per getNextToken call, scanning a
 * character array from pos toward end. Keyword and symbol lookups use static tables shared by all
 * instances. The first tokenizer built, or getKeywordHashTable, creates these tables and runs an
 * initializer that fills them through addKeyword and addSymbol, which also record each type's text
 * in termStrings. Each call skips whitespace and block comments, then tries the scanners in a
 * fixed order. The first scanner that matches fills the current token and advances pos, and
 * scanners that do not match leave pos unchanged.
 */
package com.taldevex.parse;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnSparseVector;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.BinaryValue;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;

public class parseTokenizer implements dbexcpConstants, parseConstants {

	private char chars[];

	/**
	 * Index of the next unread character; end holds the statement length.
	 */
	private int pos;

	private static collxnHashtable keywords;
	private static collxnHashtable symbols;
	private int end;
	/**
	 * Text of each keyword or symbol, indexed by its type, for getTermStringValue.
	 */
	private static collxnSparseVector termStrings;
	/**
	 * Token being built by the current getNextToken call; throwError reads its position.
	 */
	private parseToken token;

	public parseTokenizer(String stmt, parseIInitSymTab parseKeywords) {

		init(stmt, parseKeywords);
	}

	public parseTokenizer(String stmt) {

		init(stmt, new parseDefInitSymTab());
	}

	public String getConsumedString(int begin, int last) {
		// last is exclusive and surrounding whitespace is trimmed: begin 0 and last 7 on "SELECT
		// *" give SELECT.
		return new String(chars, begin, last - begin).trim();
	}

	public parseToken getNextToken(boolean returnHintTokens) throws dbexcpException {

		token = new parseToken();

		if (returnHintTokens && scanHintComment()) {

			token.setPosition(pos);

		} else {

			skipWhitespaceAndComments();

			// Taken after skipping, so the position is the token's first character.
			token.setPosition(pos);

			// scanEnd comes first because the other scanners read chars[pos]. Typed, quoted and
			// literal scanners run before scanWord so those literals are not taken as words.
			// Operators come before numbers, and scanOperator gives back a type-520 symbol when a
			// digit follows it.
			if (scanEnd() || scanTypedLiteral() || scanQuotedIdentifier() || scanStringLiteral() || scanOperator()
					|| scanFloatLiteral() || scanDecimalLiteral() || scanDatetimeLiteral() || scanWord()
					|| scanParameter()) {

				return token;
			} else {

				// No scanner matched; the error carries the token's start position.
				throwError(10004);
			}
		}
		return token;
	}

	public void skipNonWhiteSpace() {

		// Stops at end or at any character at or below 040 octal (32, the space), which covers the
		// control characters.
		while (pos != end && (chars[pos] < 000 || chars[pos] > 040)) // octal
		{
			pos++;
		}
	}

	/****
	 * Static methods *
	 ******/

	public static collxnHashtable getKeywordHashTable() {

		// Lazy build for callers that need keywords before any tokenizer exists; this path always
		// uses the default symbol table.
		if (keywords == null) {

			keywords = new collxnHashtable();
			symbols = new collxnHashtable();
			termStrings = new collxnSparseVector();

			( new parseDefInitSymTab() ).initialize();
		}

		return keywords;
	}

	static void addKeyword(String token, int type) {

		keywords.put(token, new Integer(type));
		// The sparse vector is indexed by type, so getTermStringValue(type) returns the last text
		// registered for that type.
		termStrings.setElementAt(token, type);
	}

	static void addSymbol(String token, int type) {

		symbols.put(token, new Integer(type));
		termStrings.setElementAt(token, type);
	}

	private String unescape(char quote, String literal) throws dbexcpException {

		int len = literal.length();
		char inChars[] = literal.toCharArray();
		char outChars[] = literal.toCharArray();
		int in = 0, out = 0;

		while (in < len) {

			// Doubled quotes collapse to one: with quote ' the text it''s becomes it's. readQuoted
			// passes only text whose quotes come in pairs, so in + 1 stays inside the array.
			if (inChars[in] == quote && inChars[in + 1] == quote) {

				outChars[out++] = inChars[in++];
				in++;
			} else {

				outChars[out++] = inChars[in++];
			}
		}
		return new String(outChars, 0, out);

	}

	private String readQuoted(char quote, int typeX) throws dbexcpException {
		boolean escaped = false;

		// Returns null without consuming anything, so the next scanner can try.
		if (chars[pos] != quote) {

			return null;
		}

		// typeX 2 marks a string literal and any other value a quoted identifier; typeX also
		// selects the error for a missing closing quote.
		if (typeX == 2) {

			// this is a string literal
			token.setType(603);
			token.setLiteralFlag(true);
		} else {

			// this is a quoted identifier
			token.setType(701);
			token.setIdentifierFlag(true);
		}

		int beginQuote = pos;
		pos++;
		while (true) {
			if (pos == end) {

				if (typeX == 1) {

					throwError(10002);
				} else {

					throwError(10003);
				}
			}

			if (chars[pos] == quote) {

				// A doubled quote is an escaped quote: this step and the pos++ below skip both
				// characters, and escaped requests unescaping at the end.
				if (pos + 1 < end && chars[pos + 1] == quote) {

					escaped = true;
					pos++;

				} else {
					// quote terminates string or quoted id
					pos++;

					// Excludes both quotes: for 'ab' starting at 0 the closing quote is at 3, pos
					// becomes 4, and the length is 4 - 0 - 2 = 2.
					String val = new String(chars, beginQuote + 1, pos - beginQuote - 2);
					if (escaped) {

						val = unescape(quote, val);
					}
					return val;
				}
			}
			pos++;
		}
	}

	void throwError(int messageID) throws dbexcpException {
		// The message argument is the start position of the token being scanned, as a decimal
		// string.
		throw new dbexcpException(messageID, new StringBuffer().append("").append(token.getPosition()).toString());
	}

	public static String getTermStringValue(int type) {

		return (String) termStrings.elementAt(type);
	}

	private void init(String stmt, parseIInitSymTab parseKeywords) {

		chars = stmt.toCharArray();
		end = stmt.length();
		pos = 0;

		// Tables are built once per class, so a tokenizer created later ignores its parseKeywords
		// argument.
		if (keywords != null) {

			return;
		}

		keywords = new collxnHashtable();
		symbols = new collxnHashtable();
		termStrings = new collxnSparseVector();

		parseKeywords.initialize();
	}

	private boolean isLetter(char ch) {

		return Character.isLetter(ch);
	}

	private boolean scanTypedLiteral() throws dbexcpException {

		BinaryValue bin = BinaryValue.parseBinary(chars, pos, false);
		if (bin != null) {

			token.setStringValue(bin.toString());
			token.setType(602);
			token.setLiteralFlag(true);
			token.setData(bin);
			// Advances by the value's getLength() and keeps the parsed value as token data under
			// type 602.
			pos += bin.getLength();
		}
		return bin != null;
	}

	private boolean scanDecimalLiteral() throws dbexcpException {

		BooleanValue decimal = BooleanValue.parseBoolean(chars, pos, false);
		// A parse result that is itself null-valued counts as no match.
		if (decimal != null && decimal.isNull()) {
			decimal = null;
		}

		if (decimal != null) {

			token.setStringValue(decimal.toString());
			token.setType(20);
			token.setLiteralFlag(true);
			token.setData(decimal);
			pos += decimal.getLength();
		}
		return decimal != null;
	}

	private boolean scanDatetimeLiteral() throws dbexcpException {
		DateTimeValue dtval = null;
		int savepos = pos;

		if (scanDatetimeKeyword()) // Token type is now DATE, TIME or TIMESTAMP
		{
			// Whitespace and comments may sit between the keyword and the literal text.
			skipWhitespaceAndComments();

			if (token.getType() == 51) {
				dtval = DateTimeValue.parseDate(chars, pos, false);

			} else if (token.getType() == 190) {
				dtval = DateTimeValue.parseTime(chars, pos, false);

			} else if (token.getType() == 191) {
				dtval = DateTimeValue.parseTimestamp(chars, pos, false);
			}
		}

		if (dtval != null) {

			token.setStringValue(dtval.toString());
			token.setLiteralFlag(true);
			token.setData(dtval);
			pos += dtval.getParsedLength();

		} else {

			// Restored when the keyword is absent or the literal does not parse, so a bare keyword
			// falls through to scanWord.
			pos = savepos;
		}

		return dtval != null;
	}

	private boolean scanDatetimeKeyword() {

		if (!isLetter(chars[pos])) {

			return false;
		}

		int savepos = pos;
		int keywordlen = 0;

		while (pos != end && isLetter(chars[pos])) {

			pos++;
			// A letter run longer than nine characters cannot be one of the three keywords; pos is
			// left advanced here, but scanDatetimeLiteral puts it back.
			if (++keywordlen > 9) // length of TIMESTAMP is 9
			{
				return false;
			}
		}

		token.setStringValue(new String(chars, savepos, pos - savepos).toUpperCase());

		Integer type = (Integer) keywords.get(token.getStringValue());
		if (type == null) {

			pos = savepos;
			return false;

		} else {

			int ttype = type.intValue();
			// Only the three datetime keyword types are accepted; any other keyword is left for
			// scanWord.
			if (ttype != 51 && ttype != 190 && ttype != 191) {
				pos = savepos;
				return false;
			}

			token.setType(type);
		}

		return true;
	}

	private boolean scanQuotedIdentifier() throws dbexcpException {

		String id = readQuoted('"', 1);

		if (id == null) {

			return false;
		}

		// The text is kept as written, unlike scanWord, which upper-cases it.
		token.setStringValue(id);

		token.setIdentifierFlag(true);

		return true;
	}

	private boolean scanEnd() {

		if (pos == end) {

			token.setType(508);
			token.setTerminator(true);
			token.setStringValue("end of SQL command");
			return true;

		} else {

			return false;
		}
	}

	private boolean scanWord() {

		if (!isLetter(chars[pos])) {

			return false;
		}

		int beginPos = pos;

		// A word starts with a letter and continues with letters, digits or underscores: my_col1
		// becomes MY_COL1 with type 701 unless it is a keyword.
		while (pos != end && (isLetter(chars[pos]) || isDigit(chars[pos]) || isUnderscore(chars[pos]))) {

			pos++;
		}

		token.setStringValue(new String(chars, beginPos, pos - beginPos).toUpperCase());

		token.setIdentifierFlag(true);

		Integer type = (Integer) keywords.get(token.getStringValue());
		if (type != null) // SQL Keyword
		{
			token.setType(type.intValue());
			// Keywords are flagged as terminators; plain identifiers are not.
			token.setTerminator(true);
		} else {

			token.setType(701);
		}
		return true;
	}

	private boolean isDigit(char c) {

		return Character.isDigit(c);
	}

	private boolean scanFloatLiteral() throws dbexcpException {

		ColumnType flt = ColumnType.parse(chars, pos, false);
		if (flt != null && flt.isNull()) {
			flt = null;
		}

		if (flt != null) {

			token.setStringValue(flt.toString());
			token.setType(604);
			token.setLiteralFlag(true);
			token.setData(flt);
			// Advances by the value's getPrecision() count, under type 604.
			pos += flt.getPrecision();
		}
		return flt != null;
	}

	private boolean isNumberChar(char ch) {
		return '.' == ch || 'E' == ch || '+' == ch || '-' == ch;
	}

	private boolean scanParameter() throws dbexcpException {

		// A single backslash or colon becomes a one-character literal token carrying a string
		// value.
		if (chars[pos] == '\\' || chars[pos] == ':') {

			String para = new String(chars, pos++, 1);

			token.setStringValue(para);
			token.setLiteralFlag(true);
			AbstractDataValue pval = new StringValue(para);
			pval.setValueType(1);
			token.setData(pval);
			return true;
		}
		return false;
	}

	private boolean scanStringLiteral() throws dbexcpException {

		String str = readQuoted('\'', 2);

		if (str == null) {

			return false;
		}

		token.setStringValue(str);
		token.setLiteralFlag(true);
		AbstractDataValue strval = new StringValue(str);
		token.setData(strval);
		strval.setValueType(1);
		return true;
	}

	private boolean scanOperator() {
		// check first for a possibility of a 2-character operator
		if (end - pos > 1) {

			if (lookupSymbol(2)) {

				return true;
			}
		}

		if (lookupSymbol(1)) {
			// Check for either '-number' in the current case,
			if (token.getType() == 520) {
				if ((pos < end) && (isDigit(chars[pos]))) {
					pos--;
					return false;
				}
			}
			return true;

		} else {

			return false;
		}
	}

	private boolean lookupSymbol(int len) {
		// Only an exact match counts; on success pos moves past the symbol.
		String sym = new String(chars, pos, len);

		Integer type = (Integer) symbols.get(sym);
		if (type == null) {

			return false;

		} else {
			token.setType(type);
			token.setTerminator(true);
			token.setStringValue(sym);
			pos += len;
			return true;
		}
	}

	private boolean isBitPrefix(char c) {
		return 'B' == c || 'X' == c;
	}

	private boolean isUnderscore(char c) {

		return '_' == c;
	}

	/*******
	 * scanHintComment
	 * 
	 * @return boolean value based on parsed token type
	 * @exception com.taldevex.dbexcp.dbexcpException
	 *                Missing hint comment terminator character
	 ********/

	private boolean scanHintComment() throws dbexcpException {

		String str = readHintComment();
		if (str == null) {
			return false;
		} else {

			token.setType(310);
			token.setStringValue(str);
			return true;
		}
	}

	/*******
	 * readHintComment
	 * 
	 * @return String object with contents of hint comment inside /*+ *\/ delimiters
	 * @exception com.taldevex.dbexcp.dbexcpException
	 *                Missing hint comment terminator
	 ********/

	private String readHintComment() throws dbexcpException {

		// --- Accept only whitespace ---

		while (pos != end && chars[pos] >= 000 && chars[pos] <= 040) {
			pos++; // octal
		}

		// --- The following is if /*+ ... ... */ type comment ---

		if (pos < end - 2 && chars[pos] == '/' && chars[pos + 1] == '*' && chars[pos + 2] == '+') {
			int beginComment = pos;
			int beginQuery = pos + 3;
			int commentDepth = 1;
			pos += 3;

			while (commentDepth > 0 && pos < end - 1) {

				// Pick up nested /* */
				if (chars[pos] == '/' && chars[pos + 1] == '*') {
					commentDepth++;
					pos += 2;

				} else if (chars[pos] == '*' && chars[pos + 1] == '/') {
					commentDepth--;
					pos += 2;

				} else {
					pos++;
				}
			}

			// The loop also stops when fewer than two characters remain, so an unclosed hint ends
			// here with the position reset to its start.
			if (commentDepth > 0) {
				token.setPosition(beginComment);
				throwError(10058);
			}

			return new String(chars, beginQuery, pos - beginQuery - 2);
		} else {

			return null;
		}
	}

	/*****
	 * skipWhitespaceAndComments
	 ********/
	private void skipWhitespaceAndComments() throws dbexcpException {

		while (pos != end && chars[pos] >= 000 && chars[pos] <= 040) // octal
		{
			pos++;
		}

		if (pos < end - 1 && chars[pos] == '/' && chars[pos + 1] == '*') {

			int beginComment = pos;
			int commentDepth = 1;

			pos += 2;

			while (commentDepth > 0 && pos < end - 1) {

				// Pick up nested /* */
				if (chars[pos] == '/' && chars[pos + 1] == '*') {
					commentDepth++;
					pos += 2;
				} else if (chars[pos] == '*' && chars[pos + 1] == '/') {
					commentDepth--;
					pos += 2;
				} else {
					pos++;
				}
			}

			if (commentDepth > 0) {
				token.setPosition(beginComment);
				throwError(10058);
			}

			// If more whitespace or comments remain, recursively
			// skip these too.

			skipWhitespaceAndComments();
		}
	}
}
