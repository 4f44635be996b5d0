package com.taldevex.cast;

import com.taldevex.def.TypeInfo;
import com.taldevex.exp.Operand;

/**
 * Cast into CHAR
 *
 */
public class CastToChar extends CastToString
{

    /**
     * newCast is used to create a new type of cast
     *
     * @param source the type used as a source for the cast
     * @param requestedType the type being used to cast into
     * @return the newly created type for this cast
     */
    public Operand newCast(Operand source,
	TypeInfo requestedType)
    {
	Cast cast = new CastToChar();
	cast.setSource(source);
	cast.setRequestedType(requestedType);
	return cast;
    }

    /**
     * getTargetType is used to get the type that is being cast into
     *
     * @return the cast type that is being converted into
     */

    public int getTargetType()
    {
	// The target is type code 1, the type used for CHAR elsewhere in these casts.
	return 1;
    }

    /**
     * getDisplaySize gets the display size of this type
     *
     * @return the display size of this type
     */

    public int getDisplaySize()
    {
	// The display size is a fixed 18, whatever the requested length.
	return 18;
    }
}
