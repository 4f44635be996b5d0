package com.taldevex.syscat;

/**
 * Constants of the system catalog. The insert statements add a routine's rows to the SQL-visible
 * catalog tables; their markers take the values in the order the columns are listed.
 */
public interface syscatConstants
{
    String syscatSysRoutinesInsert =
        "INSERT INTO SYSROUTINES (SchemaId, RoutineName, RoutineId, RoutineType, "
        + "Language, SpecificSchemaId, SpecificName, IsDeterministic, DataAccess, "
        + "ExternalSchemaId, ExternalName, ParameterStyle, ReturnType, Creation) "
        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    String syscatSysParametersInsert =
        "INSERT INTO SYSPARAMETERS (SchemaId, RoutineId, ParameterName, ParameterType, "
        + "OrdinalPosition, ParameterMode, ParameterCode, ParameterLength, ParameterScale) "
        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
}
