/*
 * Fills the registration table in parseSQLType with compiler factories from a single static
 * initializer. Each block first asks the shared exclude list whether its own key string is
 * excluded, and registers only if it is not, so an excluded entry leaves its numeric key
 * unregistered. Most entries register through registerSubtypeFactory with a pair of numbers, while
 * the last three use registerFactory with a single number. No member is declared, so the class
 * matters only for the side effect of being initialized.
 */
package com.taldevex.parse;

import com.taldevex.exclude.excludeList;

public class parseDDLfactoryEntries
{
	/**
	 * Runs once, when the JVM initializes this class. Nothing in this class causes that, so these
	 * registrations exist only after other code loads and initializes it; until then, lookups for
	 * these keys find none of these factories.
	 */
	static
	{
        // atable
        if(!excludeList.getExcludeList().isClassExcluded("atableCompilerFactory"))
        {
	        // The strings checked against the exclude list are not the factory class names:
	        // "atableCompilerFactory" guards AlterTableCompilerFactory, so an exclude entry must
	        // use the string written here.
	        parseSQLType.registerSubtypeFactory(6,
	    	      187,
	    	      new com.taldevex.atable.AlterTableCompilerFactory());
        }
        
      	// cindex
        if(!excludeList.getExcludeList().isClassExcluded("cindexCompilerFactory"))
        {
	    	// Each of the three calls builds its own CreateIndexCompilerFactory instance, so
	    	// subtypes 97, 204 and 147 under 41 do not share one object, while a single exclude
	    	// check covers all three.
	    	parseSQLType.registerSubtypeFactory(41,
	    	    	      97,
	    	    		  new com.taldevex.cindex.CreateIndexCompilerFactory());
	    	parseSQLType.registerSubtypeFactory(41, 
	    	    		   204,
	    	    		   new com.taldevex.cindex.CreateIndexCompilerFactory());
	    	parseSQLType.registerSubtypeFactory(41, 
	    	    		   147,
	    	    		   new com.taldevex.cindex.CreateIndexCompilerFactory());
        }
        
        // crole
        if(!excludeList.getExcludeList().isClassExcluded("croleCompilerFactory"))
        {        
	        parseSQLType.registerSubtypeFactory(41,
		  	    	      290,
		  	    		  new com.taldevex.crole.CreateRoleCompilerFactory());
        }
     
		// croutine
        if(!excludeList.getExcludeList().isClassExcluded("croutineCompilerFactory"))
        {
			// One block may register a factory class under several subtypes: here 86, 228 and 150
			// all go under 41 to CreateRoutineCompilerFactory, and the same three numbers reappear
			// under 65 for RoutineDescriptor.
			parseSQLType.registerSubtypeFactory(41, 
				             86, 
				             new com.taldevex.croutine.CreateRoutineCompilerFactory());
			parseSQLType.registerSubtypeFactory(41,
				      	   228,
				      	   new com.taldevex.croutine.CreateRoutineCompilerFactory());
			parseSQLType.registerSubtypeFactory(41,
					       150,
					       new com.taldevex.croutine.CreateRoutineCompilerFactory());
        }        

		// cschema
        if(!excludeList.getExcludeList().isClassExcluded("cschemaCompilerFactory"))
        {		
       	    parseSQLType.registerSubtypeFactory(41, 
	                 	   170,
	                 	   new com.taldevex.cschema.CreateSchemaCompilerFactory());
        }
            
        // ctable
        if(!excludeList.getExcludeList().isClassExcluded("ctableCompilerFactory"))
        {
            // The subtype alone does not pick a factory. 187 is registered under 6 for
            // AlterTableCompilerFactory, under 41 here, under 65 for DropTableDefinition and under
            // 318 in parseDMLfactoryEntries, so the two numbers together form the key.
            parseSQLType.registerSubtypeFactory(41, 
                         187,
                         new com.taldevex.ctable.CreateTableCompilerFactory());
            parseSQLType.registerSubtypeFactory(41, 
                         88,
                         new com.taldevex.ctable.CreateTableCompilerFactory());
        }
        
		// ctrigger
        if(!excludeList.getExcludeList().isClassExcluded("ctriggerCompilerFactory"))
        {		
        	parseSQLType.registerSubtypeFactory(41, 
	    	           197,
	    	           new com.taldevex.ctrigger.TriggerFactory());
        }            

		// cuser
        if(!excludeList.getExcludeList().isClassExcluded("cuserCompilerFactory"))
        {		
		    parseSQLType.registerSubtypeFactory(41, 
			   	           208,
		                   new com.taldevex.cuser.UserCommandFactory());
        }            
                        
		// auser
        if(!excludeList.getExcludeList().isClassExcluded("auserCompilerFactory"))
        {		
	        // Subtype 208 likewise appears under 41, 6 and 65 with three different factory
	        // classes, each gated by its own exclude string, so excluding one leaves the other two
	        // registered.
	        parseSQLType.registerSubtypeFactory(6, 
		                   208,
		                   new com.taldevex.auser.AlterUserCompilerFactory());
        }                	             
        // cview
        if(!excludeList.getExcludeList().isClassExcluded("cviewCompilerFactory"))
        {
        	parseSQLType.registerSubtypeFactory(41, 
		                   213,
		                   new com.taldevex.cview.CreateViewFactory());
	    }
                	             
        // dindex
        if(!excludeList.getExcludeList().isClassExcluded("dindexCompilerFactory"))
        {            
            parseSQLType.registerSubtypeFactory(65, 
                     97,
                     new com.taldevex.dindex.DropIndexCompilerFactory());        
        }                  
                 
 		// drole
        if(!excludeList.getExcludeList().isClassExcluded("droleCompilerFactory"))
        {                 
	    	parseSQLType.registerSubtypeFactory(65,
	    	    	      290,
	    	    		  new com.taldevex.drole.DropRoleCompilerFactory());
        }
        
    	// droutine
        if(!excludeList.getExcludeList().isClassExcluded("droutineCompilerFactory"))
        {		
	    	// This routine block covers five subtypes, and two of them, 166 and 182, are not
	    	// registered under 41 by the croutine block.
	    	parseSQLType.registerSubtypeFactory(65,
	    		           166,
	    		           new com.taldevex.droutine.RoutineDescriptor());
	    	parseSQLType.registerSubtypeFactory(65,
		    	           86,
		    	           new com.taldevex.droutine.RoutineDescriptor());
	    	parseSQLType.registerSubtypeFactory(65,
		    	           150,
		    	           new com.taldevex.droutine.RoutineDescriptor());
	    	parseSQLType.registerSubtypeFactory(65,
		    		       228,
		    		       new com.taldevex.droutine.RoutineDescriptor());
			parseSQLType.registerSubtypeFactory(65,
					       182,
					       new com.taldevex.droutine.RoutineDescriptor());
        }
        
    	// dschema
        if(!excludeList.getExcludeList().isClassExcluded("dschemaCompilerFactory"))
        {                 
 	    	parseSQLType.registerSubtypeFactory(65,
		    	           170,
		    			   new com.taldevex.dschema.SchemaDescriptor());
        }
        
    	// dtable
        if(!excludeList.getExcludeList().isClassExcluded("dtableCompilerFactory"))
        {		
	    	parseSQLType.registerSubtypeFactory(65,
		    	           187,
		    		 	   new com.taldevex.dtable.DropTableDefinition());
        }
        
        // dtrigger
        if(!excludeList.getExcludeList().isClassExcluded("dtriggerCompilerFactory"))
        {		
        	parseSQLType.registerSubtypeFactory(65, 
	                       197,
	                       new com.taldevex.dtrigger.DropTriggerCompilerFactory());
        }
                        
        // duser
        if(!excludeList.getExcludeList().isClassExcluded("duserCompilerFactory"))
        {		
		    parseSQLType.registerSubtypeFactory(65, 
			   	           208,
		                   new com.taldevex.duser.DropUserCompilerFactory());
        }    
                      		      
    	// dview
        if(!excludeList.getExcludeList().isClassExcluded("dviewCompilerFactory"))
        {		
	    	parseSQLType.registerSubtypeFactory(65,
		    		       213,
		    		       new com.taldevex.dview.DropViewCompilerFactory());
	    }
		
    	// grant
        if(!excludeList.getExcludeList().isClassExcluded("grantCompilerFactory"))
        {		
	  	    // From here on, entries take one number instead of a pair and go through
	  	    // registerFactory rather than registerSubtypeFactory.
	  	    parseSQLType.registerFactory(89, 
	  		               new com.taldevex.grant.GrantCommandHandler());
        }
           
    	// revoke
        if(!excludeList.getExcludeList().isClassExcluded("revokeCompilerFactory"))
        {
		    parseSQLType.registerFactory(163, 
		                   new com.taldevex.revoke.RevokeCompilerFactory());  
        }                	                               	              
        
		// truncate
        if(!excludeList.getExcludeList().isClassExcluded("truncateCompilerFactory"))
        {
		    parseSQLType.registerFactory(315, 
		                   new com.taldevex.truncate.TruncateCommandFactory());  
        }
  	}
  }
