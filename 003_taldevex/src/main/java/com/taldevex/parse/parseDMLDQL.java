/*
 * Abstract SqlQueryParser subclass that adds only an empty no-argument constructor.
 */
package com.taldevex.parse;

import com.taldevex.qexp.SqlQueryParser;

public abstract class parseDMLDQL extends SqlQueryParser
{
    public parseDMLDQL()
    {
    }
}
