package com.taldevex.util;

/**
 * Maps the wrapper classes of the Java primitive types (Integer, Boolean, ...) to the primitive
 * classes (int.class, boolean.class, ...), for finding methods by their parameter types.
 */
public class utilFindClass
{
    private static final Class[][] m_Wrappers = {
        { Boolean.class,   Boolean.TYPE },
        { Byte.class,      Byte.TYPE },
        { Character.class, Character.TYPE },
        { Short.class,     Short.TYPE },
        { Integer.class,   Integer.TYPE },
        { Long.class,      Long.TYPE },
        { Float.class,     Float.TYPE },
        { Double.class,    Double.TYPE }
    };

    public static boolean isPrimitiveWrapper(Class cls)
    {
        return getPrimitiveClass(cls) != null;
    }

    /**
     * The primitive class that cls wraps, or null when cls is no primitive wrapper.
     */
    public static Class getPrimitiveClass(Class cls)
    {
        for (int i = 0; i < m_Wrappers.length; i++)
        {
            if (m_Wrappers[i][0] == cls)
                return m_Wrappers[i][1];
        }
        return null;
    }
}
