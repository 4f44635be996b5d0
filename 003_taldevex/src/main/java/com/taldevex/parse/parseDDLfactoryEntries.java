/*
 * Registers compiler factories with parseSQLType when this class is initialized, in one guarded
 * group per exclusion name. Each group asks excludeList whether its name is excluded and, if not,
 * registers new factory instances. Registration uses either a pair of integer keys or a single
 * key. Pairs use the first keys 6, 37, 41 and 65, and the second key tells entries apart within
 * that group. No key pair is registered twice here, though the same second key, such as 187 or
 * 208, recurs under different first keys.
 */
package com.taldevex.parse;

import com.taldevex.atable.AlterTableCommandFactory;
import com.taldevex.auser.AdminCompilerFactory;
import com.taldevex.cdbase.CdbaseCompiler;
import com.taldevex.cindex.IndexCompiler;
import com.taldevex.connect.ConnectSyntaxProvider;
import com.taldevex.crole.RoleDefinitionProvider;
import com.taldevex.croutine.RoutineDefinitionProvider;
import com.taldevex.cschema.CreateSchemaCompiler;
import com.taldevex.ctable.TableCompiler;
import com.taldevex.ctrigger.TriggerDefinition;
import com.taldevex.cuser.UserCommandFactory;
import com.taldevex.cview.ViewCommandFactory;
import com.taldevex.dconnect.ConnectCommandCompiler;
import com.taldevex.ddbase.DatabaseCommandCompiler;
import com.taldevex.dindex.DropIndexDef;
import com.taldevex.drole.RoleDdl;
import com.taldevex.droutine.RoutineDdl;
import com.taldevex.dschema.SchemaFactory;
import com.taldevex.dtable.DtableCompilerFactory;
import com.taldevex.dtrigger.DtriggerCompilerFactory;
import com.taldevex.duser.UserModule;
import com.taldevex.dview.ViewModule;
import com.taldevex.exclude.excludeList;
import com.taldevex.grant.GrantStatement;
import com.taldevex.revoke.RevokeFactory;

class parseDDLfactoryEntries
{
    /**
     * Runs once, when the class is initialized. The class declares nothing else, so these
     * registrations happen only when other code causes it to be loaded and initialized.
     */
    static 
    {
        // Exclusion is looked up by this string, not by the class it guards, so renaming
        // AlterTableCommandFactory leaves the check unchanged. excludeList.getExcludeList() is
        // called again for every group.
        if (!excludeList.getExcludeList().isClassExcluded("atableCompilerFactory")) 
        {
            // Two-key form: the pair 6 with 187 maps to this factory. The pairs 41 with 187 and 65
            // with 187 go to other factories below.
            parseSQLType.register(6, 187, new AlterTableCommandFactory());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("connectCompilerFactory")) 
        {
            parseSQLType.register(37, 194, new ConnectSyntaxProvider());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("cdbaseCompilerFactory")) 
        {
            parseSQLType.register(41, 226, new CdbaseCompiler());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("cindexCompilerFactory")) 
        {
            // One exclusion name covers all three pairs, so excluding cindexCompilerFactory drops
            // 41/97, 41/204 and 41/147 together. Each pair receives its own IndexCompiler
            // instance.
            parseSQLType.register(41, 97, new IndexCompiler());
            parseSQLType.register(41, 204, new IndexCompiler());
            parseSQLType.register(41, 147, new IndexCompiler());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("croleCompilerFactory"))
        {
            parseSQLType.register(41, 290, new RoleDefinitionProvider());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("croutineCompilerFactory")) 
        {
            parseSQLType.register(41, 86, new RoutineDefinitionProvider());
            parseSQLType.register(41, 228, new RoutineDefinitionProvider());
            parseSQLType.register(41, 150, new RoutineDefinitionProvider());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("cschemaCompilerFactory")) 
        {
            parseSQLType.register(41, 170, new CreateSchemaCompiler());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("ctableCompilerFactory")) 
        {
            parseSQLType.register(41, 187, new TableCompiler());
            parseSQLType.register(41, 88, new TableCompiler());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("ctriggerCompilerFactory")) 
        {
            parseSQLType.register(41, 197, new TriggerDefinition());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("cuserCompilerFactory")) 
        {
            parseSQLType.register(41, 208, new UserCommandFactory());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("auserCompilerFactory")) 
        {
            // Shares second key 208 with the cuser entry but sits under first key 6, so the two
            // factories do not collide. Each can be excluded separately by its own name.
            parseSQLType.register(6, 208, new AdminCompilerFactory());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("cviewCompilerFactory")) 
        {
            parseSQLType.register(41, 213, new ViewCommandFactory());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("dconnectCompilerFactory")) 
        {
            // Single-key form; in this block it is used only for 62, 89 and 163.
            parseSQLType.register(62, new ConnectCommandCompiler());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("ddbaseCompilerFactory")) 
        {
            parseSQLType.register(65, 226, new DatabaseCommandCompiler());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("dindexCompilerFactory")) 
        {
            parseSQLType.register(65, 97, new DropIndexDef());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("droleCompilerFactory")) 
        {
            parseSQLType.register(65, 290, new RoleDdl());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("droutineCompilerFactory")) 
        {
            // Five pairs under first key 65 map to separate RoutineDdl instances. Of these, 86,
            // 150 and 228 match second keys registered under 41 for RoutineDefinitionProvider,
            // while 166 and 182 appear only here.
            parseSQLType.register(65, 166, new RoutineDdl());
            parseSQLType.register(65, 86, new RoutineDdl());
            parseSQLType.register(65, 150, new RoutineDdl());
            parseSQLType.register(65, 228, new RoutineDdl());
            parseSQLType.register(65, 182, new RoutineDdl());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("dschemaCompilerFactory")) 
        {
            parseSQLType.register(65, 170, new SchemaFactory());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("dtableCompilerFactory")) 
        {
            parseSQLType.register(65, 187, new DtableCompilerFactory());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("dtriggerCompilerFactory")) 
        {
            parseSQLType.register(65, 197, new DtriggerCompilerFactory());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("duserCompilerFactory")) 
        {
            parseSQLType.register(65, 208, new UserModule());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("dviewCompilerFactory")) 
        {
            parseSQLType.register(65, 213, new ViewModule());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("grantCompilerFactory")) 
        {
            parseSQLType.register(89, new GrantStatement());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("revokeCompilerFactory")) 
        {
            parseSQLType.register(163, new RevokeFactory());
        }
    }
}
