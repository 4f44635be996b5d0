package com.taldevex.compile;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CachedCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.QueryScope;
import com.taldevex.exp.Operand;
import com.taldevex.exp.TypedOperand;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;
import com.taldevex.parse.parseTokenizer;
import com.taldevex.query.CompositeExpression;
import com.taldevex.query.QueryGroup;
import com.taldevex.ref.TableRef;
import com.taldevex.ri.RiPlanBuilder;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * A class for holding the internal state of parsing, compiling, and plan optimizing.
 * 
 * 
 */ 
public class CompileState implements sqlDataTypeConstants
{
private int tokenPos = 0;
private parseTokenizer tokenizer;
/**
 * Every token read from the tokenizer is kept here so rewind() and restore() can replay it.
 * tokenPos is the index of the next token to return.
 */
private collxnVector tokenBuffer;
private CachedCommand command;
private RiPlanBuilder resolver;
private parseToken currentToken;
private QueryScope bindings;
private CompositeExpression queryExpr;
private QueryGroup queryStmt;

/**
 * Constructs a CompileState instance for the given sql text.
 *
 * @param text contains the sql text
 */
public CompileState(String text)
{
  tokenizer = new parseTokenizer(text);
  tokenBuffer = new collxnVector();
  bindings = new QueryScope();
  queryExpr = null;
  queryStmt = null;
}

public void addExpression(Operand expr)
{
  bindings.addExpression(expr);
}

public Operand createNode()
{
  // The node is registered with the command, so setCommand() must have been called first.
  TypedOperand node = new TypedOperand();
  getCommand().addNode(node);
  return node;
}

public void addRef(TableRef aRef)
{
  bindings.addTable(aRef);
}

/**
 * Drops all aliases, unlike setParams(), which carries them over.
 */
public QueryScope resetParams()
{
  QueryScope params = new QueryScope();
  bindings = params;
  return bindings;
}

/**
 * Returns a substring contained in the queryState.
 * @param beginPos starting index of the substring
 * @param endPos ending index of the substring
 * @return the substring
 */
public String getConsumedString(int beginPos, int endPos)
{
  return tokenizer.getConsumedString(beginPos, endPos);
}

/**
 * Lets the tokenizer skip non-whitespace input.
 */
public void skipToken()
{
  tokenizer.skipNonWhiteSpace();
}

/**
 * Returns the QueryScope stored in the queryState.
 * @return the QueryScope
 */
public QueryScope getParams()
{
  return bindings;
}

/**
 * Returns the CompositeExpression the queryState.
 * @return the CompositeExpression
 */
public CompositeExpression getQueryExpr()
{
  return queryExpr;
}

public QueryGroup getQueryStmt()
{
  return queryStmt;
}

public void setParams(QueryScope params)
{
  // Aliases from the current scope are copied in before it is replaced.
  params.copyAliasesFrom(bindings);
  bindings = params;
}

public void setQueryExpr(CompositeExpression expr)
{
  queryExpr = expr;
}

public void setQueryStmt(QueryGroup aQuery)
{
  queryStmt = aQuery;
}

/**
 * Returns the next token in the queryState.
 * @return the next token
 */
public parseToken nextToken() throws dbexcpException
{
  // Buffered tokens are replayed. Only past the end of the buffer is the tokenizer read, so each
  // source token is read once.
  if(tokenPos < tokenBuffer.size()) {
    currentToken = (parseToken)tokenBuffer.elementAt(tokenPos);
  } else {
    currentToken = tokenizer.getNextToken(false);
    tokenBuffer.addElement(currentToken);
  }

  tokenPos++;
  return currentToken;
}

/**
 * Returns the next token in the queryState; a token not yet buffered is
 * read with getNextToken(true).
 * @return the next token
 */
public parseToken peekToken() throws dbexcpException
{
  // This advances tokenPos just like nextToken(). It differs only in passing true for an
  // unbuffered token, so a caller that only wants to look must rewind(1).
  if(tokenPos < tokenBuffer.size()) {
    currentToken = (parseToken)tokenBuffer.elementAt(tokenPos);
  } else {
    currentToken = tokenizer.getNextToken(true);
    tokenBuffer.addElement(currentToken);
  }

  tokenPos++;
  return currentToken;
}

/**
 * Constructs a new savePoint for the current tokenizer position
 * @return the new savePoint
 */
public parseSavePoint savePoint()
{
  return new parseSavePoint(tokenPos);
}

public RiPlanBuilder getResolver()
{
  return resolver;
}

/**
 * Moves the token position back by the specified number of tokens.
 * @param num number of tokens to move back
 */
public void rewind(int num)
{
  // num must not exceed tokenPos. After reading three tokens (tokenPos 3), rewind(1) gives
  // tokenPos 2 and makes the third token current again.
  tokenPos = tokenPos - num;
  currentToken = (parseToken)tokenBuffer.elementAt(tokenPos);
}

/**
 * Restores the tokenizer position at a specified parseSavePoint
 * @param point the specified parseSavePoint
 */
public void restore(parseSavePoint point)
{
  // The saved position must index a token already in the buffer.
  tokenPos = point.getTokenNumber();
  currentToken = (parseToken)tokenBuffer.elementAt(tokenPos);
}

/**
 * Sets the new command
 * @param command the command
 */
public void setCommand(CachedCommand command)
{
  this.command = command;
}

public void setResolver(RiPlanBuilder res)
{
  resolver = res;
}

public CachedCommand getCommand()
{
  return command;
}


}
