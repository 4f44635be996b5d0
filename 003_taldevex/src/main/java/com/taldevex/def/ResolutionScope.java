/*
 * Holds the name-resolution state of one query level: the expressions to resolve, the row handles
 * in scope, a map from correlation tokens to those handles, a link to an enclosing scope, and four
 * alias slots. Callers fill items and refs, register each ref's token with putRef, and then look
 * names up with findRef and the alias methods, walking getParent to reach outer levels.
 * indexOfAlias searches slots 0 and 1 or slots 2 and 3, depending on its flag.
 */
package com.taldevex.def;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.AliasRowHandle;
import com.taldevex.ref.RowHandle;

public class ResolutionScope
{

	private collxnVector items;

	private collxnVector refs;

	private collxnHashtable tokenIndex;

	private ResolutionScope parent;

	/**
	 * Both alias arrays are allocated together, four slots each, on the first setAlias; until then
	 * getAlias returns null and indexOfAlias returns -1.
	 */
	private String[] aliases;

	private RowHandle[] aliasRefs;

	public ResolutionScope()
	{
		parent = null;
		items = new collxnVector();
		refs = new collxnVector();
		tokenIndex = new collxnHashtable();
	}

	public void addItem(Expression exp)
	{
		items.addElement(exp);
	}

	/**
	 * Shifts the item at index and every later item one place right; expandStar relies on this to
	 * splice expanded columns in place.
	 */
	public void insertItem(Expression exp, int index)
	{
		items.insertElementAt(exp, index);
	}

	public void addRef(RowHandle ref)
	{
		refs.addElement(ref);
	}

	public collxnVector getItems()
	{
		return items;
	}

	public collxnVector getRefs()
	{
		return refs;
	}

	public ResolutionScope getParent()
	{
		return parent;
	}

	public void setParent(ResolutionScope parent)
	{
		this.parent = parent;
	}

	public RowHandle findRef(parseToken token)
	{
		return (RowHandle) tokenIndex.get(token);
	}

	public void putRef(parseToken token, RowHandle ref)
	{
		tokenIndex.put(token, ref);
	}

	public void removeRef(parseToken token)
	{
		tokenIndex.remove(token);
	}

	public String getAlias(int index)
	{
		if (aliases == null)
		{
			return null;
		}
		// Once the slots exist, index must be 0 to 3.
		return aliases[index];
	}

	/**
	 * Slots 0 and 1 alias the bound table itself; slots 2 and 3 get their
	 * own alias reference, created on first use.
	 */
	public void setAlias(int index, String alias, RowHandle bindRef)
		throws dbexcpException
	{
		if (aliases == null)
		{
			aliases = new String[4];
			aliasRefs = new RowHandle[4];
		}
		// An index outside 0 to 3 fails here with ArrayIndexOutOfBoundsException, before any
		// handle is made.
		aliases[index] = alias;
		RowHandle alref = null;
		switch (index)
		{
			case 0 :
			case 1 :
				alref = bindRef;
				break;
			case 2 :
				// A newly created handle is stored back on bindRef, so later scopes that bind the
				// same table reuse it instead of creating another.
				alref = bindRef.getNewRowRef();
				if (alref == null)
				{
					AliasSpec descriptor = new AliasSpec();
					parseToken token = new parseToken(alias);
					descriptor.setTableToken(bindRef.getTableToken());
					descriptor.setAliasToken(new parseToken(alias));
					alref = new AliasRowHandle(descriptor,
						bindRef);
					bindRef.setNewRowRef(alref);
				}
				aliasRefs[index] = alref;
				break;
			case 3 :
				alref = bindRef.getOldRowRef();
				if (alref == null)
				{
					AliasSpec descriptor = new AliasSpec();
					descriptor.setTableToken(bindRef.getTableToken());
					descriptor.setAliasToken(new parseToken(alias));
					alref = new AliasRowHandle(descriptor,
						bindRef);
					bindRef.setOldRowRef(alref);
				}
				break;
		}
		// Slots 0 and 1 therefore hold bindRef itself.
		aliasRefs[index] = alref;
	}

	/**
	 * Comparison ignores case, and unset slots hold null, which never matches; e.g. aliases {"N",
	 * null, "NR", null} with ("n", true) give 0, while ("n", false) gives -1.
	 */
	public int indexOfAlias(String anonlias, boolean retrieveSource)
	{
		if (aliases == null)
		{
			return -1;
		}

		if (retrieveSource)
		{
			for (int a = 0; a < 2; a++)
			{
				if (anonlias.equalsIgnoreCase(aliases[a]))
				{
					return a;
				}
			}
		}
		else
		{
			for (int d = 2; d < 4; d++)
			{
				if (anonlias.equalsIgnoreCase(aliases[d]))
				{
					return d;
				}
			}
		}
		return -1;
	}

	/**
	 * aliasRefs exists only after setAlias or copyAliasesFrom, so calling this earlier throws
	 * NullPointerException.
	 */
	public RowHandle getAliasRef(int index)
	{
		return aliasRefs[index];
	}

	public void copyAliasesFrom(ResolutionScope scope)
	{
		if ( (scope == null) ||
				 (aliases == scope.aliases))
		{
			return;
		}
		// The arrays are shared, not copied, so a later setAlias on either scope is seen by both.
		aliases = scope.aliases;
		aliasRefs = scope.aliasRefs;
	}

	/**
	 * True for slots 0 and 2; false for 1, 3 and any other value.
	 */
	public boolean isSourceSlot(int s)
	{
		if (s == 0 ||
				s == 2)
		{
			return true;
		}
		return false;
	}
}
