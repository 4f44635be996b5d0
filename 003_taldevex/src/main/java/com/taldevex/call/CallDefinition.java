package com.taldevex.call;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.StatementPreparer;
import com.taldevex.def.ResolutionScope;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.QueryExpression;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.RowHandle;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.PasswordHasher;

/**
 * Prepares a call statement: resolves its column references and
 * prepares the target query expression.
 */
public class CallDefinition extends StatementPreparer
{
    /**
     * Prepares the statement.
     * @param $ctx the ParseContext
     * @exception dbexcpException Thrown when preparing fails.
     */
    @Override
    public void prepare(ParseContext $ctx) throws dbexcpException
    {
        super.prepare($ctx);
    }

    /**
     * Resolves the column references of the statement against the aliases in scope.
     * @param $ctx the ParseContext
     * @exception dbexcpException Thrown when a column cannot be resolved.
     */
    @Override
    protected void resolveItems(ParseContext $ctx) throws dbexcpException
    {
        ResolutionScope $rs = $ctx.getState();
        // Only ColumnExpression items are resolved here; all other items are skipped.
        collxnIEnumerator $items = $rs.getItems().elements();

        while ($items.hasMoreElements())
        {
            Expression $item = (Expression) $items.nextElement();
            if ($item instanceof ColumnExpression)
            {
                ColumnExpression $ce = (ColumnExpression) $item;
                parseToken $token = $ce.getToken();

                if ($token != null)
                {
                }
                else
                {
                    // A column expression without a token is reported with error 15004 and its
                    // identifier.
                    raiseTokenError(15004, $ce.getIdentifier());
                }
                // The current user's access is checked once for each column expression, before the
                // alias lookup.
                currentSessionManager();
                String $uname = sessionManager.getCurrentSession().getUserName();
                PasswordHasher.checkAccess($uname);

                //
                // Look the token up as an alias.
                //
                boolean $checkin = true;
                // indexOfAlias returns -1 when the token matches no alias in scope; that case is
                // reported as 15004.
                int $a = $rs.indexOfAlias($token.getStringValue(), $checkin);

                if ($a != -1)
                {
                    // The result of isSourceSlot for the alias is stored on the expression before
                    // it is marked resolved.
                    $ce.setItem($rs.isSourceSlot($a));
                    $ce.setResolved(true);
                }
                else
                {
                    raiseTokenError(15004, $ce.getIdentifier());
                }

                //
                // Search for simple column name.
                //
                RowHandle $rh = $rs.getAliasRef($a);
                // A null result means no column of the aliased row source matches. It is reported
                // as 15018 with the column, schema and table names.
                ColumnDef $cd = this.resolveColumn($ce, $rh);

                if ($cd == null)
                {
                    Object[] $p =
                        {
                            $ce.getIdentifier().getStringValue(),
                            $rh.getSchemaToken().getStringValue(),
                            $rh.getNameToken().getStringValue()
                        };
                    throw new dbexcpException(15018, $p);
                }
                else
                {
                    $ce.bind($cd, $rh);
                    // The row handle is added to the scope's references only after the column is
                    // bound.
                    $rs.addRef($rh);
                }
            }
        }
    }

    /**
     * Complete the prepare by reviewing the target expression
     * @param $ctx the ParseContext
     */
    protected void finishPrepare(ParseContext $ctx) throws dbexcpException
    {
        // The context command must be a CallStatement, or this cast throws ClassCastException.
        CallStatement $ps = (CallStatement) $ctx.getCommand();
        QueryExpression $target = $ps.getStatement();
        prepareQuery($target);
    }

    /**
     * Return the names of the roles the current session has, as one string.
     *
     * @return A concatenated String of the current roles names the session has
     */
    protected String currentRoleNames() throws dbexcpException
    {
        currentSessionManager();
        collxnIEnumerator $roles = sessionManager.getCurrentSession().getRoles().elements();
        // Each role name is followed by "; ", so roles a and b give "a; b; ". A session with no
        // roles gives an empty string.
        String $rs = new String();
        while ($roles.hasMoreElements())
            $rs += (String)$roles.nextElement() + "; ";
        return $rs;
    }
}
