/*
 * Keeps a set of excluded class names, read from a classpath resource when constructed, and
 * answers whether a name, or any of the four names database creation depends on, is excluded.
 * getExcludeList lazily builds one shared instance; the constructor loads only if the resource is
 * found, otherwise the set stays empty.
 */
package com.taldevex.exclude;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class excludeList
{
	private Hashtable excludedClasses = null;
	private DataInputStream excludeReader = null;
	private static excludeList instance = null;

	public excludeList()
	{
		excludedClasses = new Hashtable();

		InputStream stream = excludeList.class.
		getResourceAsStream("/com/taldevex/exclude/excludeList.ini");

		if (stream != null)
		{
			excludeReader = new DataInputStream(stream);
			loadExcludeList();
		}
	}

	public static excludeList getExcludeList()
	{
		if (instance == null)
			instance = new excludeList();

		return instance;
	}

	public void excludeClass(String className)
	{
		// The name is both key and value, so repeats overwrite and a non-null get means
		// membership.
		excludedClasses.put(className, className);
	}

	public boolean canDatabaseBeCreated()
	{
		    if (isClassExcluded("parseDDLfactoryEntries") ||
			isClassExcluded("parseDMLfactoryEntries") ||
			isClassExcluded("ctableCommand") ||
			isClassExcluded("insertCommand"))
			return(false);
		    else
			return(true);
	}

	public boolean isClassExcluded(String className)
	{
		return ((excludedClasses.get(className) != null) ? true : false);
	}

	/**
	 * reads the exclude list resource; every '/'-separated part ending
	 * in ".class" is excluded by its name up to the first '.'.
	 */
	void loadExcludeList()
	{
		String line = null;
		if (excludeReader != null)
		{
			try
			{
			while ((line = excludeReader.readLine()) != null)
			{
				if (line != null)
				{
					StringTokenizer tokenizer = new StringTokenizer(line, "/", true);
					while (tokenizer.hasMoreTokens())
					{
						String tok = tokenizer.nextToken();
						// With "/" returned as tokens, "lib/Foo.class" yields "lib", "/",
						// "Foo.class" and excludes "Foo"; the cut is at the first dot.
						if (tok.endsWith(".class"))
							excludeClass(tok.substring(0, tok.indexOf('.')));
					}
				}
			}
			}
			catch (FileNotFoundException fnfe1) {}
			catch (IOException ioe1) {}
		}
	}
}
