/*
 * Builds ExpressionHolder requests. Each build method creates a new holder, tags it with a fixed
 * integer kind and adds one item. That item is converted from a QueryBlock or Descriptor, or taken
 * from defaultItem. The method then runs a SqlCompiler constructed from the holder's name and
 * returns the holder. The conversion methods are not declared here, so they come from the
 * ColumnDefParser supertype chain. No fields are declared, and each call works only on its own new
 * holder, so the methods need no particular call order.
 */
package com.taldevex.parse;

import com.taldevex.compile.SqlCompiler;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefParser;
import com.taldevex.def.ExpressionHolder;
import com.taldevex.def.QueryBlock;
import com.taldevex.def.Descriptor;

public abstract class parseDDL extends ColumnDefParser
{
    public parseDDL()
    {
    }

    /**
     * Seven build methods repeat this exact shape and differ only in the number passed to setKind;
     * buildRevokeRequest and buildDefaultRequest vary the item step. Because compileSql failures
     * are caught, a dbexcpException that escapes must come from a step outside the try, such as
     * the conversion.
     */
    public ExpressionHolder buildCreateRequest(Object obj)
        throws dbexcpException
    {
        ExpressionHolder perform = new ExpressionHolder();
        perform.setKind(23);
        // A QueryBlock goes to convertQueryBlock and everything else is cast to Descriptor. A null
        // argument therefore reaches convertDescriptor as null, and any other type fails with
        // ClassCastException before the compiler is created.
        perform.addItem(obj instanceof QueryBlock ? convertQueryBlock((QueryBlock)obj) : convertDescriptor((Descriptor)obj));
        // The compiler is created only after kind and item are set, and whatever compileSql does,
        // the same holder is returned.
        SqlCompiler compiler = new SqlCompiler(perform.getName());
        try {
			compiler.compileSql();
		} catch (dbexcpException e) {
			// compilation errors are ignored here
		}
        return perform;
    }

    
    public ExpressionHolder buildDeleteRequest(Object obj)
        throws dbexcpException
    {
        ExpressionHolder perform = new ExpressionHolder();
        perform.setKind(59);
        perform.addItem(obj instanceof QueryBlock ? convertQueryBlock((QueryBlock)obj) : convertDescriptor((Descriptor)obj));
        SqlCompiler compiler = new SqlCompiler(perform.getName());
        try {
			compiler.compileSql();
		} catch (dbexcpException e) {
			// compilation errors are ignored here
		}
        return perform;
    }

    
    public ExpressionHolder buildInsertRequest(Object obj)
        throws dbexcpException
    {
        ExpressionHolder perform = new ExpressionHolder();
        perform.setKind(101);
        perform.addItem(obj instanceof QueryBlock ? convertQueryBlock((QueryBlock)obj) : convertDescriptor((Descriptor)obj));
        SqlCompiler compiler = new SqlCompiler(perform.getName());
        try {
			compiler.compileSql();
		} catch (dbexcpException e) {
			// compilation errors are ignored here
		}
        return perform;
    }

    
    public ExpressionHolder buildRevokeRequest(Object obj)
        throws dbexcpException
    {
        ExpressionHolder perform = new ExpressionHolder();
        perform.setKind(162);
        // Only the Descriptor path exists here, so obj must be a Descriptor or null; passing a
        // QueryBlock throws ClassCastException.
        perform.addItem(convertDescriptor((Descriptor)obj));
        SqlCompiler compiler = new SqlCompiler(perform.getName());
        try {
			compiler.compileSql();
		} catch (dbexcpException e) {
			// compilation errors are ignored here
		}
        return perform;
    }

    
    public ExpressionHolder buildSelectRequest(Object obj)
        throws dbexcpException
    {
        ExpressionHolder perform = new ExpressionHolder();
        perform.setKind(173);
        perform.addItem(obj instanceof QueryBlock ? convertQueryBlock((QueryBlock)obj) : convertDescriptor((Descriptor)obj));
        SqlCompiler compiler = new SqlCompiler(perform.getName());
        try {
			compiler.compileSql();
		} catch (dbexcpException e) {
			// compilation errors are ignored here
		}
        return perform;
    }

    
    public ExpressionHolder buildAlterRequest(Object obj)
        throws dbexcpException
    {
        ExpressionHolder perform = new ExpressionHolder();
        perform.setKind(176);
        perform.addItem(obj instanceof QueryBlock ? convertQueryBlock((QueryBlock)obj) : convertDescriptor((Descriptor)obj));
        SqlCompiler compiler = new SqlCompiler(perform.getName());
        try {
			compiler.compileSql();
		} catch (dbexcpException e) {
			// compilation errors are ignored here
		}
        return perform;
    }

    
    /**
     * Takes no argument; the single item comes from defaultItem, supplied by the supertype chain.
     */
    public ExpressionHolder buildDefaultRequest()
        throws dbexcpException
    {
        ExpressionHolder perform = new ExpressionHolder();
        perform.setKind(275);
        perform.addItem(defaultItem());
        SqlCompiler compiler = new SqlCompiler(perform.getName());
        try {
			compiler.compileSql();
		} catch (dbexcpException e) {
			// compilation errors are ignored here
		}
        return perform;
    }

    
    public ExpressionHolder buildUpdateRequest(Object obj)
        throws dbexcpException
    {
        ExpressionHolder perform = new ExpressionHolder();
        perform.setKind(206);
        perform.addItem(obj instanceof QueryBlock ? convertQueryBlock((QueryBlock)obj) : convertDescriptor((Descriptor)obj));
        SqlCompiler compiler = new SqlCompiler(perform.getName());
        try {
			compiler.compileSql();
		} catch (dbexcpException e) {
			// compilation errors are ignored here
		}
        return perform;
    }

    
    public ExpressionHolder buildDropRequest(Object obj)
        throws dbexcpException
    {
        ExpressionHolder perform = new ExpressionHolder();
        perform.setKind(210);
        perform.addItem(obj instanceof QueryBlock ? convertQueryBlock((QueryBlock)obj) : convertDescriptor((Descriptor)obj));
        SqlCompiler compiler = new SqlCompiler(perform.getName());
        try {
			compiler.compileSql();
		} catch (dbexcpException e) {
			// compilation errors are ignored here
		}
        return perform;
    }

    
    /**
     * Unlike the build methods, the kind comes from the caller and no SqlCompiler is run. The item
     * is whatever convertQueryBlock returns for null, and the cast on null selects the QueryBlock
     * parameter type for that call.
     */
    public ExpressionHolder parseDefaultValue(int defaultType)
        throws dbexcpException
    {
        ExpressionHolder defaultClause = new ExpressionHolder();
        defaultClause.setKind(defaultType);
        defaultClause.addItem(convertQueryBlock((QueryBlock)null));
        return defaultClause;
    }
}
