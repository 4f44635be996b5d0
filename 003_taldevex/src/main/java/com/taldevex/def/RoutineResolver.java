/*
 * Resolves a ProcedureRef to a Descriptor by searching catalog entries through static
 * PasswordHasher lookups. resolveRoutine walks the schemas to search and matches either by alias
 * or by name. Name matches are then filtered on parameter mode, argument count and argumentsMatch,
 * and the chosen entry goes to buildDescriptor. buildDescriptor fills the Descriptor and converts
 * each input, parameter and statement row with toColumnDescriptor. isCompatibleType decides the
 * per-argument type checks for argumentsMatch.
 */
package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.IndexDefinition;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysIndexRow;

public class RoutineResolver extends StatementPreparer {

    /**
     * prepare 
     *
     * @param context the context
     */

    public void prepare(ParseContext context) throws dbexcpException {

        super.prepare(context);

    }

    /**
     * resolveRoutine 
     *
     * @param reference the reference
     * @return Descriptor
     */

    public Descriptor resolveRoutine(ProcedureRef reference) throws dbexcpException {

        /*
        ** Resolve the routine reference.
        */

        collxnVector candidates         = new collxnVector();
        // Parallel to candidates: element i holds the argument rows of candidate i, which
        // selectCandidate relies on when it reads both in step.
        collxnVector candidateArguments = new collxnVector();

        // aliasMatch is overwritten on every alias hit, so when several schemas in the path match,
        // the last one searched wins; aliasSchemaId records its schema.
        IndexDefinition aliasMatch = null; int schemaId  = -1; int aliasSchemaId = -1;

        String searchSchemaName = reference.getSchemaName();
        String searchTableName  = reference.getObjectName();
        String searchAlias      = reference.getAlias();
        int    searchMode       = reference.getParamMode();
        int    searchCount      = reference.getParameterCount();
        boolean aliasSearch       = false;

        // Any non-empty alias selects alias search, and the object name is then not used for
        // lookup. The alias must not be null, since equals is called on it.
        if (!searchAlias.equals("")) { aliasSearch = true; }

        collxnVector schemaList = null;

        /*
        ** Create a vector of schema names to search.
        */

        if (searchSchemaName != null) {

            // An explicit schema name limits the search to that one schema.
            schemaList = new collxnVector();

            schemaList.addElement(searchSchemaName);

        }
        else {
    
            currentSessionManager();

            // With no schema given, the current session's search path is used in its own order.
            schemaList = sessionManager.getCurrentSession().getSchemaSearchPath();

        }

        collxnIEnumerator enumeration = schemaList.elements();


        /*
        ** Search by schema.
        */

        while (enumeration.hasMoreElements()) {

            schemaId = PasswordHasher.getSchemaId((String)enumeration.nextElement());

            IndexDefinition candidate = null;
    
            if (aliasSearch) {
    
                candidate = PasswordHasher.findByAlias(schemaId, searchAlias);
    
            }
            else {

                candidate = PasswordHasher.findByName(schemaId, searchTableName);

            }                

            // A hit must also match the parameter mode: either the reference's mode equals the
            // entry's table id, or the mode is 166, which accepts any entry.
            if (candidate != null &&
                (searchMode == candidate.getTableId() ||
                 searchMode == 166)) {

                if (aliasSearch) {

                    aliasMatch = candidate; aliasSchemaId = schemaId;

                    // Alias hits skip the argument checks and only record the match.
                    continue;

                }

                /*
                ** Check the argument count.
                */

                int indexCount = PasswordHasher.getArgumentCount(schemaId, candidate.getSchemaId());

                // The count check matters because argumentsMatch stops at the shorter list. For
                // example, 2 parameters against 3 stored arguments would otherwise pass after
                // comparing only 2.
                if (searchCount != indexCount) { continue; }

                collxnVector v = 

                    PasswordHasher.getArguments(schemaId, 

                        candidate.getSchemaId());

                collxnIEnumerator columns = v.elements();

                // Only entries whose compared arguments are all type-compatible are kept, together
                // with their argument vector.
                if (argumentsMatch(reference.getParameterElements(), columns)) {

                    candidates.addElement(candidate);
                    candidateArguments.addElement(v);

                }
            }
        }

        if (aliasSearch) {

            // No alias hit in any schema yields null.
            if (aliasMatch == null) { return null; }

            // Argument rows are read here for the recorded schema, since alias hits never loaded
            // them.
            collxnVector v = PasswordHasher.getArguments(aliasSchemaId, aliasMatch.getSchemaId());

            collxnIEnumerator columns = v.elements();

            return buildDescriptor(reference, aliasMatch, columns);

        }
        else {

            return selectCandidate(reference, candidates, candidateArguments);

        }
    }

