package com.taldevex.def;

/**
 * The type, length and scale of a data type definition. Primarily used
 * during create or alter table operations.
 *
 */
public class defDataType extends defParse {

  private int m_Type;
  private int m_Length;
  private int m_Scale;

  /**
   * Constructs an empty data type definition.
   */
  public defDataType() {
    // Set some defaults
    m_Type = 0;
    // All zero until the setters are used. Type 0 means no type has been set.
    m_Length = 0;
    m_Scale = 0;
  }

  /**
   * Does nothing for a data type.
   */
  public void parseCommand() {
  }

  /**
   * Get the length of this column.
   * @return int
   */
  public int getLength() {
    return m_Length;
  }

  /**
   * Get the scale of this column.
   * @return int
   */
  public int getScale() {
    return m_Scale;
  }

  /**
   * Get the type of this column.
   * @return int
   */
  public int getType() {
    return m_Type;
  }

  /**
   * Set the length of this column.
   * @param length int
   */
  public void setLength(int length) {
    m_Length = length;
  }

  /**
   * Set the scale of this column.
   * @param scale int
   */
  public void setScale(int scale) {
    m_Scale = scale;
  }

  /**
   * Set the type of this column.
   * @param type int
   */
  public void setType(int type) {
    m_Type = type;
  }

  /**
   * Get a printable string description of this data type.
   * @return String
   */
  public String toString() {
    // For example, type 12 with length 20 and scale 0 prints "Type: 12 Len: 20 Scale: 0".
    return new StringBuffer().append("Type: ").append(m_Type).
         append(" Len: ").append(m_Length).append(" Scale: ").
         append(m_Scale).toString();
  }
}
