package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.io.UnsupportedEncodingException;

/**
One entry of a catalog table. The id and the name form the BtreeKey; the
position, flag, SQL text and description form the serialized data part.
*/
public class CatalogEntry extends CatalogRecord
{
	/**
	Data buffer field; not used by this class.
	*/
	private ByteStream buffer;

	/**
	Entry id; first part of the key.
	*/
	int 		id;

	/**
	Name of the entity represented by this entry; second part of the key.
	*/
	String		name;

	/**
	Position value, stored in the data part.
	*/
	int 		position;

	/**
	Flag value, stored in the data part.
	*/
	byte		flag;

	/**
	Text of the source SQL statement.
	*/
	String		sqlText;

	/**
	Comment describing the entry.
	*/
	String		description;

	/**
	 * The key has two parts (id, name), and toStringList returns six elements in the order id,
	 * name, position, flag, sqlText, description.
	 */
	public final static int PART_COUNT_2 = 2;
	public final static int PART_COUNT_6 = 6;
	public final static int PART_INDEX_0 = 0;
	public final static int PART_INDEX_1 = 1;
	public final static int PART_INDEX_2 = 2;
	public final static int PART_INDEX_3 = 3;
	public final static int PART_INDEX_4 = 4;
	public final static int PART_INDEX_5 = 5;

	/**
	 * Class constructor.
	 */
	public CatalogEntry()
	{
	}

	/**
	 * Class constructor with all arguments. Description is optional.
	 */
	public CatalogEntry(int id, String name, int position, byte flag,
		String sqlText, String description)
	{
		this.id = id;
		this.name = name;
		this.position = position;
		this.flag = flag;
		this.sqlText = sqlText;
		this.description = description;
	}

	/**
	Returns the record type registered under code 27.
	*/
	public int recordType() throws dbexcpException
	{
		return RecordTypeMap.getRecordType(27);
	}

	/**
	 * Returns the entry id.
	 */
	public final int getId()
	{
		return id;
	}

	/**
	 * Sets entry id.
	 */
	public final void setId(int id)
	{
		this.id = id;
	}

	/**
	 * Returns the name of entry.
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * Sets the name of entry.
	 */
	public final void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the position attributed in catalog entry.
	 */
	public final int getPosition()
	{
		return position;
	}

	/**
	 * Sets the position attributed in catalog entry.
	 */
	public final void setPosition(int position)
	{
		this.position = position;
	}

	/**
	 * Returns the flag attributed in catalog entry.
	 */
	public final byte getFlag()
	{
		return flag;
	}

	/**
	 * Sets the flag attributed in catalog entry.
	 */
	public final void setFlag(byte flag)
	{
		this.flag = flag;
	}

	/**
	 * Returns SQL statement associated with this entry.
	 */
	public final String getSqlText()
	{
		return sqlText;
	}

	/**
	 * Sets SQL statement associated with this entry.
	 */
	public final void setSqlText(String sqlText)
	{
		this.sqlText = sqlText;
	}

	/**
	 * Returns the description of entry.
	 */
	public final String getDescription()
	{
		return description;
	}

	/**
	 * Sets the description of entry.
	 */
	public final void setDescription(String description)
	{
		this.description = description;
	}

	/**
	Converts the key content (id and name) into a BtreeKey object.
	*/
	public final BtreeKey toKey() throws dbexcpException
	{
		BtreeKey key = new BtreeKey();

		key.addInt(id);
		key.addString(name);

		return key;
	}

	/**
	Converts data content into BtreeKey object. Returns key prefix (for
	instance, just Id and name, if parts count is two).
	*/
	public final BtreeKey toKeyPrefix(int parts) throws dbexcpException
	{
		// Zero or a negative count returns the full key. A count of 1 returns id only; 2 or more
		// returns id and name, because the key has no further parts. Example: toKeyPrefix(1) gives
		// a one-part key holding the id.
		BtreeKey key = new BtreeKey();

		if (parts <= 0)
			return toKey();

		parts--;
		key.addInt(id);

		if (parts == 0)
			return key;

		key.addString(name);

		if (parts == 1)
			return key;

		return key;
	}

	/**
	 * Serializes non-key part of the entry.
	 */
	public final ByteStream serialize() throws dbexcpException
	{
		ByteStream buffer;

		// A null SQL text is replaced on the field itself, so serialize changes the entry as a
		// side effect; description is handled the same way below.
		if (sqlText == null)
			sqlText = "";
		byte[] sqlUtf8 = null;
		try {
			sqlUtf8 = sqlText.getBytes("UTF8");
		}
		catch (UnsupportedEncodingException e) {
			throw new dbexcpException(75001, new Object[] {
				"UTF8"
			});
		}
		int sqlUtf8Size = sqlUtf8.length;
		// The buffer is sized before anything is written: 5 bytes for the fixed fields, then each
		// string's length plus the size of its length prefix.
		int bufSize = 5; // position (int) and flag (byte)
		int sqlBufSize =
			sqlUtf8Size + ByteStream.sizeOfLength(sqlUtf8Size);
		bufSize += sqlBufSize;

		if (description == null)
			description = "";
		byte[] descriptionUtf8 = null;
		try {
			descriptionUtf8 =
				description.getBytes("UTF8");
		}
		catch (UnsupportedEncodingException e) {
			throw new dbexcpException(75001, new Object[] {
				"UTF8"
			});
		}
		int descriptionUtf8Size = descriptionUtf8.length;
		int descriptionBufSize =
			descriptionUtf8Size + ByteStream.sizeOfLength(descriptionUtf8Size);
		bufSize += descriptionBufSize;

		// The array is sized exactly, so the write order below must match both the size sum and
		// deserialize.
		buffer = new ByteStream(new byte[bufSize]);

		BufferWriter writer = new BufferWriter(buffer);
		writer.writeInt(position);
		writer.writeByte(flag);
		writer.writeSizedBuffer(new ByteStream(sqlUtf8));
		writer.writeSizedBuffer(new ByteStream(descriptionUtf8));

		return buffer;
	}

	/**
	Deserializes the data part of the entry and loads the data into the
	local data members.
	*/
	public final void deserialize(ByteStream buff) throws dbexcpException
	{
		// Reads in the order serialize writes: position, flag, SQL text, description.
		BufferReader reader = new BufferReader(buff);
		position = reader.readInt();
		flag = reader.readByte();
		sqlText = reader.readSizedBuffer().decodeUtf8();
		description = reader.readSizedBuffer().decodeUtf8();
	}

	/**
	Loads the catalog entry from a BtreeKey.
	*/
	public final void loadKey(BtreeKey key) throws dbexcpException
	{
		// Part 0 is the id and part 1 is the name, matching toKey.
		id = key.getInt(0);
		name = key.getString(1);
	}

  /**
   * Converts the entry fields to a list of strings.
   * @return collxnVector object
   */
  public collxnVector toStringList()
  {
	collxnVector item = new collxnVector();
    item.addElement(Integer.toString(id));
    item.addElement(name);
    item.addElement(Integer.toString(position));
    // The flag prints FALSE only when it is zero; any other byte prints TRUE.
    item.addElement(flag == 0 ? "FALSE" : "TRUE");
    item.addElement(sqlText);
    item.addElement(description);
    return item;
  }

	/**
	 * Returns the text of the entire entry.
	 */
	public String toText() throws dbexcpException
	{
		return PasswordHasher.format(toStringList());
	}
}