    /**
     * selectCandidate 
     *
     * @param reference the reference
     * @param candidates the candidates
     * @param candidateArguments the candidateArguments
     * @return Descriptor
     */

    private Descriptor selectCandidate(ProcedureRef reference, collxnVector candidates, collxnVector candidateArguments) throws dbexcpException {

        // Both enumerators start at the front, so one nextElement on argumentsEnum returns the
        // argument vector of the first candidate.
        collxnIEnumerator candidateEnum = candidates.elements();
        collxnIEnumerator argumentsEnum = candidateArguments.elements();

        IndexDefinition candidate = null; boolean found         = false;

        while (candidateEnum.hasMoreElements()) {

            candidate = (IndexDefinition)candidateEnum.nextElement();

            // The loop always stops on its first element, so the first candidate in schema search
            // order is chosen. An empty list leaves found false and the method returns null.
            found = true;
    
            if (found) { break; }

        }

        if (found) {
        
            return buildDescriptor(reference,

                candidate, ((collxnVector)argumentsEnum.nextElement()).elements());
        
        }
    
        return null;
    
    }

    /**
     * isCompatibleType 
     *
     * @param paramType the paramType
     * @param argumentType the argumentType
     * @return boolean
     */

    private boolean isCompatibleType(int paramType, int argumentType) {

        // Type codes form groups, and a parameter accepts arguments from its own group. Argument
        // code 120 is accepted by every group, and a parameter code of 120 accepts any argument. A
        // parameter code matching no case yields false. For example, (2, 9) and (16, 120) are
        // true, while (2, 12) is false.
        boolean compatible = false;

        switch (paramType) {

            case 1:
            case 12:
            case 40:
            case 124:

                switch (argumentType) {

                    case 1:
                    case 12:
                    case 40:
                    case 120:
                    case 124:

                    compatible = true; break;

                    default: break;

                }
    
            break;
    
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:

                switch (argumentType) {

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 120:

                    compatible = true; break;

                    default: break;

                }
    
            break;
    
            case 16:

                if (argumentType != 16 && argumentType != 120) { break; }

                compatible = true;
    
            break;
    
            case 30:
            case 121:
            case 122:
            case 123:

                switch (argumentType) {

                    case 30:
                    case 120:
                    case 121:
                    case 122:
                    case 123:

                    compatible = true; break;

                    default: break;

                }
    
            break;
    
            case 91:
            case 92:
            case 93:

                switch (argumentType) {

                    case 91:
                    case 92:
                    case 93:
                    case 120:

                    compatible = true;
    
                    break;

                    default: break;

                }
    
            break;

            case 120: 

                compatible = true;

            break;

            default: break;

        }

        return compatible;

    }

    /**
     * toColumnDescriptor 
     *
     * @param row the row
     * @return ColumnSpec
     */

    private ColumnSpec toColumnDescriptor(SysIndexRow row) throws dbexcpException {

        // Maps catalog row fields by position: name to the name token, flags to type, position to
        // position, root page to datatype type, height through parseDefaultValue, count to scale
        // and page number to mode.
        ColumnSpec descriptor = new ColumnSpec();

        parseToken token = new parseToken();

        token.setStringValue(row.getName());

        descriptor.setNameToken(token);
        descriptor.setType(row.getFlags());
        descriptor.setPosition(row.getPosition());

        OperatorContext context = new OperatorContext();

        // The OperatorContext is attached before it is filled. Because setDatatype stores this
        // same object, the settings below still reach the descriptor.
        descriptor.setDatatype(context);

        context.setType(row.getRootPage());
        context.parseDefaultValue(row.getHeight());
        context.setScale(row.getCount());
        descriptor.setMode(row.getPageNo());

        // Four identity values are rewritten to a base type plus a scale, replacing the scale
        // taken from the row count. 124 becomes type 40 with scale 1, and 121, 122 and 123 become
        // type 30 with scale 1, 2 and 3; for example, 122 gives type 30, scale 2.
        if (context.parseIdentityValue()==124) {

            context.setType(40);
            context.setScale(1);

        }
        else if (context.parseIdentityValue()==121) {

            context.setType(30);
            context.setScale(1);

        }
        else if (context.parseIdentityValue()==122) {

            context.setType(30);
            context.setScale(2);

        }
        else if (context.parseIdentityValue()==123) {

            context.setType(30);
            context.setScale(3);

        }

        return descriptor;

    }

