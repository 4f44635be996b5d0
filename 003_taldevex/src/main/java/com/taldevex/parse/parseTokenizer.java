package com.taldevex.parse;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnSparseVector;
import com.taldevex.datatype.BinaryDataValue;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This is the parser's tokenizer.
 *
 */
public class parseTokenizer implements dbexcpConstants, parseConstants {

	/**
	 * Constructs a tokenizer and initializes the symbol table.
	 *
	 * @param str the raw string tokenize.
	 * @param symTab the symbol table to use
	 */
	public parseTokenizer(String str, parseIInitSymTab symTab) {
		init(str, symTab);
	}

	/**
	 * Constructs a parseTokenizer object and initializes the symbol table
	 * with the default table.
	 *
	 * @param str String - the string to parse
	 */
	public parseTokenizer(String str) {
		init(str, new parseDefInitSymTab());
	}

	/**
	 * Gets a string representation of the input from "pos" to "until."
	 *
	 * @param pos integer position of the start of substring
	 * @param until integer position of the end of the substring
	 * @return substring of input
	 */
	public String sliceText(int pos, int until) {
		// The slice is trimmed, so surrounding whitespace never appears in the result.
		return (new String(input, pos, until - pos)).trim();
	}

	/**
	 * Gets the next token from the input string.
	 *
	 * @exception dbexcpException Thrown if no token can be read.
	 * @param allowHints indicates is hints are allowed
	 * @return parseToken representation of the parsed String.
	 */
	public parseToken nextToken(boolean allowHints)
		throws dbexcpException {

		// Every call creates a new token, so tokens returned earlier are not altered by later
		// reads.
		token = new parseToken();

		// a hint may come first
		if (allowHints) {

			if (readHint()) {
				token.setPosition(pos);
				return token;
			}
		}

		skipComments();
		token.setPosition(pos); // record the position for messages

		// The order matters: the first reader that matches consumes input. Bit, quoted and decimal
		// forms are tried before plain numbers and identifiers, and date keywords before
		// identifiers.
		if (atEnd() ||
			readBitLiteral() ||
			readQuotedIdentifier() ||
			readStringLiteral() ||
			readOperator() ||
			readDecimal() ||
			readNumber() ||
			readDateTime() ||
			readIdentifier() ||
			readSymbol()) {
			;
		}
		else {
			// Reached when no reader accepts the current character.
			error(10004);
		}

		return token;
	}

	/**
	 * Advances past the following non-whitespace characters.
	 */
	public void skipWhitespace() {
		// Despite the name, this advances while characters are non-whitespace, and stops at the
		// first whitespace or at end of input.
		while (pos != length && (input[pos] < 0 || input[pos] > ' ')) {
			pos++;
		}

	}

	/**
	 * Gets the table of standard SQL keywords.
	 *
	 * @return collxnHashtable of keywords
	 */
	public static collxnHashtable getKeywordTable() {
		// Lazy creation is not synchronized, and the tables are shared static state.
		if (keywords == null) {
			keywords = new collxnHashtable();
			operators = new collxnHashtable();
			tokenNames = new collxnSparseVector();
			parseIInitSymTab pitab = new parseDefInitSymTab();
			pitab.initSymbols();
		}
		return keywords;
	}

	/**
	 * Maps a keyword string to its token value.
	 *
	 * @param id String - keyword to add
	 * @param type integer token value
	 */
	static void addKeyword(String id, int type) {
		keywords.put(id, new Integer(type));
		// The token code is also the index into the name vector, so tokenName can map a code back
		// to its text.
		tokenNames.setElementAt(id, type);
	}

	/**
	 * Maps an operator string to its token value.
	 *
	 * @param id String - operator to add
	 * @param type integer token value
	 */
	static void addOperator(String id, int type) {
		operators.put(id, new Integer(type));
		tokenNames.setElementAt(id, type);
	}

	private String unescapeQuotes(char quote,
								  String s)
		throws dbexcpException {

		int stop = s.length();
		char[] tempInput = s.toCharArray();
		char[] output = s.toCharArray();

		int destIdx = 0;
		int srcIdx = 0;

		while (srcIdx < stop) {
			// This reads srcIdx+1, which is past the end when the string ends with a quote;
			// readDelimited only calls it for text whose doubled quotes are complete.
			if ( (tempInput[srcIdx] == quote) &&
				(tempInput[srcIdx + 1] == quote)) {
				// A doubled quote becomes one quote, so ab''c becomes ab'c.
				output[destIdx++] = tempInput[srcIdx++];
				srcIdx++;
			}

			else {
				output[destIdx++] = tempInput[srcIdx++];
			}
		}
		return new String(output, 0, destIdx);
	}

