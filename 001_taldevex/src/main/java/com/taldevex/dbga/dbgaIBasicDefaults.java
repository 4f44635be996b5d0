package com.taldevex.dbga;

/**
 * Basic default values shared by the configuration constants (dbgaConfigConstants, dbgaConstants).
 */
public interface dbgaIBasicDefaults
{
}