    /**
     * buildDescriptor 
     *
     * @param reference the reference
     * @param definition the definition
     * @param columns the columns
     * @return Descriptor
     */

    private Descriptor buildDescriptor(ProcedureRef reference, IndexDefinition definition, collxnIEnumerator columns)

        throws dbexcpException {

        // The entry's index id serves as the schema id, both for the schema name lookup and in the
        // Descriptor.
        int schemaId = definition.getIndexId();

        String schemaName = PasswordHasher.getSchemaName(schemaId);
        Descriptor descriptor  = new Descriptor();

        descriptor.setOrdinal(definition.getKeyCount());
        descriptor.setDataType(definition.getFillFactor());
        descriptor.setNullable(true);
        descriptor.setCatalogId(definition.getSchemaId());
        descriptor.setSchemaId(schemaId);
        descriptor.setSpecific(definition.getClustered()!=0);

        // Writes the resolved schema name back into the caller's ProcedureRef, so the caller sees
        // which schema the routine was found in.
        reference.setSchemaName(schemaName);

        TableRefBase refName = new TableRefBase();
        parseToken correlation = new parseToken();

        correlation.setStringValue(schemaName);

        refName.setCorrelationName(correlation);

        parseToken token = new parseToken();

        token.setStringValue(definition.getIndexName());

        refName.setTableName(token);

        // setName also sets the return type to this same name, so setReturnType below must come
        // after it to keep a separate return type.
        descriptor.setName(refName);
        descriptor.setSourceId(definition.getTableId());

        TableRefBase refReturnType = new TableRefBase();
        parseToken correlation2 = new parseToken();

        // The return type's qualifier is the schema name looked up from the entry's root page, and
        // its name is the entry's condition string.
        correlation2.setStringValue(PasswordHasher.getSchemaName(definition.getRootPage()));

        refReturnType.setCorrelationName(correlation2);

        parseToken token2 = new parseToken();

        token2.setStringValue(definition.getCondition());

        refReturnType.setTableName(token2);

        descriptor.setReturnType(refReturnType);

        parseToken token3 = new parseToken();

        token3.setStringValue(definition.getMethod());

        descriptor.setSpecificName(token3);
        descriptor.setMaxLength(definition.getSortOrder());

        while (columns.hasMoreElements()) {

            // The argument rows passed in become inputs, while parameters and statement lines are
            // fetched separately by index id and schema id.
            descriptor.addInput(toColumnDescriptor((SysIndexRow)columns.nextElement()));

        }

        collxnIEnumerator params = 

            PasswordHasher.getParameterElements(definition.getIndexId(), 

                definition.getSchemaId());

        collxnIEnumerator lines = 

            PasswordHasher.getStatementElements(definition.getIndexId(), 

                definition.getSchemaId());

        // Both enumerators are obtained before either is drained. Parameters are added first, then
        // statement lines, each in the order the enumerators yield them.
        while (params.hasMoreElements()) {

            descriptor.addParameter(toColumnDescriptor((SysIndexRow)params.nextElement()));

        }

        while (lines.hasMoreElements()) {

            descriptor.addStatement(toColumnDescriptor((SysIndexRow)lines.nextElement()));

        }

        return descriptor;

    }

    /**
     * argumentsMatch 
     *
     * @param parameters the parameters
     * @param arguments the arguments
     * @return boolean
     */

    private boolean argumentsMatch(collxnIEnumerator parameters, collxnIEnumerator arguments) 
    
        throws dbexcpException {

        // Starts true, so an empty list on either side counts as a match.
        boolean match = true;

        ColumnSpec parameter = null; SysIndexRow argument = null;

        // Pairs elements in order and stops at the first incompatible pair or when either list
        // runs out. Trailing elements of the longer list are never compared.
        while (parameters.hasMoreElements() && 
               arguments.hasMoreElements() && 
               match) {
    
            parameter = (ColumnSpec)parameters.nextElement();

            argument = (SysIndexRow)arguments.nextElement();

            // Compares the parameter datatype's identity value against the argument row's root
            // page code.
            match = isCompatibleType(

                parameter.getDatatype().parseIdentityValue(), argument.getRootPage());
    
        }
    
        return match;
    
    }

}