	private String readDelimited(char quote,
								 int errorType)
		throws dbexcpException {
		if (input[pos] != quote) {
			return null;
		}

		// errorType selects both the token kind and the unterminated-input message: 2 is a string
		// literal, 1 a delimited identifier.
		if (errorType == 2) { // character literal
			token.setType(603);
			token.setLiteralFlag(true);
		}
		else { // delimited identifier
			token.setType(701);
			token.setIdentifierFlag(true);
		}
		int startPos = pos + 1;
		boolean quotesFound = false;
		do {
			pos++;
			// Reaching the end of input without a closing quote raises error 10002 for identifiers
			// and 10003 for literals.
			if (pos == length) {
				if (errorType == 1) {
					error(10002);
				}
				else {
					error(10003);
				}
			}
			if (input[pos] == quote) {
				if (pos + 1 < length) { // could be a escaped quote
					if (input[pos + 1] == quote) {
						quotesFound = true;
						pos++;
						continue;
					}
				}
				pos++;
				// Excludes both quotes; pos has already moved past the closing quote.
				String s = new String(input, startPos, pos - startPos - 1);
				if (quotesFound) {
					s = unescapeQuotes(quote, s);
				}
				return s;
			}
		}while (true);
	}

	/**
	 * Throws an exception with the given messageID appropriate to the current
	 * position in the input string.
	 *
	 * @exception dbexcpException Thrown by this method.
	 * @param messageID ID of message to be associated with the exception.
	 */
	void error(int messageID)
		throws dbexcpException {
		// The message argument is the token's start position, not the current scan position.
		throw new dbexcpException(messageID,
								  "" + token.getPosition());
	}

	/**
	 * Returns the appropriate token type from a token constant.
	 *
	 * @param token integer token value
	 * @return token value string
	 */
	public static String tokenName(
		int token) {
		return (String) tokenNames.elementAt(
			token);
	}

	/**
	 * Initializes symbol table for this parseTokenizer.
	 *
	 * @param str String - string to parse
	 * @param symTab parseIInitSymTab - symbol table to use
	 */
	private void init(String str, parseIInitSymTab symTab) {
		this.input = str.toCharArray();
		this.length = str.length();
		this.pos = 0;

		// The symbol tables are static and built once; later tokenizers ignore the symTab they are
		// given.
		if (keywords != null) {
			return;
		}
		keywords = new collxnHashtable();
		operators = new collxnHashtable();

		tokenNames = new collxnSparseVector();
		symTab.initSymbols();
	}

	/**
	 * is letter character
	 *
	 * @param ch
	 * @return is letter character
	 */
	private boolean isLetterChar(char ch) {
		return Character.isLetter(ch);
	}

	/**
	 * Reads a binary literal from the input.
	 *
	 * @exception dbexcpException Thrown if error occurs parsing.
	 * @return true if the binary literal was parsed, false if not
	 */
	private boolean readBitLiteral()
		throws dbexcpException {
		BinaryDataValue value = BinaryDataValue.parseFrom(input,
			pos, false);

		if (value != null) {
			token.setStringValue(value.toString());
			token.setType(602);
			token.setLiteralFlag(true);
			token.setData(value);
			// The position moves forward by the literal's own length, which the parser reports.
			pos = pos + value.getLength();
		}

		return (value != null);
	}

	/**
	 * Reads a numeric constant from the input.
	 *
	 * @exception dbexcpException Thrown if parse fails.
	 * @return true if constant was read, false otherwise
	 */
	private boolean readNumber()
		throws dbexcpException {

		BooleanValue value = BooleanValue.parseBoolean(input,
			pos, false);
		if (value != null) {
			if (value.isInvalid()) {
				value = null;
			}
		}

		if (value != null) {
			token.setStringValue(value.toString());
			// Type 20 is used for the value returned by BooleanValue.parseBoolean.
			token.setType(20);
			token.setLiteralFlag(true);
			token.setData(value);
			pos = pos + value.getLength();
		}

		return (value != null);
	}

	/**
	 * read date time
	 *
	 * @exception dbexcpException
	 * @return boolean
	 */
	private boolean readDateTime() throws dbexcpException {

		DateTimeValue value = null;
		int origPos = pos;
		if (readDateKeyword()) {
			skipComments();
			// Types 51, 190 and 191 pick the date, time and timestamp parser.
			if (token.getType() == 51) {
				value = DateTimeValue.parseDate(input, pos, false);
			}
			else if (token.getType() == 190) {
				value = DateTimeValue.parseTime(input, pos, false);

			}

			else if (token.getType() == 191) {
				value = DateTimeValue.parseTimestamp(input, pos,
					false);
			}

		}

		if (value != null) {
			token.setStringValue(value.toString());
			token.setLiteralFlag(true);
			token.setData(value);
			pos = pos + value.getParsedLength();
		}
		else {
			// If the keyword is not followed by a valid literal, the position is rewound so the
			// keyword is read again as an identifier.
			pos = origPos;
		}
		return (value != null);
	}

