/*
 * Holds the parsed definition of one trigger: its names, the event and timing codes, granularity,
 * the old and new row and table aliases, the optional column list, the search condition and the
 * body statements. The setters fill it piece by piece and the getters expose the values.
 * setBooleanExpression flattens nested AND expressions into a vector of separate conjuncts, and
 * setTriggerBody adds one statement per call, so these two build lists rather than replace a
 * value.
 */
package com.taldevex.def;

import com.taldevex.bexp.bexpAnd;
import com.taldevex.bexp.bexpInterface;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;

/**
 * This class is the complete defination of a trigger.
 */

public class defTrigger {

  //trigname fqon.houcns
  private defSchemaObjectName m_TriggerName=new defSchemaObjectName();

  /**
   * Stays -1 until setTriggerId assigns a real id.
   */
  private int m_TriggerId=-1;

  //trigtabl fqon.houcns
  private defSchemaObjectName m_TableName=new defSchemaObjectName();

  //trigevnt char(1)
  private java.lang.String m_Event=new java.lang.String();

  //trigtime char(1)
  private java.lang.String m_Time=new java.lang.String();

  //triggran char(1)
  private java.lang.String m_Granularity=new java.lang.String("S");

  /**
   * True until setIsColumnListImplicit says an explicit column list was given.
   */
  private boolean m_IsColumnListImplicit=true;

  private collxnVector m_ColumnList=new collxnVector();

  //trigaton number(1)
  private boolean m_IsAtomic=true;

  //trigoldr char(1)
  private String m_OldRowValue = new java.lang.String("");

  //trignewr char(1)
  private String m_NewRowValue = new java.lang.String("");

  //trigoldt
  private String m_OldTableValue = new java.lang.String("");

  //trignewt
  private String m_NewTableValue = new java.lang.String("");

  /**
   * Holds the search condition as separate conjuncts once setBooleanExpression has split every
   * AND.
   */
  private collxnVector m_SearchCondition = new collxnVector();

  //trigcond
  private String m_SearchText = new java.lang.String();

  //vector of defSQLBodyStatement
  private collxnVector m_TriggerBody = new collxnVector();

  public collxnIEnumerator getColumnList(){
    return m_ColumnList.elements();
  }

  public String getEvent(){
    return m_Event;
  }

  public String getGranularity(){
    return m_Granularity;
  }

  public String getNewRowValue(){
    return m_NewRowValue;
  }

  public String getOldRowValue(){
    return m_OldRowValue;
  }

  public String getNewTableValue(){
    return m_NewTableValue;
  }

  public String getOldTableValue(){
    return m_OldTableValue;
  }

  public collxnVector getSearchCondition() throws
      com.taldevex.dbexcp.dbexcpException{
    return m_SearchCondition;
  }

  public String getSearchText(){
    return m_SearchText;
  }

  public parseToken getTableName(){
    return m_TableName.getObjectName();
  }

  public parseToken getTableSchemaName(){
    return m_TableName.getSchemaName();
  }

  public String getTime(){
    return m_Time;
  }

  public collxnVector getTriggerBody() throws
      com.taldevex.dbexcp.dbexcpException{
    return m_TriggerBody;
  }

  public int getTriggerId(){
    return m_TriggerId;
  }

  public parseToken getTriggerName(){
    return m_TriggerName.getObjectName();
  }

  public parseToken getTriggerSchemaName(){
    return m_TriggerName.getSchemaName();
  }

  public boolean isAtomic(){
    return m_IsAtomic;
  }

  public boolean isColumnListImplicit(){
    return m_IsColumnListImplicit;
  }

  /**
   * Repeats until no AND node is left in the vector. For example, (A AND B) AND C gives [X], then
   * [(A AND B), C] after X is split, then C, A and B after (A AND B) is split, and the last pass
   * finds no AND. Expressions from earlier calls stay in the vector, so repeated calls add more
   * conjuncts.
   */
  public void setBooleanExpression(bexpInterface pExpression) throws
      com.taldevex.dbexcp.dbexcpException{
    m_SearchCondition.addElement(pExpression);

    // Split AND conditions into their operands as separate elements
    boolean moreFound;

    do{
      moreFound=false;

      // The vector is modified during the scan, so restart after each split
      collxnIEnumerator enumerator = m_SearchCondition.elements();

      while (enumerator.hasMoreElements()){
        Object obj=enumerator.nextElement();

        if (obj instanceof bexpAnd){
          moreFound=true;
          m_SearchCondition.addElement( ( (bexpAnd) obj).getOperand(0));
          m_SearchCondition.addElement( ( (bexpAnd) obj).getOperand(1));
          m_SearchCondition.removeElement(obj);
          // The break ends the scan because the enumerator was made before the vector changed; the
          // outer loop then starts a fresh one.
          break;
        }
      }
    }
    while (moreFound);
  }

  /**
   * Replaces the whole list, unlike setTriggerBody, which adds one statement.
   */
  public void setColumnList(collxnVector pColumnList){
    m_ColumnList=pColumnList;
  }

  public void setEvent(String pEvent){
    m_Event=pEvent;
  }

  public void setGranularity(String pLevel){
    m_Granularity=pLevel;
  }

  public void setIsAtomic(boolean pFlag){
    m_IsAtomic=pFlag;
  }

  public void setIsColumnListImplicit(boolean pFlag){
    m_IsColumnListImplicit=pFlag;
  }

  public void setNewRowValue(String pAlias){
    m_NewRowValue=pAlias;
  }

  public void setOldRowValue(String pAlias){
    m_OldRowValue=pAlias;
  }

  public void setNewTableValue(String pAlias){
    m_NewTableValue=pAlias;
  }

  public void setOldTableValue(String pAlias){
    m_OldTableValue=pAlias;
  }

  public void setSearchText(String pText){
    m_SearchText=pText;
  }

  public void setTableName(com.taldevex.def.defSchemaObjectName pName){
    m_TableName=pName;
  }

  public void setTime(String pTime){
    m_Time=pTime;
  }

  /**
   * Adds one statement per call, so the body keeps statements in call order.
   */
  public void setTriggerBody(defSQLBodyStatement pStatement){
    m_TriggerBody.addElement(pStatement);
  }

  public void setTriggerId(int pTriggerId){
    m_TriggerId=pTriggerId;
  }

  public void setTriggerName(com.taldevex.def.defSchemaObjectName pName){
    m_TriggerName=pName;
  }

}
