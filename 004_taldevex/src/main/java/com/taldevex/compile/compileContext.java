package com.taldevex.compile;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInterface;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expMarker;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;
import com.taldevex.parse.parseTokenizer;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refTable;
import com.taldevex.ri.riContext;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This class contains parser generated input information that is needed in later stages like Definition, Optimization
 * etc.
 */
public class compileContext implements sqlDataTypeConstants {

	/**
	 * Tokens read so far are cached in m_TokenVector, and m_TokenNumber is the index of the next
	 * token to hand out. This lets parsing back up and replay without tokenizing again.
	 */
	private commandInterface m_Command;
	private parseToken m_Token;
	private parseTokenizer m_Tokenizer;
	private int m_TokenNumber = 0;
	private collxnVector m_TokenVector;
	private riContext m_RIContext;
	private qexpQueryBlock m_CurrentQueryBlock;
	private defArea m_DefArea;

	/**
	 * Constructor for compileContext.
	 * 
	 * @param s the SQL string to tokenize
	 */
	public compileContext(String s) {
		m_Tokenizer = new parseTokenizer(s);
		m_TokenVector = new collxnVector();
		m_DefArea = new defArea();
		m_CurrentQueryBlock = null;
	}

	// Adds a column expression
	public void addColumnExpression(expInterface oper) {
		m_DefArea.addColumnExpression(oper);
	}

	// Adds a new marker
	public expInterface addMarker() {
		// Needs a command to have been set already; otherwise getCommand() returns null and the
		// call fails.
		expMarker expM = new expMarker();
		getCommand().addMarker(expM);
		return expM;
	}

	// Adds a table reference
	public void addTableReference(refTable tbRef) {
		m_DefArea.addTableReference(tbRef);
	}

	// Create a new def area and reference it in the context
	public defArea createNewDefArea() {
		defArea defAreaNew = new defArea();
		m_DefArea = defAreaNew;
		return defAreaNew;
	}

	/**
	 * Retrieves the string of characters consumed by the tokenizer between the two given positions.
	 */
	public String getConsumedString(int iStart, int iLength) {
		return m_Tokenizer.getConsumedString(iStart, iLength);
	}

	// Return a reference to defArea
	public defArea getDefArea() {
		return m_DefArea;
	}

	// Gets the current query block
	public qexpQueryBlock getCurrentQueryBlock() {
		return m_CurrentQueryBlock;
	}

	// Set a reference to defArea
	public void setDefArea(defArea defArea) {
		m_DefArea = defArea;
	}

	// Set the current query block
	public void setCurrentQueryBlock(qexpQueryBlock qexpQB) {
		m_CurrentQueryBlock = qexpQB;
	}

	/**
	 * A token that has already been read is replayed from the cache; only new tokens come from the
	 * tokenizer. For example, after reading 5 tokens and unwinding 2, the next two calls return
	 * cached tokens 3 and 4.
	 */
	public parseToken parseNextToken() throws dbexcpException {

		if (m_TokenNumber < m_TokenVector.size()) {
			m_Token = (parseToken) m_TokenVector.elementAt(m_TokenNumber);
		}
		else {
			m_Token = m_Tokenizer.getNextToken();
			m_TokenVector.addElement(m_Token);
		}
		m_TokenNumber++;
		return m_Token;
	}

	public parseSavePoint getParseSavePoint() {
		return new parseSavePoint(m_TokenNumber);
	}

	public riContext getRIContext() {
		return m_RIContext;
	}

	/**
	 * iCount must not exceed the number of tokens consumed so far, or elementAt fails. Afterwards
	 * m_Token is the token at the new position, which is the next one to be returned, not the last
	 * one consumed.
	 */
	public void parseUnwind(int iCount) {

		m_TokenNumber = m_TokenNumber - iCount;
		m_Token = (parseToken) m_TokenVector.elementAt(m_TokenNumber);
	}

	public void parseUnwind(parseSavePoint parseSP) {

		// A save point taken at the very end of the cache has no token at that index, so unwinding
		// to it fails.
		m_TokenNumber = parseSP.getTokenNumber();
		m_Token = (parseToken) m_TokenVector.elementAt(m_TokenNumber);
	}

	public void setCommand(commandInterface command) {
		m_Command = command;
	}

	public void setRIContext(riContext riCont) {
		m_RIContext = riCont;
	}

	public commandInterface getCommand() {
		return m_Command;
	}
}