	/**
	 * read date keyword
	 *
	 * @return boolean
	 */
	private boolean readDateKeyword() {
		int startPos;

		if (!isLetterChar(input[pos])) {
			return false;
		}

		startPos = pos;
		int cnt = 0;
		while (pos != length && isLetterChar(input[pos])) {
			pos++;
			cnt++;

			// Words longer than nine letters cannot be date keywords and give up early. The
			// position is not restored here, but readDateTime rewinds it.
			if (cnt > 9) {
				return false;
			}
		}

		// Keywords are matched in upper case.
		token.setStringValue( (new String(input, startPos,
										  pos - startPos)).toUpperCase());

		Integer tokenType = (Integer) keywords.get(token.
			getStringValue());
		if (tokenType == null) { // not a well-known symbol
			pos = startPos;
			return false;
		}

		int ttype = tokenType.intValue();
		if ( (ttype != 51) && (ttype != 190) && (ttype != 191)) {
			pos = startPos;
			return false;
		}
		token.setType(ttype);
		return true;
	}

	/**
	 * Reads a quoted identifier string from the input.
	 *
	 * @exception dbexcpException
	 * @return true if parsed false if not
	 */
	private boolean readQuotedIdentifier()
		throws dbexcpException {
		// Double quotes delimit identifiers; the case is kept, unlike plain identifiers.
		String value = readDelimited('\"', 1);
		if (value == null) {
			return false;
		}

		token.setStringValue(value);
		token.setIdentifierFlag(true);
		return true;
	}

	/**
	 * If no text remains, marks the token as the terminator
	 *
	 * @return true if no text remains, otherwise false
	 */
	private boolean atEnd() {
		if (pos == length) {
			token.setType(508);
			token.setTerminator(true);
			// The terminator token keeps readable text for messages.
			token.setStringValue("end of SQL command");
			return true;
		}
		return false;
	}

	/**
	 * If identifier, sets flag
	 *
	 * @return true if identifier, otherwise false
	 */
	private boolean readIdentifier() {

		int startPos;

		if (!isLetterChar(input[pos])) {
			return false;
		}

		startPos = pos;
		while (pos != length && (isLetterChar(input[pos]) ||
								 isDigitChar(input[pos]) ||
								 isUnderscore(
			input[pos]))) {
			pos++;
		}
		// Plain identifiers are upper-cased, so unquoted names are case-insensitive.
		token.setStringValue( (new String(input, startPos,
										  pos - startPos)).toUpperCase());
		token.setIdentifierFlag(true);

		Integer tokenType = (Integer) keywords.get(token.
			getStringValue());
		if (tokenType != null) { // keyword
			token.setType(tokenType.intValue());
			// Keywords are marked as terminators; ordinary identifiers are not.
			token.setTerminator(true);
		}
		else { // normal identifier
			token.setType(701);
		}
		return true;
	}

	/**
	 * is digit character
	 *
	 * @param ch
	 * @return is digit character
	 */
	private boolean isDigitChar(char ch) {
		return Character.isDigit(ch);
	}

	private boolean readDecimal()
		throws dbexcpException {

		SqlDecimal value = SqlDecimal.parseFrom(input, pos, false);
		if (value != null) {
			if (value.isInvalid()) {
				value = null;
			}

		}

		if (value != null) {
			token.setStringValue(value.toString());
			token.setType(604);
			token.setLiteralFlag(true);
			token.setData(value);
			pos = pos + value.getLength();

		}
		return value != null;
	}

