package com.taldevex.delete;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.DmlCommandBase;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.ResolutionScope;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.qexp.QueryNodeBase;
import com.taldevex.qexp.QueryScope;
import com.taldevex.ref.RowHandle;
import com.taldevex.view.ViewBuilder;

public class DeleteCommand extends DmlCommandBase{
        
    /**
     * Prepares against the statement's scope. View candidates are finished only when some were
     * collected, and post-processing always runs last.
     */
    public void prepare(ParseContext st) throws dbexcpException {
        prepare(st,(QueryScope)((DeleteStatement)st.getCommand()).getContext());
        ViewBuilder vB = getViewBuilder();
        if ((vB!=null)&& (vB.getCandidates().size()>0)) {
            vB.finish();
        }
        postProcess(st);

    }

    
    /**
     * Only the first reference of the scope is read and taken as the target row. Each of its
     * columns of type 30 or 40 is added to both the resolution scope and the statement's
     * expression list. Other types are skipped.
     */
    protected void collectRowColumns(ParseContext pC) throws dbexcpException {
        // Add the column types 30 and 40 of the primary table to the scope
        DeleteStatement dS = (DeleteStatement)pC.getCommand();
        ResolutionScope sR = pC.getState();
        RowHandle rH = (RowHandle)sR.getRefs().elements().nextElement();
        rH.getNameToken();
        collxnIEnumerator e = rH.getTableDef().getColumns();
        while (e.hasMoreElements()) {
            ColumnDef cD = (ColumnDef)e.nextElement();
            switch (cD.getType2()){
                case 30:
                case 40:
                    ColumnExpression rC = new ColumnExpression(cD.getName());
                    sR.addItem(rC);
                    ((QueryNodeBase)dS.getContext()).addExpression(rC);
            }
        }
	}

    /**
     * Check access to the objects being referenced by the statement.
     * This frees the command processor from explictly setting the access to
     * objects being refrenced.
     */
    protected void checkAccess(ParseContext pC) throws dbexcpException {
        checkPrivileges("DELETE");
    }


}
