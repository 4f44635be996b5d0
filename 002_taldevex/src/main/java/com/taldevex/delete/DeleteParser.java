/*
 * Parses a DELETE statement into a DeleteExecutor. The executor's query node is a
 * CompositeExpression that is wrapped in a QueryExpression2 and registered on the compile state.
 * An optional leading token is parsed as optimizer directives. After token 84 is matched, one
 * table reference is read and attached to both the executor and the composite.
 */
package com.taldevex.delete;

import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.optdirect.OptDirectParser;
import com.taldevex.optdirect.OptDirectives;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;
import com.taldevex.query.CompositeExpression;
import com.taldevex.query.QueryExpression2;
import com.taldevex.ref.TableRef;

public class DeleteParser extends parseDMLDQL
{

    public DeleteParser()
	{
	}

    public void parseCommand() throws dbexcpException
    {
        setQexpParser(this);
        DeleteExecutor delete = new DeleteExecutor();
        setCommand(delete);
        CompositeExpression q = new CompositeExpression();
        QueryExpression2 x = new QueryExpression2();
        x.setExpression(q);
        CompileState c = getCompileContext();
        c.setQueryExpr(q);
        // The definition is set to the compile parameters first. The scope replaces it at the end,
        // once the table reference has been added.
        q.setDefinition(c.getParams());
        delete.setExpression(q);
        parseToken t = readToken();
        if(t != null)
        {
            // The directives are parsed from the token's text in a separate compile state that
            // shares this statement's command. An access path is set only when the directives
            // parse to a non-null result.
            CompileState c1 = new CompileState(t.getStringValue());
            c1.setCommand(c.getCommand());
            OptDirectParser o = new OptDirectParser();
            o.setCompileContext(c1);
            OptDirectives d = o.parseDirectives();
            if(d != null)
                q.setAccessPath(d);
        }
        expectToken(84);
        TableRef tb = readTableRef();
        delete.setTableRef(tb);
        q.addTableRef(tb);
        q.setDefinition(getScope());
    }
}
