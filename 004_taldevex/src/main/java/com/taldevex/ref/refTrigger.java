/*
 * Holds a trigger definition together with an optional search condition and an ordered list of
 * body statements. The first constructor starts with an empty body. The second stores the given
 * vector itself as the body and leaves the condition null until addSearchCondition is called.
 * addStatement appends to that same vector.
 */
package com.taldevex.ref;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defTrigger;

public class refTrigger {

    private defTrigger m_Trigger;
    private commandWhere m_SearchCondition;
    private collxnVector m_TriggerBody;

    public refTrigger(defTrigger trigger, commandWhere searchCondition) {
        m_Trigger = trigger;
        m_SearchCondition = searchCondition;
        m_TriggerBody = new collxnVector();
    }

    public refTrigger(defTrigger trigger, collxnVector triggerBody) {
        m_Trigger = trigger;
        m_TriggerBody = triggerBody;
    }

    /**
     * Replaces any condition set earlier, including one given to the constructor.
     */
    public void addSearchCondition(commandWhere searchCondition)
        throws dbexcpException {
        m_SearchCondition = searchCondition;
    }

    public void addStatement(Object statement)
        throws dbexcpException {
        m_TriggerBody.addElement(statement);
    }

    public defTrigger getTrigger() {
        return m_Trigger;
    }

    public commandWhere getSearchCondition() {
        return m_SearchCondition;
    }

    public collxnVector getTriggerBody() {
        return m_TriggerBody;
    }
}