	/**
	 * is number part
	 *
	 * @param ch
	 * @return is number part
	 */
	private boolean isNumberPart(char ch) {
		if ('.' == ch || 'E' == ch || '+' == ch || '-' == ch) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * only allow Symbols that we need: '\' and ':'
	 *
	 * @return read symbol is successful ?
	 */
	private boolean readSymbol() {

		if ( (input[pos] != '\\') && (input[pos] != ':')) {
			return false;
		}

		token.setStringValue(new String(input, pos++, 1));
		token.setLiteralFlag(true);

		return true;
	}

	/**
	 * read string literal
	 *
	 * @exception dbexcpException
	 * @return boolean
	 */
	private boolean readStringLiteral()
		throws dbexcpException {
		String value = readDelimited('\'', 2);
		if (value == null) {
			return false;
		}

		token.setStringValue(value);
		token.setLiteralFlag(true);
		DataValue dv = new StringDataValue(value);
		token.setData(dv);
		// Sets the length on the new value to 1.
		dv.setLength(1);
		return true;
	}

	private boolean readOperator() {
		// Two-character operators are tried first, so for example <= is not split into < and =.
		if ( (length - pos > 1) && matchOperator(2)) {
			return true;
		}
		else if (matchOperator(1)) {
			// Operator 520 directly followed by a digit is given back for the numeric readers.
			// This happens only when readDecimal and readNumber run after readOperator.
			if ( (token.getType() == 520) && (pos < length) &&
				isDigitChar(input[pos])) {
				pos--;
				return false;

			}
			return true;
		}
		return false;
	}

	private boolean matchOperator(int amount) {
		String str = new String(input, pos, amount);
		Integer i = (Integer) operators.get(str);
		if (i == null) {
			return false;
		}
		token.setType(i.intValue());
		token.setTerminator(true);
		token.setStringValue(str);
		pos += amount;
		return true;
	}

	/**
	 * is bit prefix
	 *
	 * @param ch
	 * @return is bit prefix
	 */
	private boolean isBitPrefix(char ch) {
		if ('B' == ch || 'X' == ch) {
			return true;
		}

		else {
			return false;
		}
	}

	/**
	 * is underscore
	 *
	 * @param ch
	 * @return is underscore
	 */
	private boolean isUnderscore(char ch) {
		if ('_' == ch) {
			return true;
		}

		else {
			return false;
		}
	}

	/**
	 * Reads a hint comment (starting with slash, star, plus)
	 *
	 * @return is hint token
	 */
	private boolean readHint()
		throws dbexcpException {
		String insideHint = readHintText();

		if (insideHint == null) {
			return false;
		}

		token.setType(310);
		token.setStringValue(insideHint);

		return true;
	}

	/**
	 * read hint text
	 *
	 * @exception dbexcpException
	 * @return String
	 */
	private String readHintText()
		throws dbexcpException {
		int startPos;

		while (pos != length && input[pos] >= 0 && input[pos] <= ' ') {
			pos++;
		}

		// A hint needs the three characters of its opener before end of input.
		if ( (pos < length - 2) && (input[pos] == '/') &&
			(input[pos + 1] == '*') && (input[pos + 2] == '+')) {

			startPos = pos;
			int hintStartPos = startPos + 3;
			pos = pos + 3;

			int level = 1;
			// Comments nest; the level counts each opener against its closer.
			while (level > 0 && pos < length - 1) {
				if (input[pos] == '/' && input[pos + 1] == '*') {
					level++;
					pos += 2;
				}

				else if (input[pos] == '*' && input[pos + 1] == '/') {
					level--;
					pos += 2;

				}
				else {
					pos++;
				}

			}

			// An unclosed hint reports error 10058 at the hint's opening position.
			if (level > 0) {
				token.setPosition(startPos);
				error(10058);
			}

			// Returns the text between the opener and the final closing pair, excluding both.
			return new String(input, hintStartPos, pos -
							  hintStartPos - 2);
		} //end comment processing
		else {
			return null;
		}

	}

	/**
	 * skip sql comment token
	 *
	 * @exception dbexcpException
	 */
	private void skipComments()
		throws dbexcpException {
			while (pos != length && input[pos] >= 0 && input[pos] <=
			 ' ') {
				 pos++;
		}
// Block comments nest like hints. An unclosed comment raises 10058, and the recursive call skips
// any whitespace and comments that follow.
if ( (pos < length - 1) && (input[pos] == '/') &&
	(input[pos + 1] == '*')) {

	int startPos = pos;
	pos += 2;

	int level = 1;
	while (level > 0 && pos < length - 1) {
		if (input[pos] == '/' && input[pos + 1] == '*') {
			level++;
			pos += 2;
		}

		else if (input[pos] == '*' && input[pos + 1] == '/') {
			level--;
			pos += 2;

		}
		else {
			pos++;
		}

	}

	if (level > 0) {
		token.setPosition(startPos);
		error(10058);
	}

	skipComments();
}
	}

   /** the raw string tokenize. */
   private char input[];
   /** the length of the input */
   private int length;
   /** the current position in the input */
   private int pos;
   /** the parseToken object */
   private parseToken token;

   /**
    * the table of standard SQL keywords
    */
   private static collxnHashtable keywords=null;
   /**
    * Created together with keywords; both stay null until the first tokenizer or the first
    * getKeywordTable call.
    */
   private static collxnHashtable operators;
   private static collxnSparseVector tokenNames;

}
