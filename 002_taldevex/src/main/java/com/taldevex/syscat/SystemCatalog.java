package com.taldevex.syscat;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CachedCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.util.Md5Digest;

/**
 * Static lookups against the rows of the system catalog.
 */
public class SystemCatalog implements CatalogAccessor {

    /**
     * Check whether one of the constraint rows of the column is covered by an
     * index entry of the relation, or, when one of those columns is indexed,
     * by any index entry that refers to the relation.
     */
    public static boolean hasColumnPrivilege(int siUserId, int siRelationId,
        int siColPosition) throws dbexcpException {

        int      siColumnId    = 0;
        int      iNeedsAll     = 0;
        int      siIdx         = 0;
        int      iIsUnique     = 0;
        int      iIterator     = 0;
        int      siDirectCol   = 0;
        int      siCoverCol    = 0;
        IndexDescriptor    tIdx = null;
        IndexEntry           tMatchEntry;
        collxnVector           tUConstraints;
        collxnIEnumerator        tOEnum;
        boolean               bHasAccess    = false;

        // Get the constraint rows of the requested column.
        tUConstraints = getConstraintRows(siRelationId, siColPosition);

        // siColPosition is matched against the constraint id of the rows of siRelationId, not
        // against a column position. When there are zero rows the result is false and no index
        // data is read.
        iIsUnique = tUConstraints.size();

        // Do we have one or more rows?
        if (iIsUnique > 0) {

            // Collect the column ids of the rows.
            int[] vUIds = new int[iIsUnique];
            for (siIdx = 0; siIdx < iIsUnique; siIdx++) {
                SysConstraintRow tEntry = (SysConstraintRow)tUConstraints.elementAt(siIdx);
                vUIds[siIdx] = tEntry.getColumnId();
            }

            // Fetch the index entries of the relation.
            tOEnum = getIndexEntries(siUserId, siRelationId).elements();

            while (tOEnum.hasMoreElements()) {
                // First test: any index entry of (siUserId, siRelationId) whose key id is one of
                // the collected column ids grants access at once.
                tMatchEntry = (IndexEntry) tOEnum.nextElement();

                // Does one of the columns match the key of this entry?
                bHasAccess = containsId(tMatchEntry.getKeyId(), vUIds);
                // It matches.
                if (bHasAccess) return(bHasAccess);
            }
            tOEnum.releaseResources();

            if (!bHasAccess) {

                // Is one of the referenced columns indexed?
                iNeedsAll = 0;
                for (siIdx = 0; siIdx < vUIds.length; siIdx++) {

                    // Each column id is looked up as an index id of siRelationId. The loop stops
                    // at the first descriptor of type 1 or 2; type 1 is the type
                    // findPrimaryKeyEntry picks.
                    tIdx = findKeyEntryByIndex(siRelationId, vUIds[siIdx]);

                    //  Does this column have an index on it.
                    iNeedsAll = (tIdx != null &&
                        (tIdx.getIndexType() == 1 || tIdx.getIndexType() == 2)) ? 1 : 0;

                    if (iNeedsAll != 0) break;
                }

                // It is indexed.
                if (iNeedsAll != 0) {

                    // Fetch all index entries.
                    tOEnum = getAllIndexEntries().elements();

                    while (tOEnum.hasMoreElements()) {
                        tMatchEntry = (IndexEntry)tOEnum.nextElement();

                        // Does one of the columns match an entry referring to the relation?
                        if (tMatchEntry.getRelationId() == siRelationId) {
                            // This second scan reads every index entry in the catalog, filters on
                            // relation id, and compares the referenced key rather than the key
                            // used in the first scan.
                            bHasAccess = containsId(tMatchEntry.getReferencedKeyId(), vUIds);
                            // Stop at first match.
                            if (bHasAccess) return(bHasAccess);
                        }

                    } // End while for entries.
                    tOEnum.releaseResources();

                } // End if there is an index.
            }
        } // End if there is at least one row.

        return(bHasAccess);
    }

    /**
     * Fetch the column by name.  If it can't be found, a
     * <code>dbexcpException</code> is thrown.
     */
    public static ColumnDescriptor getEntryOrThrow(int siUserId, String sName)
        throws dbexcpException {

        ColumnDescriptor    tPrototype;

        tPrototype = new ColumnDescriptor();
        tPrototype.setObjectId(siUserId);
        tPrototype.setName(sName);

        if (tPrototype.fetchMatching(2) == true) return(tPrototype);

        Object[]  vErrArgs;

        vErrArgs = new Object[2];
        vErrArgs[0] = sName;
        vErrArgs[1] = "1";
        throw new dbexcpException(15004, vErrArgs);
    }

    /**
    * Answer every column of the object.
    */
    static public collxnVector getEntries (int siUserId)
        throws dbexcpException {

        ColumnDescriptor    tPrototype;

        tPrototype = new ColumnDescriptor();
        tPrototype.setObjectId(siUserId);

        return(tPrototype.selectRows(1));
    }

    /**
     * Retrieve the column refId for the column pair.  If the lookup fails,
     * -1 is returned.
     */
    static public int getEntryIdByName(int siReferrerId, String sColName)
        throws dbexcpException {

        ColumnDescriptor    tPrototype;

        tPrototype = new ColumnDescriptor();
        tPrototype.setObjectId(siReferrerId);
        tPrototype.setName(sColName);

        // A missing column gives -1 here rather than an exception.
        if (tPrototype.fetchMatching(2) == false) return(-1);

        return(tPrototype.getSchemaId());
    }

    static public collxnIEnumerator getChildEntries(String sSchema, String sName)
        throws dbexcpException {

        ColumnDescriptor    tPrototype;

        tPrototype = new ColumnDescriptor();
        // An unknown schema or name throws before any column row is read.
        tPrototype.setObjectId(getDescriptorIdByNames(sSchema, sName));

        return(tPrototype.selectRows(1).elements());
    }

    /**
     * Place columns according to their refId.
     */
    static public collxnVector getIndexedEntries(int siReferrerId)
        throws dbexcpException {

        ColumnDescriptor  tPrototype;
        collxnVector           tList;
        collxnVector           tOutput;
        int                   siIdx;

        // The result is indexed by getOrdinal(), not by scan position. Ordinals with no column
        // stay null, so callers must skip nulls.
        tList = getEntries(siReferrerId);

        tOutput = new collxnVector();
        for (siIdx = 0; siIdx < tList.size(); siIdx++) {
            tPrototype = (ColumnDescriptor)tList.elementAt(siIdx);
            placeAtIndex(tPrototype, tOutput);
        }

         return(tOutput);
    }

    /**
    * Return the name of a column by its refId.
    */
    static public String getNameByOrdinal(int siTableId, int siPosition)
        throws dbexcpException {

        ColumnDescriptor  tEntry;
        String              sRet;
        collxnIEnumerator           tEnum;

        sRet = new String();

        tEnum = getEntries(siTableId).elements();
        while (tEnum.hasMoreElements()) {
            tEntry = (ColumnDescriptor)tEnum.nextElement();

            // The position is compared with getSchemaId(), the same value getEntryIdByName
            // answers. "" comes back when nothing matches.
            if (siPosition == tEntry.getSchemaId()) {
                sRet = tEntry.getName();
                break;
            }
        }

        return(sRet);
    }

    /**
     * Return the constraint of the given kind, or null.
     */
    public static ConstraintEntry findConstraintEntry
        (int    siUserId,
        int    siRelationId,
        int siConstType) throws dbexcpException {

        ConstraintEntry  tConstraint;

        tConstraint = new ConstraintEntry();
        tConstraint.setObjectId(siUserId);
        tConstraint.setOwnerId(siRelationId);
        tConstraint.setKind(siConstType);

        return(tConstraint.fetchMatching(3) ? tConstraint : null);
    }

    public static collxnIEnumerator getMatchingChildren(
        int siReferrerId,
        int siRelationId,
        int siIndexId)
        throws dbexcpException {

        collxnVector                    tRetCollxn;
        collxnIEnumerator                 tEnum;
        SysIndexColumnRow        tKey262;
        SysIndexColumnRow        tMatch;

        tRetCollxn = new collxnVector();

        // Construct the prototype data for the predication..
        tKey262 = new SysIndexColumnRow();

        tKey262.setObjectId(siReferrerId);
        tKey262.setOwnerId(siRelationId);

        // Collect the constraints of the rows with the requested index.
        tEnum = tKey262.selectRows(2).elements();
        while (tEnum.hasMoreElements()) {
            tMatch = (SysIndexColumnRow)tEnum.nextElement();

            // findEntryById answers null when no constraint has that id, so the enumeration can
            // hold nulls.
            if (tMatch.getIndexId() == siIndexId) {
                tRetCollxn.addElement(findEntryById(siReferrerId, siRelationId,
                    tMatch.getConstraintId()));
            }
        }

        return(tRetCollxn.elements());
    }

    /**
     * Retrieve the constraints of type "C" for the relation.
     */
    public static collxnIEnumerator getClassEntries(
        int   siReferrerId,
        int siRelationId)
        throws dbexcpException {

        boolean                  bMatch;
        collxnVector                  tList;
        collxnVector                  tCollection;
        collxnIEnumerator                       tOEnum;
        ConstraintDescriptor2  tEntry;

        tCollection = new collxnVector();

        // Fetch all constraints for relation.
        tList = getTypedEntries(siReferrerId, siRelationId);
        tOEnum = tList.elements();

        // Extract the "C" constraint entries.
        while (tOEnum.hasMoreElements()) {
            tEntry = (ConstraintDescriptor2)tOEnum.nextElement();

            bMatch = tEntry.getConstraintType().equals("C");
            if (bMatch) tCollection.addElement(tEntry);
        }

        return(tCollection.elements());
    }

    /**
     * Retrieve the constraints of type "F" for the relation.
     */
    public static collxnIEnumerator getFieldEntries(
        int   siReferrerId,
        int siRelationId)
        throws dbexcpException {

        boolean                  bMatch;
        collxnVector                  tList;
        collxnVector                  tCollection;
        collxnIEnumerator                       tOEnum;
        ConstraintDescriptor2  tEntry;

        tCollection = new collxnVector();

        // Fetch all constraints for relation.
        tList = getTypedEntries(siReferrerId, siRelationId);
        tOEnum = tList.elements();

        // Extract the "F" constraint entries.
        while (tOEnum.hasMoreElements()) {
            tEntry = (ConstraintDescriptor2)tOEnum.nextElement();

            bMatch = tEntry.getConstraintType().equals("F");
            if (bMatch) tCollection.addElement(tEntry);
        }

        return(tCollection.elements());
    }

    /**
     * Answer the rows of the relation at the given position.
    */
    public static collxnIEnumerator getRelationEntries (
        int   siUserId,
        int siRelationId,
        int siConstType)
        throws dbexcpException {

        SysIndexColumnRow tPrototype;

        tPrototype = new SysIndexColumnRow();
        tPrototype.setObjectId(siUserId);
        tPrototype.setOwnerId(siRelationId);
        tPrototype.setPosition(siConstType);

        return(tPrototype.selectRows(3).elements());
    }

    /**
     * Retrieve the constraints of type "P" for the relation.
     */
    public static collxnIEnumerator getProcedureEntries(
        int   siReferrerId,
        int siRelationId)
        throws dbexcpException {

        boolean                                bMatch;
        collxnVector                                tList;
        collxnVector                                tCollection;
        collxnIEnumerator                                     tOEnum;
        ConstraintDescriptor2  tEntry;

        tCollection = new collxnVector();

        // Fetch all constraints against the relation.
        tList = getTypedEntries(siReferrerId, siRelationId);
        tOEnum = tList.elements();

        // Extract the "P" constraint entries.
        while (tOEnum.hasMoreElements()) {
            tEntry = (ConstraintDescriptor2)tOEnum.nextElement();

            bMatch = tEntry.getConstraintType().equals("P");
            if (bMatch) tCollection.addElement(tEntry);
        }

        return(tCollection.elements());
    }

    /** Retrieve the entry by Index for the relation.
    */
    public static IndexEntry getIndexKey
    (int siReferrerId, int siRelationId, int siIndexId) throws dbexcpException {

        IndexEntry  tMatch;

        // Set the scan predicate up.
        tMatch = new IndexEntry();
        tMatch.setObjectId(siReferrerId);
        tMatch.setOwnerId(siRelationId);
        tMatch.setIndexId(siIndexId);

        return(tMatch.fetchMatching(3) ? tMatch : null);
    }

    /**
     * Return every constraint for a specific relation.
     */
    public static collxnVector getTypedEntries(
        int  siUserId,
    int siRelationId) throws dbexcpException {

        ConstraintDescriptor2  tCollector;

        // Set the scan predicate up.
        tCollector = new ConstraintDescriptor2();
        tCollector.setObjectId(siUserId);
        tCollector.setOwnerId(siRelationId);

        return(tCollector.selectRows(2));
    }

    /**
    * Return the specific constraint.  If it doesn't exist, a null is
    * returned.
    */
    public static ConstraintDescriptor2 findEntryByName(
        int  siUserId,
        int siRelationId,
        String sConstName) throws dbexcpException {

        ConstraintDescriptor2  tCollector;

        // Set the scan predicate up.
        tCollector = new ConstraintDescriptor2();
        tCollector.setObjectId(siUserId);
        tCollector.setOwnerId(siRelationId);
        tCollector.setName(sConstName);

        return(tCollector.fetchMatching(3) ? tCollector : null);
    }

    public static ConstraintDescriptor2 findEntryById(
        int  siUserId,
        int siRelationId,
        int siConstId) throws dbexcpException {

        collxnIEnumerator                     tOEnum;
        ConstraintDescriptor2   tMatch;

        tOEnum = getTypedEntries(siUserId, siRelationId).elements();
        while (tOEnum.hasMoreElements()) {
            tMatch = (ConstraintDescriptor2)tOEnum.nextElement();
            if (tMatch.getConstraintId() == siConstId) return(tMatch);
        }

        return(null);
    }

    /**
    * Return the entries on a table whose event type matches the command id.
    */
    public static collxnIEnumerator getMatchingPrivileges(
        int  siUserId,
        String      sTableSchema,
        String      sTableName,
        CachedCommand    tCommand)
        throws dbexcpException {

        SysTableEntry  tEntry;
        collxnIEnumerator      tOEnum;
        collxnVector             tList;
        boolean             bMatch;

        bMatch = false;
        tList = new collxnVector();

        tOEnum = getTableEntries(siUserId);
        while (tOEnum.hasMoreElements()) {
            tEntry = (SysTableEntry)tOEnum.nextElement();

            if (tEntry.getTargetSchema().equals(sTableSchema) &&
                tEntry.getTargetName().equals(sTableName)) {

                // Check the type of table modification.
                switch (tCommand.getCommandId()) {
                    // Command ids 2, 3 and 4 select event types "I", "D" and "U", ignoring case.
                    // Any other id leaves the result empty. Schema and name must match exactly,
                    // case included.
                    case 2:
                        bMatch = tEntry.getEventType().equalsIgnoreCase("I");

                        // Add it to the vector.
                        if (bMatch) tList.addElement(tEntry);
                        break;
                    case 3:
                        bMatch = tEntry.getEventType().equalsIgnoreCase("D");

                        // Add it to the vector.
                        if (bMatch) tList.addElement(tEntry);
                        break;
                    case 4:
                        bMatch = tEntry.getEventType().equalsIgnoreCase("U");

                        // Add it to the vector.
                        if (bMatch) tList.addElement(tEntry);
                        break;
                    default:
                } // End switch for commands.
            }

        } // End entries in the set.

        return(tList.elements());
    }

    /**
    * Retrieve the rows of the relation.
    */
    public static collxnVector getRelatedEntries(
        int  siUserId,
        int siRelationId)
        throws dbexcpException {

        SysIndexColumn  tForeign;

        tForeign = new SysIndexColumn();
        tForeign.setObjectId(siUserId);
        tForeign.setOwnerId(siRelationId);

        return(tForeign.selectRows(2));
    }

    /**
    * Fetch the last entry of the table.  If there is none, a
    * <code>dbexcpException</code> naming the given name is thrown.
    */
    public static SysColumnEntry getLastEntryByName(String sName)
        throws dbexcpException {

        collxnIEnumerator        tEnum;
        SysColumnEntry  tEntry;
        SysColumnEntry        tPrototype;
        collxnVector                                tList;

        tPrototype = new SysColumnEntry();
        tEntry = tPrototype;

        // Every row is read, and sName plays no part in the selection; it appears only as the
        // argument of 15021. The last row in scan order is answered.
        tList = tPrototype.selectRows(0);

        // Throw exception if nothing can be found.
        if (tList.size() == 0) {

            Object[]      vErrArgs;

            vErrArgs = new Object[1];
            vErrArgs[0] = sName;

            throw new dbexcpException(15021,
                vErrArgs);
        }

        tEnum = tList.elements();

        // Return last entry.
        while (tEnum.hasMoreElements()) {
            tEntry = (SysColumnEntry)tEnum.nextElement();
        }

        return(tEntry);
    }

    /**
    * Retrieve the id of the last entry.  If there is none, a
    * <code>dbexcpException</code> is thrown.
    */
    static public int getEntryIdOfName(String sTableName)
        throws dbexcpException {

        SysColumnEntry    tEntry;

        tEntry = getLastEntryByName(sTableName);

        return(tEntry.getId());
    }

    public static IndexDescriptor findKeyEntryByName(int siUserId,
        String sKey) throws dbexcpException {

        IndexDescriptor tRetCon;

        tRetCon = new IndexDescriptor();
        tRetCon.setObjectId(siUserId);
        tRetCon.setName(sKey);

        return(tRetCon.fetchMatching(2) ? tRetCon : null);
    }

    public static IndexDescriptor findKeyEntryByIndex(int siUserId,
        int siConstId) throws dbexcpException {

        collxnIEnumerator             tOEnum;
        IndexDescriptor tMatch;
        IndexDescriptor tRetCon;

        tRetCon = new IndexDescriptor();
        tRetCon.setObjectId(siUserId);

        tOEnum = tRetCon.selectRows(1).elements();
        while (tOEnum.hasMoreElements()) {

            tMatch = (IndexDescriptor)tOEnum.nextElement();
            if (tMatch.getIndexId() == siConstId) {

                return(tMatch);
            }
        }

        return(null);
    }

    public static collxnIEnumerator getIntegerIds(int siTableId, int siConstId)
        throws dbexcpException {

        collxnVector                    tUList;
        collxnIEnumerator                     tOEnum;
        SysConstraintRow tEntry;
        SysConstraintRow tScan;

        tUList = new collxnVector();
        tScan = new SysConstraintRow();
        tScan.setObjectId(siTableId);

        tOEnum = tScan.selectRows(1).elements();

        // Collect the column ids of the matching rows.
        while (tOEnum.hasMoreElements()) {
            tEntry = (SysConstraintRow)tOEnum.nextElement();

            if (tEntry.getConstraintId() == siConstId) {
                tUList.addElement(new Integer(tEntry.getColumnId()));
            }
        }

        return(tUList.elements());
    }

    /**
    * Join together a vector of string values.  The values are separated
    * using a comma.  Values are not enclosed.
    */
    public static String joinValues(collxnVector tRLst)
        throws dbexcpException {

        boolean               iIsFirst;
        StringBuffer          tBuf;
        collxnIEnumerator           tOEnum;

        tBuf = new StringBuffer();

        iIsFirst = true;
        tOEnum = tRLst.elements();

        // Example: ["a", "b", "c"] gives "a, b, c", and an empty vector gives "". A null element
        // throws NullPointerException on toString().
        while (tOEnum.hasMoreElements()) {

            // No separator before the first value.
            if (iIsFirst != false) iIsFirst = false;
            else tBuf.append(", ");

            // Append.
            tBuf.append(tOEnum.nextElement().toString());
        }

        return(tBuf.toString());
    }

    /**
    * Check to see if the column is currently flagged.
    */
    public static boolean isEntryFlagged(ColumnDescriptor tEntry) {
        // Any non-zero flag counts as flagged; setEntryFlag only ever writes 1 or 0.
        return(tEntry.getFlag() != 0);
    }

    public static void applyDefaultValue(IndexColumnDescriptor tEntry)
        throws dbexcpException {

        DateTimeValue tTime;

        // The change to the entry is bracketed by beginChange and endChange.
        tEntry.beginChange();

        tTime = new DateTimeValue();
        tEntry.setKeyType(DateTimeValue.currentTimestamp());

        tEntry.endChange();
    }

    public static collxnIEnumerator getDefinitionEntries(
        int    siUserId,
    int siRelationId) throws dbexcpException {

        ColumnDefEntry tKey230;
        collxnVector              tList;

        tList = new collxnVector();
        tKey230 = new ColumnDefEntry();
        tKey230.setObjectId(siUserId);
        tKey230.setOwnerId(siRelationId);

        return(tKey230.selectRows(2).elements());
    }

    /**
     * Return the entries of kind 26.
     */
    public static collxnIEnumerator getKind26Entries(
        int    siUserId,
    int siRelationId) throws dbexcpException {

        collxnIEnumerator              tOEnum;
        Object                tElement;
        ColumnDefEntry tEntry;
        collxnVector              tCollection;

        tOEnum = getDefinitionEntries(siUserId, siRelationId);
        tCollection = new collxnVector();
        tElement = null;

        // Iterate over any and all elements.
        while (tOEnum.hasMoreElements()) {

            // Cast the element.
            tEntry = (ColumnDefEntry)tOEnum.nextElement();

            // Catch only this kind.
            if (tEntry.getKind() == 26) tCollection.addElement(tEntry);
        }

        return(tCollection.elements());
    }

    /**
     * Return the entries of kind 232.
     */
    public static collxnVector getKind232Entries(
        int    siUserId,
    int siRelationId) throws dbexcpException {

        collxnIEnumerator              tOEnum;
        Object                tElement;
        ColumnDefEntry tEntry;
        collxnVector              tCollection;

        tOEnum = getDefinitionEntries(siUserId, siRelationId);
        tCollection = new collxnVector();
        tElement = null;

        // Iterate over any and all elements.
        while (tOEnum.hasMoreElements()) {

            // Cast the element.
            tEntry = (ColumnDefEntry)tOEnum.nextElement();

            // Catch only this kind.
            if (tEntry.getKind() == 232) tCollection.addElement(tEntry);
        }

        return(tCollection);
    }

    /**
     * Return the number of entries of kind 232.
     */
    public static int countKind232(
        int    siUserId,
    int siRelationId) throws dbexcpException {

        collxnIEnumerator              tOEnum;
        Object                tElement;
        ColumnDefEntry tEntry;
        int                   siCount;

        tOEnum = getDefinitionEntries(siUserId, siRelationId);
        siCount = 0;
        tElement = null;

        // Iterate over any and all elements.
        while (tOEnum.hasMoreElements()) {

            // Cast the element.
            tEntry = (ColumnDefEntry)tOEnum.nextElement();

            // Count only this kind.
            if (tEntry.getKind() == 232) siCount++;
        }

        return(siCount);
    }

    /**
    * Return the entries of kind 234.
    */
    public static collxnIEnumerator getKind234Entries(
        int    siUserId,
    int siRelationId) throws dbexcpException {

        collxnIEnumerator              tOEnum;
        Object                tElement;
        ColumnDefEntry tEntry;
        collxnVector              tCollection;

        tOEnum = getDefinitionEntries(siUserId, siRelationId);
        tCollection = new collxnVector();
        tElement = null;

        // Iterate over any and all elements.
        while (tOEnum.hasMoreElements()) {

            // Cast the element.
            tEntry = (ColumnDefEntry)tOEnum.nextElement();

            // Catch only this kind.
            if (tEntry.getKind() == 234) tCollection.addElement(tEntry);
        }

        return(tCollection.elements());
    }

    /**
     * Return a short array of the column refId.
     */
    public static short[] getKeyColumnOrdinals(
        int siTableId) throws dbexcpException {

        IndexDescriptor tEntry;
        KeyEntryList tSet;
        short[]                   vIndices;

        // Fetch the primary index entry for the relation.
        tEntry = findPrimaryKeyEntry(siTableId);
        // With no primary entry this returns an empty array, never null, so hasKeyColumn can loop
        // without a check. getKeyColumnSet answers null in the same case.
        if (tEntry == null) return(new short[0]);

        // Deserialize the binary key set.
        tSet = new KeyEntryList();
        tSet.deserialize(tEntry.getKeyData());

        vIndices = new short[tSet.size()];

        for (int siIdx = 0; siIdx < tSet.size(); siIdx++) {
            vIndices[siIdx] = tSet.getEntry(siIdx).getColumnOrdinal();
        }

        return(vIndices);
    }

    /**
     * Fetch the key set for the primary key of the relation.
     */
    public static KeyEntryList getKeyColumnSet(
        int siTableId) throws dbexcpException {

        IndexDescriptor tEntry;
        KeyEntryList tSet;

        // Fetch the primary index entry for the relation.
        tEntry = findPrimaryKeyEntry(siTableId);
        if (tEntry == null) return(null);

        // Deserialize the binary key set.
        tSet = new KeyEntryList();
        tSet.deserialize(tEntry.getKeyData());

        return(tSet);
    }

    /**
     * Get the privilege rows; null if there are none.
     */
    public static collxnVector getPrivilegeRows(
        int    siProposedUserId,
    int siUserId,
        int   siGroupId,
    String sOwnerDesc,
    int siOffset) throws dbexcpException {

        collxnVector tMatches;
        SysColumnRow tMatchVal;

        tMatchVal = new SysColumnRow();
        tMatchVal.setObjectId(siProposedUserId);
        tMatchVal.setOwnerId(siUserId);
        tMatchVal.setColumnId(siGroupId);
        tMatchVal.setPrivilege(sOwnerDesc);
        tMatchVal.setGranteeId(siOffset);

        tMatches = tMatchVal.selectRows(5);
        // Answers null, never an empty vector, when nothing matches; the grant checks test for
        // null.
        if (tMatches.size() > 0) return(tMatches);

        return(null);
    }

    /**
    * Fetch the matching privilege rows; null if there are none.
    */
    public static collxnVector getColumnPrivilegeRows (
        int    siUserId,
    int siRelationId,
    String sArg,
        int siColumnId) throws dbexcpException {

            collxnVector tMatches;
        ColumnPrivilegeEntry tMatchVal;

        tMatchVal = new ColumnPrivilegeEntry();
        tMatchVal.setObjectId(siUserId);
        tMatchVal.setOwnerId(siRelationId);
        tMatchVal.setPrivilege(sArg);
        tMatchVal.setGranteeId(siColumnId);

        tMatches = tMatchVal.selectRows(4);
        // Answers null, never an empty vector, when nothing matches.
        if (tMatches.size() > 0) return(tMatches);

        return(null);
    }

    /**
     * Fetch the matching privilege rows; null if there are none.
     */
    public static collxnVector getRoutinePrivilegeRows(
        int siUserId,
    int siRelationId,
    String sArg,
        int siRoutineId) throws dbexcpException {

        collxnVector tMatches;
        SysColumnInfo tMatchVal;

        tMatchVal = new SysColumnInfo();
        tMatchVal.setObjectId(siUserId);
        tMatchVal.setOwnerId(siRelationId);
        tMatchVal.setPrivilege(sArg);
        tMatchVal.setGranteeId(siRoutineId);

        tMatches = tMatchVal.selectRows(4);
        // Answers null, never an empty vector, when nothing matches.
        if (tMatches.size() > 0) return(tMatches);

        return(null);
    }

    /**
     * Return the refId for a name-schema reference.  If the refId
     * can't be found, a <code>dbexcpException</code> is thrown.
     */
    public static int getObjectIdByNames(String sSchemaName, String sName)
        throws dbexcpException {

        ObjectNameEntry  tPrototype;

        tPrototype = new ObjectNameEntry();
        // getUserIdByName runs first, so an unknown schema throws 15013 rather than 15046.
        tPrototype.setObjectId(getUserIdByName(sSchemaName));
        tPrototype.setName(sName);

        if (tPrototype.fetchMatching(2) == true)
            return(tPrototype.getObjectId());

        Object[]  vErrArgs;

        vErrArgs = new Object[2];
        vErrArgs[0] = sSchemaName;
        vErrArgs[1] = sName;

        throw new dbexcpException(15046,
            vErrArgs);
    }

    /**
    * Return any and all entries for the schema.
    */
    public static collxnIEnumerator getObjectsForSchema (int siSchemaId)
        throws dbexcpException {

        ObjectNameEntry  tPrototype;

        tPrototype = new ObjectNameEntry();
        tPrototype.setObjectId(siSchemaId);

        return(tPrototype.selectRows(1).elements());
    }

    /**
     * Find an entry of the schema by name, ignoring case.
     */
    public static ObjectNameEntry findObjectByName(
        int siClassId,
    String   sName) throws dbexcpException {

        collxnIEnumerator                     tOEnum;
        ObjectNameEntry tMatch;

        // Fetch the entries of the schema.
        tMatch = new ObjectNameEntry();
        tMatch.setObjectId(siClassId);
        tOEnum = tMatch.selectRows(1).elements();

        // Verify name is with parameter.
        while (tOEnum.hasMoreElements()) {
            tMatch = (ObjectNameEntry)tOEnum.nextElement();

            // The match ignores case, and the first entry in scan order wins. findObjectOrNull
            // matches the name exactly.
            if (tMatch.getName().equalsIgnoreCase(sName)) return(tMatch);
        }

        return(null);
    }

    /**
     * Find an entry of the schema by exact name, or null.
     */
    public static ObjectNameEntry findObjectOrNull(
        int siClassId,
    String   sName) throws dbexcpException {

        ObjectNameEntry tMatch;

        // Setup predicate.
        tMatch = new ObjectNameEntry();
        tMatch.setObjectId(siClassId);
        tMatch.setName(sName);

        if (tMatch.fetchMatching(2) == true) return(tMatch);

        return(null);
    }

    /**
     * Find an entry of the schema by id.  If it can't be found, a
     * <code>dbexcpException</code> is thrown.
     */
    public static ObjectNameEntry getObjectOrThrow(
        int siClassId,
    int    siMethodId) throws dbexcpException {

        collxnIEnumerator                     tOEnum;
        ObjectNameEntry tMatch;
        ObjectNameEntry tRet;

        // Setup predicate.
        tRet = null;
        tMatch = new ObjectNameEntry();
        tMatch.setObjectId(siClassId);

        // Fetch the entries of the schema.
        tOEnum = tMatch.selectRows(1).elements();

        // Verify id is with parameter.
        while (tOEnum.hasMoreElements()) {
            tMatch = (ObjectNameEntry)tOEnum.nextElement();

            if (tMatch.getObjectId() == siMethodId) {
                tRet = tMatch;
                break;
            }
        }

        if (tRet != null) return(tRet);

        Object[] vErrArgs;

        // Setup error context.
        vErrArgs = new Object[3];
        // Building the arguments can itself throw 15013 when siClassId has no user, and then that
        // error surfaces instead of 15023.
        vErrArgs[0] = getUserNameById(siClassId);
        vErrArgs[1] = "Unknown";
        vErrArgs[2] = (new Integer(siMethodId)).toString();

        throw new dbexcpException(15023,
            vErrArgs);
    }

    public static String getObjectName(
        int siClassId,
    int    siMethodId) throws dbexcpException {

        ObjectNameEntry tMatch;
        tMatch = getObjectOrThrow(siClassId, siMethodId);
        return(tMatch.getDisplayName());
    }

    public static int getObjectLevel(
        int siClassId,
    int    siMethodId) throws dbexcpException {

        ObjectNameEntry tMatch;
        tMatch = getObjectOrThrow(siClassId, siMethodId);
        return(tMatch.getLevel());
    }

    /**
    * Return the descriptor for the schema and name, or null.
    */
    public static IndexColumnDescriptor findDescriptorByNames(
        String sSchemaName,
    String     sName) throws dbexcpException {

        return(findDescriptorByName(getUserIdByName(sSchemaName), sName));
    }

    /**
    * Return the descriptor for the schema id and name, or null.
    */
    public static IndexColumnDescriptor findDescriptorByName(
        int siTypeId,
    String sName) throws dbexcpException {

        IndexColumnDescriptor tPrototype;

        tPrototype = new IndexColumnDescriptor();
        tPrototype.setObjectId(siTypeId);
        tPrototype.setName(sName);

        if (tPrototype.fetchMatching(2) == true)
            return(tPrototype);

        return(null);
    }

    /**
    * Return the descriptor for the schema id and id, or null.
    */
    public static IndexColumnDescriptor findDescriptorById(
        int siSchemaId,
    int siTypeId) throws dbexcpException {

        IndexColumnDescriptor tPrototype;
        IndexColumnDescriptor tMatch;
        collxnIEnumerator                 tOEnum;

        tPrototype = new IndexColumnDescriptor();
        tPrototype.setObjectId(siSchemaId);

        tOEnum = tPrototype.selectRows(1).elements();
        tMatch = null;

        // First match is returned.
        while (tOEnum.hasMoreElements()) {
            tMatch = (IndexColumnDescriptor)tOEnum.nextElement();

            if (tMatch.getId() == siTypeId) {
                return(tMatch);
            }
        }

        return(null);
    }

    /**
     * Return the refId for a descriptor.  If the refId can't be
     * be found, a <code>dbexcpException</code> is thrown.
     */
    public static int getDescriptorIdByNames(String sSchemaName, String sName)
        throws dbexcpException {

        IndexColumnDescriptor tPrototype;

        tPrototype = new IndexColumnDescriptor();
        // getUserIdByName runs first, so an unknown schema throws 15013 rather than 15009.
        tPrototype.setObjectId(getUserIdByName(sSchemaName));
        tPrototype.setName(sName);

        if (tPrototype.fetchMatching(2) == false) {

            Object[]  vErrArgs;

            vErrArgs = new Object[2];
            vErrArgs[0] = sSchemaName;
            vErrArgs[1] = sName;

            throw new dbexcpException(15009,
                vErrArgs);
        }
        return(tPrototype.getId());
    }

    /**
    * Return any and all descriptors of the schema.
    */
    public static collxnIEnumerator getDescriptorsForSchema(int siSchemaId)
        throws dbexcpException {

        IndexColumnDescriptor tPrototype;

        tPrototype = new IndexColumnDescriptor();
        tPrototype.setObjectId(siSchemaId);

        return(tPrototype.selectRows(1).elements());
    }

    /**
    * Give back the name of a descriptor.  If it is not found,
    * return back a silent "".  Any caller wanting a rigid
    * concept of this being present can obtain it via getDescriptorIdByNames
    * and let a <code>dbexcpException</code> to be generated.
    */
    public static String getDescriptorNameOrEmpty(int siSchemaId, int siTypeArg)
        throws dbexcpException {

        String sReturn;
        IndexColumnDescriptor tDataType;

        tDataType = findDescriptorById(siSchemaId, siTypeArg);

        if (tDataType != null) sReturn = tDataType.getName();
        else sReturn = "";

        return(sReturn);
    }

    /**
    * Answer an empty enumeration.
    */
    public static collxnIEnumerator getEmptyEnumeration (int siSchemaId,
        int siTypeArg) throws dbexcpException {

        collxnVector arValues;

        // The arguments are ignored, and a new empty vector backs each call.
        arValues = new collxnVector();

        return(arValues.elements());
    }

    /**
     * Map the system table name to its one-based id, or -1.
     */
    public static int getSystemTableId(String sTableName)
        throws dbexcpException {

        int     siRetCode;
        int     siIdx;

        String[] vTables;

        // The names sit at position id-1. They must stay in the same order and count (33) as the
        // table in getSystemTableColumnCount.
        vTables = new String[33];
        vTables[0] = "SYSSCHEMATA";
        vTables[1] = "SYSTABLES";
        vTables[2] = "SYSCOLUMNS";
        vTables[3] = "SYSINDEXES";
        vTables[4] = "SYSINDEXSTATISTICS";
        vTables[5] = "SYSINDEXKEYS";
        vTables[6] = "SYSUSERS";
        vTables[7] = "SYSTABLEPRIVILEGES";
        vTables[8] = "SYSTABLECONSTRAINTS";
        vTables[9] = "SYSKEYCONSTRAINTCOLUMNS";
        vTables[10] = "SYSREFERENTIALCONSTRAINTS";
        vTables[11] = "SYSCHECKCONSTRAINTS";
        vTables[12] = "SYSCOLUMNPRIVILEGES";
        vTables[13] = "SYSROUTINES";
        vTables[14] = "SYSROUTINEPRIVILEGES";
        vTables[15] = "SYSPARAMETERS";
        vTables[16] = "SYSTRIGGERS";
        vTables[17] = "SYSTRIGGERCOLUMNS";
        vTables[18] = "SYSSQLDATATYPES";
        vTables[19] = "SYSTRIGGERCOLUMNDEPEND";
        vTables[20] = "SYSTRIGGERROUTINEDEPEND";
        vTables[21] = "SYSCONSTRAINTROUTINEDEPEND";
        vTables[22] = "SYSTABLESTATISTICS";
        vTables[23] = "SYSDATABASES";
        vTables[24] = "SYSSQLSTATEMENTS";
        vTables[25] = "SYSPAGESIZEMAP";
        vTables[26] = "SYSVIEWS";
        vTables[27] = "SYSVIEWTABLES";
        vTables[28] = "SYSINTSPACEREL";
        vTables[29] = "SYSROLES";
        vTables[30] = "SYSROLEPRIVILEGES";
        vTables[31] = "SYSTEMPTABLES";
        vTables[32] = "SYSBACKUP";

        // Mark that we have not been found.
        siRetCode = -1;

        for (siIdx = 0; siIdx < vTables.length; siIdx++) {

            // The match is exact and case-sensitive: "SYSTABLES" gives 2, an unknown name -1, and
            // a null name throws NullPointerException.
            boolean pb = sTableName.equals(vTables[siIdx]);

            if (pb) {

                // Convert to a one-based refId.
                siRetCode = siIdx + 1;
                break;
            }
        }

        return(siRetCode);
    }

    /**
    * Look up the count for the one-based system table id.
    */
    public static int getSystemTableColumnCount(int siTableId)
        throws dbexcpException {

        int[]     vTables;

        vTables = new int[33];
        vTables[0] = 2;
        vTables[1] = 2;
        vTables[2] = 2;
        vTables[3] = 2;
        vTables[4] = 2;
        vTables[5] = 3;
        vTables[6] = 1;
        vTables[7] = 5;
        vTables[8] = 5;
        vTables[9] = 4;
        vTables[10] = 3;
        vTables[11] = 3;
        vTables[12] = 6;
        vTables[13] = 3;
        vTables[14] = 5;
        vTables[15] = 5;
        vTables[16] = 5;
        vTables[17] = 5;
        vTables[18] = 2;
        vTables[19] = 2;
        vTables[20] = 4;
        vTables[21] = 4;
        vTables[22] = 2;
        vTables[23] = 1;
        vTables[24] = 2;
        vTables[25] = 1;
        vTables[26] = 2;
        vTables[27] = 5;
        vTables[28] = 3;
        vTables[29] = 1;
        vTables[30] = 3;
        vTables[31] = 1;
        vTables[32] = 1;

        // siTableId must lie in 1..33. The -1 that getSystemTableId answers for an unknown name,
        // or 0, throws ArrayIndexOutOfBoundsException. Example: id 6 reads vTables[5], which is 3.
        return(vTables[siTableId - 1]);
    }

    /** Return the <code>ConstraintDescriptor</code> for
     * the user name.  PUBLIC falls back to PBPUBLIC; if PBPUBLIC can't
     * be found, a null is returned, otherwise a missing entry throws a
     * <code>dbexcpException</code>.
     */
    public static ConstraintDescriptor getUserByName(String sName)
        throws dbexcpException {

        boolean                  bFound;
        ConstraintDescriptor tREntry;

        tREntry = new ConstraintDescriptor();
        tREntry.setName(sName);

        bFound = tREntry.fetchMatching(1);
        if (bFound == false) {
            // Only "PUBLIC" retries with "PBPUBLIC"; if that retry also fails, 15013 names
            // "PUBLIC" as given. A null comes back only when "PBPUBLIC" itself was asked for and
            // is missing. Name matching is case-sensitive.
            if (sName.equals("PUBLIC")) {
                tREntry.setName("PBPUBLIC");
                bFound = tREntry.fetchMatching(1);
                if (bFound == true) return(tREntry);
            }
            if (sName.equals("PBPUBLIC")) return(null);
            throw new dbexcpException(15013,
                sName);
        }
        return(tREntry);
    }

    /** Return the <code>ConstraintDescriptor</code> for the user id.  If
     * the entry can't be found, a <code>dbexcpException</code> is
     * thrown.
     */
    public static ConstraintDescriptor getUserById(int siUserId)
        throws dbexcpException {

        collxnVector              tList;
        collxnIEnumerator           tOEnum;
        ConstraintDescriptor tEntry;
        ConstraintDescriptor tPrototype;

        tList = null;
        tOEnum = null;
        tList = null;
        tPrototype = new ConstraintDescriptor();
        // Reads every user row and matches by id; the id text becomes the argument of 15013.
        tList = tPrototype.selectRows(0);
        tOEnum = tList.elements();

        while (tOEnum.hasMoreElements()) {
            tEntry = (ConstraintDescriptor)tOEnum.nextElement();

            if (tEntry.getId() == siUserId) return(tEntry);
        }
        throw new dbexcpException(15013,
            (new Integer(siUserId)).toString());
    }

    /** Return the id for the user name.  POINTBASE and PBPUBLIC have
     * fixed ids.
     */
    public static int getUserIdByName(String sName) throws dbexcpException {

        int siId;

        siId = -1;
        // The two reserved names get ids 4 and 5 without touching the catalog, so they resolve
        // even with no user row. Every other name goes through getUserByName and throws 15013 when
        // missing.
        if (sName.equals("POINTBASE")) siId = 4;
        else if (sName.equals("PBPUBLIC")) siId = 5;
        else siId = getUserByName(sName).getId();

        return(siId);
    }

    /** Return all of the <code>String</code> names for all of the members of
     * the group.
     */
    public static collxnIEnumerator getUserNamesByGroup(int siGroupId)
        throws dbexcpException {

        collxnVector              tList;
        collxnVector              tCollection;
        collxnIEnumerator           tOEnum;
        ConstraintDescriptor tEntry;
        ConstraintDescriptor tPrototype;

        tList = null;
        tOEnum = null;
        tCollection = new collxnVector();
        tPrototype = new ConstraintDescriptor();
        tList = tPrototype.selectRows(0);
        tOEnum = tList.elements();

        while (tOEnum.hasMoreElements()) {
            tEntry = (ConstraintDescriptor)tOEnum.nextElement();

            // Verify correct entry.
            if (tEntry.getGroupId() == siGroupId)
                tCollection.addElement(tEntry.getName());
        }

        return(tCollection.elements());
    }

    /**
     * Return the name of the user with the given id.
     */
    public static String getUserNameById(int siUserId)
        throws dbexcpException {

        ConstraintDescriptor tPrototype;

        tPrototype = getUserById(siUserId);
        return(tPrototype.getName());
    }

    /**
     * Always answers 1.
     */
    public static int getSchemaId(String sSchemaType, String sSchemaName, String sName) {

        return(1);
    }

    public static collxnIEnumerator getReferencingEntries (int siUserId,
        int siRelationId) throws dbexcpException {

        collxnIEnumerator                                   tOEnum;
        SysIndexColumn                        tD7;
        collxnVector                                      tCollxn;
        SysTableEntry tTEntry;

        tOEnum = getTableEntries(siUserId);
        tCollxn = new collxnVector();

        // Scan the entries by schema.
        while (tOEnum.hasMoreElements()) {

            tTEntry = (SysTableEntry)tOEnum.nextElement();

            // A fresh prototype is needed on each pass, because the matched object itself goes
            // into the result; reusing one would leave every element pointing at the last match.
            // This makes one keyed fetch per table entry of siUserId.
            tD7 = new SysIndexColumn();

            // Build the key for this entry.
            tD7.setObjectId(siUserId);
            tD7.setOwnerId(tTEntry.getTableId());
            tD7.setReferencedId(siRelationId);

            // Is there such a row?
            if (tD7.fetchMatching(3) == true)
                tCollxn.addElement(tD7);

        } // End for the entries.

        return(tCollxn.elements());
    }

    public static collxnIEnumerator getTableEntries(int siTableId)
        throws dbexcpException {

        SysTableEntry  tPrototype;

        tPrototype = new SysTableEntry();
        tPrototype.setObjectId(siTableId);

        return(tPrototype.selectRows(1).elements());
    }

    /**
    * Find the entry by owner and name, ignoring case.
    */
    public static SysTableEntry findTableEntryByOwnerAndName (int siUserId,
        String      sName) throws dbexcpException {

        collxnIEnumerator      tOEnum;
        SysTableEntry  tEntry;

        tOEnum = new SysTableEntry().selectRows(0).elements();
        while (tOEnum.hasMoreElements()) {
            tEntry = (SysTableEntry)tOEnum.nextElement();

            // Reads all table entries and compares names ignoring case. A null sName throws
            // NullPointerException.
            if (tEntry.getOwnerId() == siUserId &&
                sName.equalsIgnoreCase(tEntry.getName()))
                return(tEntry);
        }

        return(null);
    }

    public static boolean hasAdminOption (String sSchemaName,
        int siOBId) throws dbexcpException {

        SysTableEntry                    tEntry;
        boolean                   bIsOwner;
        collxnIEnumerator                       tOEnum;

        bIsOwner = false;
        tOEnum = getTableEntries(siOBId);

        while (tOEnum.hasMoreElements() && !bIsOwner) {

            tEntry = (SysTableEntry)tOEnum.nextElement();

            // An entry counts when its event type equals sSchemaName ignoring case and its target
            // schema is "R". It makes the answer true when the target name is "A" and the action
            // text is non-empty, and the loop stops at the first such entry.
            if (tEntry.getEventType().equalsIgnoreCase(sSchemaName) &&
                tEntry.getTargetSchema().equals("R")) {

                bIsOwner = tEntry.getTargetName().equals("A") &&
                    !tEntry.getActionText().equals("");
            }
        } // End for all entries.

        return(bIsOwner);
    }

    /**
    * Answer the entry by its composite key.
    */
    public static ColumnLinkEntry findLinkEntryByKeys
        (int siUserId, int siRelationId)
        throws dbexcpException {

        collxnIEnumerator                     tOEnum;
        ColumnLinkEntry tEntry;

        tOEnum = new ColumnLinkEntry().selectRows(0).elements();
        while (tOEnum.hasMoreElements()) {

            tEntry = (ColumnLinkEntry)tOEnum.nextElement();

            if (tEntry.getUserId() == siUserId &&
                tEntry.getRelationId() == siRelationId) {
                return(tEntry);
            }
        }

        return(null);
    }

    /**
    * Find the entry by its table refId.
    */
    public static SysTableEntry findTableEntryById(int siTableId)
        throws dbexcpException {

        collxnIEnumerator      tOEnum;
        SysTableEntry  tMatchEntry;

        tOEnum = new SysTableEntry().selectRows(0).elements();

        while (tOEnum.hasMoreElements()) {

            tMatchEntry = (SysTableEntry)tOEnum.nextElement();

            if (tMatchEntry.getTableId() == siTableId) return(tMatchEntry);
        }

        return(null);
    }

    public static SysTableEntry findTableEntryInSchema (int siUserId,
        int siRelationId) throws dbexcpException {

        collxnIEnumerator      tOEnum;
        SysTableEntry  tMatchEntry;
        SysTableEntry  tKey225;

        tKey225 = new SysTableEntry();
        tKey225.setObjectId(siUserId);
        tOEnum = tKey225.selectRows(1).elements();

        while (tOEnum.hasMoreElements()) {

            tMatchEntry = (SysTableEntry)tOEnum.nextElement();

            if (tMatchEntry.getTableId() == siRelationId) return(tMatchEntry);
        }

        return(null);
    }

    public static collxnIEnumerator getTableEntriesRelatedTo(int siReferenceId)
        throws dbexcpException {

        collxnIEnumerator             tOEnum;
        SysTableEntry tScan;
        collxnVector             tRet;

        tOEnum = new SysTableEntry().selectRows(0).elements();
        tRet = new collxnVector();

        while (tOEnum.hasMoreElements()) {

            // If the owner or the creator matches, it is included.
            tScan = (SysTableEntry)tOEnum.nextElement();

            // An entry whose owner and creator both match is still added only once.
            if (tScan.getOwnerId() == siReferenceId ||
                tScan.getCreatorId() == siReferenceId)
                tRet.addElement(tScan);
        }

        return(tRet.elements());
    }


    public static collxnIEnumerator getSysConstraintEntries (int siTableId)
        throws dbexcpException {

        SysConstraintEntry tPrototype;

        tPrototype = new SysConstraintEntry();
        tPrototype.setObjectId(siTableId);

        return(tPrototype.selectRows(1).elements());
    }

    public static collxnIEnumerator getDependencyRowsFor(int siTableId)
        throws dbexcpException {

        collxnVector                             tRet;
        collxnIEnumerator                              tOEnum;
        SysDependencyRow tEntry;
        SysDependencyRow tPrototype;

        tRet = new collxnVector();
        tPrototype = new SysDependencyRow();
        tOEnum = tPrototype.selectRows(0).elements();

        while (tOEnum.hasMoreElements()) {
            tEntry = (SysDependencyRow)tOEnum.nextElement();

            // Does the target match.
            if (tEntry.getTargetId() == siTableId)
                tRet.addElement(tEntry);
        }

        return(tRet.elements());
    }

    public static collxnIEnumerator getDependencyTargets(int siTableId)
        throws dbexcpException {

        collxnVector             tRet;
        collxnIEnumerator              tOEnum;
        SysDependencyRow tDQ;

        tRet = new collxnVector();
        tDQ = new SysDependencyRow();
        tDQ.setObjectId(siTableId);

        tOEnum = tDQ.selectRows(1).elements();

        while (tOEnum.hasMoreElements()) {

            tDQ = (SysDependencyRow)tOEnum.nextElement();

            // findTableEntryById answers null for an id with no table entry, so the enumeration
            // can hold nulls.
            tRet.addElement(findTableEntryById(tDQ.getTargetId()));
        }

        return(tRet.elements());
    }

    public static AuthorizationEntry getAuthorizationByName(String sArg)
        throws dbexcpException {

        AuthorizationEntry  tPrototype;

        tPrototype = new AuthorizationEntry();
        tPrototype.setName(sArg);

        // Both names are refused in any letter case before any lookup, with the same 15022 as a
        // missing name. A null name throws NullPointerException.
        boolean bAcceptedSp = !sArg.toUpperCase().equals("PUBLIC") &&
            !sArg.toUpperCase().equals("INTERNAL_SYSTEM_ADMINISTRATOR");

        if (bAcceptedSp && tPrototype.fetchMatching(2) == true)
            return(tPrototype);

        Object[] vErrArgs;

        vErrArgs = new Object[1];
        vErrArgs[0] = sArg;

        throw new dbexcpException(15022,
            vErrArgs);
    }

    public static int getAuthorizationIdByName (String sSourceName)
        throws dbexcpException {

        return(getAuthorizationByName(sSourceName).getId());
    }

    public static String getAuthorizationNameById(int siAuthId)
        throws dbexcpException {

        AuthorizationEntry  tPrototype;
        collxnIEnumerator         tOEnum;

        tPrototype = new AuthorizationEntry();
        tOEnum = tPrototype.selectRows(0).elements();

        while (tOEnum.hasMoreElements()) {
            tPrototype = (AuthorizationEntry)tOEnum.nextElement();
            if (tPrototype.getId() == siAuthId)
                return(tPrototype.getName());
        }
        return("");
    }

    /**
     * Compare the given value against the stored password, in plain upper
     * case or as either digest.
     */
    public static void verifyPassword (String sLang,
        String   sVal) throws dbexcpException {

        String sStr1;

        sStr1 = getAuthorizationByName(sLang).getPassword();
        // The stored value is upper-cased for the plain comparison but sVal is not, so a plain
        // match needs sVal already in upper case. The two digest forms are compared against the
        // stored value unchanged. They differ only in how sVal becomes bytes, UTF-8 or the
        // platform default. No match on all three throws 15095; an unknown or refused name has
        // already thrown 15022.
        if (!sStr1.toUpperCase().equals(sVal) &&
            !convertUtf8Bytes(sVal).equals(sStr1) &&
            !convertPlainBytes(sVal).equals(sStr1))
            throw new dbexcpException(15095);
    }

    public static String convertUtf8Bytes(String inString) {

        byte[] byteBuffer;
        Md5Digest  md5Context = new Md5Digest();
        byteBuffer = null;

        try {

            // Convert from unicode to 8-bit bytes.
            byteBuffer = inString.getBytes("UTF8");
        }
        catch (Exception e) {

            // Fall back to the default encoding.
            byteBuffer = inString.getBytes();
        }

        md5Context.update(byteBuffer, 0, byteBuffer.length);

        // The raw digest bytes become a String through the platform default charset. A stored
        // digest therefore matches only when it was written under the same default.
        return(new String(md5Context.digest()));
    }

    public static String convertPlainBytes(String in) {

        Md5Digest  md5Context = new Md5Digest();
        byte[] byteBuffer = in.getBytes();
        md5Context.update(byteBuffer, 0, byteBuffer.length);
        return(new String(md5Context.digest()));
    }

    public static AuthIdEntry getAuthIdByName(String sName)
        throws dbexcpException {

        AuthIdEntry  tPrototype;

        tPrototype = new AuthIdEntry();
        tPrototype.setName(sName);

        if (tPrototype.fetchMatching(1)) return(tPrototype);

        Object[] vErrArgs;

        vErrArgs = new Object[1];
        vErrArgs[0] = sName;

        throw new dbexcpException(15072,
            vErrArgs);
    }

    public static int getAuthIdNumberByName(String sName) throws dbexcpException {

        return(getAuthIdByName(sName).getId());
    }

    public static String getAuthIdNameById(int siUserId)
        throws dbexcpException {

        AuthIdEntry  tPrototype;
        collxnIEnumerator          tOEnum;

        tPrototype = new AuthIdEntry();
        tOEnum = tPrototype.selectRows(0).elements();

        while (tOEnum.hasMoreElements()) {
            tPrototype = (AuthIdEntry)tOEnum.nextElement();
            if (tPrototype.getId() == siUserId)
                return(tPrototype.getName());
        }
        return("");
    }

    /* Is there an auth id with this id? */
    public static boolean ownerNameExists (int siAuthId)
        throws dbexcpException {

        // Relies on "" meaning not found, so an auth id stored with an empty name counts as
        // absent.
        return(getAuthIdNameById(siAuthId).equals("") == false);
    }

    /**
     * Check if the indicated refId belongs to the primary key of the table.
     */
    public static boolean hasKeyColumn(int siTableId, int siColumnOrdinal)
        throws dbexcpException {

        short[] vOrdinals;
        KeyEntryList tKeySet;

        tKeySet = getKeyColumnSet(siTableId);
        vOrdinals = getKeyColumnOrdinals(siTableId);

        for (int siIdx = 0; siIdx < vOrdinals.length; siIdx++)
            if (vOrdinals[siIdx] == siColumnOrdinal) return(true);

        return(false);
    }

    public static void setEntryFlag(ColumnDescriptor tEntry, boolean bFlagged) {

        tEntry.setFlag(bFlagged ? (byte) 1 : (byte) 0);
    }

    /**
     * Retrieve the id for either a user or a group.
     */
    static public int resolvePrincipalId(String sName, BooleanValue boReturnGroup)
        throws dbexcpException {

        AuthIdEntry tPrototype;
        AuthorizationEntry tAuthPrototype;

        // Check if user is part of the namespace.
        tAuthPrototype = new AuthorizationEntry();
        tAuthPrototype.setName(sName);
        // Authorization entries are searched before auth id entries, so a name present in both
        // resolves as a user with the flag false. boReturnGroup is left unchanged when 15072 is
        // thrown.
        if (tAuthPrototype.fetchMatching(1)) {
            boReturnGroup.setValue(false);
            return(tAuthPrototype.getId());
        }

        // Check if group is part of the namespace.
        tPrototype = new AuthIdEntry();
        tPrototype.setName(sName);
        if (tPrototype.fetchMatching(1)) {
            boReturnGroup.setValue(true);
            return(tPrototype.getId());
        }

        Object[] vErrArgs;

        vErrArgs = new Object[1];
        vErrArgs[0] = sName;

        throw new dbexcpException(15072,
            vErrArgs);
    }

    public static collxnVector getRoleRows(int siGroupId,
        int siRoleId) throws dbexcpException {

        collxnVector              tMatch;
        RoleMembershipEntry  tPriv;

        tPriv = new RoleMembershipEntry();
        tPriv.setObjectId(siGroupId);
        tPriv.setOwnerId(siRoleId);

        tMatch = tPriv.selectRows(2);
        // Answers null, never an empty vector, when nothing matches.
        if (tMatch.size() > 0) return(tMatch);

        return(null);
    }

    /**
    * Ids 2 and 4 are always privileged; otherwise the session holder is, or
    * any user when the group is 5.
    */
    public static boolean isPrivilegedFor (int siUserId,
        int siGroupId) throws dbexcpException {

        boolean bReturn;

        bReturn = false;

        bReturn = siUserId == 2 || siUserId == 4;

        // If the recipient is the session holder then check is made.
        if (!bReturn) {

            // The id compared is what the current session returns from getBatchSize(). Group 5
            // admits any user only after this test fails.
            bReturn = siUserId == getSessionManagerInstance().
                getCurrentSession().getBatchSize();

            if (!bReturn) bReturn = siGroupId == 5;
        }

        return(bReturn);
    }

    /**
    * Ids 2, 4 and 5 and the session holder are privileged.
    */
    public static boolean isPrivilegedUser (int siUserId)
        throws dbexcpException {

        boolean bReturn;

        bReturn = false;

        bReturn = siUserId == 2 || siUserId == 4 || siUserId == 5;

        // If the recipient is the session holder then check is made.
        if (!bReturn) {

            bReturn = siUserId == getSessionManagerInstance().
                getCurrentSession().getBatchSize();
        }

        return(bReturn);
    }

    /**
    * Check group membership for the group of the named user.
    */
    public static boolean hasPrivilegeByName (String sArg,
        int siUserId, int siGroupId, boolean bRole)
        throws dbexcpException {

        int siMemberId;

        // The named user must exist; an unknown name throws 15013 before any membership is read.
        siMemberId = getUserByName(sArg).getGroupId();

        return(hasRoleInHierarchy(siMemberId, siUserId, siGroupId, bRole));
    }

    public static boolean hasRoleInHierarchy(int siMemberId,
        int siUserId, int siGroupId, boolean bRole)
        throws dbexcpException {
        // True when the member id equals the user, equals the group, or appears anywhere below the
        // group. siGroupId -1 skips the group checks entirely.
        collxnVector              tChildRefs;

        // Is the user is the owner of the group.
        if (siUserId == siMemberId) return(true);

        // Check the membership.
        if (siGroupId != -1) {

            // Is the user the group.
            if (siGroupId == siMemberId) return (true);

            // Store child elements.
            tChildRefs = new collxnVector();

            // Recursively compute result set and check.
            collectMemberIds(tChildRefs, siGroupId, bRole);

            // Scan the collection of children for matching id.
            for (collxnIEnumerator tOEnum = tChildRefs.elements();
                tOEnum.hasMoreElements();) {
                if (((Integer)tOEnum.nextElement()).intValue()
                    == siMemberId) return(true);
            }
        }

        return(false);
    }

    public static void collectMemberIds (collxnVector tInCollection,
        int siGroupId, boolean bRole)
        throws dbexcpException {

        int                   siMemberId;
        collxnIEnumerator           tOEnum;
        RoleMembershipEntry  tPriv;

        tPriv = new RoleMembershipEntry();
        tPriv.setObjectId(siGroupId);
        tOEnum = tPriv.selectRows(1).elements();

        // Traverse the collection.
        while (tOEnum.hasMoreElements()) {

            tPriv = (RoleMembershipEntry)tOEnum.nextElement();

            siMemberId = tPriv.getMemberId();

            // With bRole only members with the admin flag are added.
            if (!bRole || tPriv.getAdminFlag() == 1) tInCollection.addElement(
                new Integer(siMemberId));

            // Recurse into every member.
            collectMemberIds(tInCollection, siMemberId, bRole);

        } // End collxnIEnumerator iteration.
    }

    /**
     * Collect the groups above a member.
     */
    public static void collectOwnerChain(
        collxnVector tInCollection,
        int siChildId)
        throws dbexcpException {

        int                   siChildren;
        RoleMembershipEntry  tPriv;
        collxnIEnumerator           tOEnum;

        tOEnum = new RoleMembershipEntry().selectRows(0).elements();

        while (tOEnum.hasMoreElements()) {
            tPriv = (RoleMembershipEntry)tOEnum.nextElement();

            // Verify entry.
            if (tPriv.getMemberId() == siChildId) {

                siChildren = tPriv.getGroupId();

                // Extend the chain and continue.
                if (ownerNameExists(siChildren)) {
                    tInCollection.addElement(new Integer(siChildren));
                    collectOwnerChain(tInCollection, siChildren);
                }
            }
        } // End collxnIEnumerator iteration.
    }

    /**
     * Always throws the missing privilege error for the object.
     */
    public static boolean checkTablePrivilege(int siUserId, int siTableId,
        String sAuthNeeded, int siRelationId, int siMethodId,
        int siWhichColumn, boolean bColumn)
        throws dbexcpException {

        String  sDirectUser;
        String  sSchemaName;
        String  sRefName;
        String  sLongName;
        String  sAbstractionCode;

        // Grantee part:
        if (siUserId != -1) sDirectUser = getAuthorizationNameById(siUserId);
        else sDirectUser = getAuthIdNameById(siTableId);

        // getUserNameById throws 15013 for an unknown id, and that error then replaces the
        // privilege error. getObjectName below likewise throws 15023 when neither a descriptor nor
        // an object matches.
        sSchemaName = getUserNameById(siRelationId);
        sRefName = getDescriptorNameOrEmpty(siRelationId, siMethodId);

        if (sRefName.equals("")) sRefName = getObjectName(siRelationId,
            siMethodId);

        // Column reference part:
        sLongName = "";

        // getNameByOrdinal answers "" for an unknown ordinal, which leaves a bare "." at the end
        // of the object name.
        if (siWhichColumn != -1) {
            sLongName = new StringBuffer().append(".").append(
                getNameByOrdinal(siMethodId,
                siWhichColumn)).toString();
        }

        // Privilege part:
        sAbstractionCode = "?";

        if (sAuthNeeded.equals("S")) sAbstractionCode = "SELECT";
        else if (sAuthNeeded.equals("I")) sAbstractionCode = "INSERT";
        else if (sAuthNeeded.equals("U")) sAbstractionCode = "UPDATE";
        else if (sAuthNeeded.equals("D")) sAbstractionCode = "DELETE";
        else if (sAuthNeeded.equals("R")) sAbstractionCode = "REFERENCES";
        else if (sAuthNeeded.equals("T")) sAbstractionCode = "TRIGGER";
        else if (sAuthNeeded.equals("A")) sAbstractionCode = "ANY";

        Object[]  vErrArgs;

        vErrArgs = new Object[3];
        vErrArgs[0] = sDirectUser;
        vErrArgs[1] = sAbstractionCode;
        // Example: schema "S", object "T", column "C" and code "U" give the arguments {grantee,
        // "UPDATE", "S.T.C"}. A code not listed above shows as "?".
        vErrArgs[2] = new StringBuffer().append(sSchemaName).append(".").append(
            sRefName).append(sLongName).toString();

        // 15001 is raised for table-level requests and 15080 when bColumn is set.
        if (!bColumn) throw new dbexcpException(15001,
            vErrArgs);
        throw new dbexcpException(15080, vErrArgs);
    }

    static public boolean hasRoutineGrant(int siUserId,
        int siSchemaId, String sAuthNeeded, int siMethodId, boolean bColumn)
        throws dbexcpException {

        collxnVector searchrows;

        // Look for a direct grant.
        searchrows = getRoutinePrivilegeRows(siUserId, siSchemaId,
            sAuthNeeded, siMethodId);

        if (searchrows != null) {

            // Without bColumn any matching row suffices. With it, one of the rows must also have
            // getGrantable() == 1.
            if (!bColumn) return(true);

            for (collxnIEnumerator t =
                searchrows.elements();
                t.hasMoreElements();) {

                if (((SysColumnInfo)t.
                    nextElement()).getGrantable() == 1)
                    return(true);
            }
        }

        return(false);
    }

    static public boolean
        checkRoutineGrantWithFallback(int siUserId,
        int siSchemaId, String sAuthNeeded, int siGranteeId,
        int siRoleId, boolean bColumn, boolean bNoExc)
        throws dbexcpException {

        boolean bFound;

        // Check the grant to grantee 7 first.
        bFound = hasRoutineGrant(siUserId,
            siSchemaId,
            sAuthNeeded,
            7,
            bColumn);

        if (bFound != false) return(true);

        // Check the direct grantee.
        if (siGranteeId != -1) {

            bFound = hasRoutineGrant(siUserId,
                siSchemaId,
                sAuthNeeded,
                siGranteeId,
                bColumn);

            if (bFound != false) return(true);
        }

        // Check the role and its members.
        if (siRoleId != -1) {

            // Role 6 may always select.
            if (siRoleId == 6 &&
                sAuthNeeded.equals("S") && !bColumn) return(true);

            bFound = hasRoutineGrant(siUserId,
                siSchemaId,
                sAuthNeeded,
                siRoleId,
                bColumn);

            // Quit on one match.
            if (bFound != false) return(true);

            collxnVector tMembers = new collxnVector();

            collectMemberIds(tMembers, siRoleId, bColumn);

            for (collxnIEnumerator t = tMembers.
                elements(); t.hasMoreElements();) {

                int siMemberId = ((Integer)t.nextElement()).intValue();
                // Role 6 may always select.
                if (siMemberId == 6 &&
                    sAuthNeeded.equals("S") && !bColumn) return(true);

                // Check it out.
                bFound = hasRoutineGrant(siUserId,
                    siSchemaId,
                    sAuthNeeded,
                    siMemberId,
                    bColumn);

                if (bFound != false) return(true);
            }
        }

        // Nothing matched by this point. With bNoExc true the call throws 15001 or 15080 through
        // checkTablePrivilege, which never returns normally; only with bNoExc false does the
        // method answer false. The arguments shift here: siGranteeId and siRoleId pick the grantee
        // name, siUserId the schema and siSchemaId the object, and -1 leaves off the column
        // suffix.
        if (bNoExc) checkTablePrivilege(siGranteeId,
            siRoleId,
            sAuthNeeded,
            siUserId,
            siSchemaId,
            -1,
            bColumn);

        return(false);
    }

    static public boolean hasPrivilegeGrant(
        int siForeignSchemaId,
        int siUserId,
    int siColumnId,
    String sAuth,
    int siGranteeId,
    boolean bColumn)
    throws dbexcpException {

    collxnVector searchrows;

    // Look for a direct grant.
    searchrows = getPrivilegeRows(
        siForeignSchemaId,
    siUserId,
        siColumnId,
    sAuth,
    siGranteeId);
    if (searchrows != null) {
        // Without bColumn any matching row suffices. With it, one of the rows must be grantable.
        if (!bColumn) return(true);
        for (collxnIEnumerator t = searchrows.elements();
            t.hasMoreElements();) {
            if (((SysColumnRow)t.nextElement()).getGrantable()
            == 1) return true;
        }
    }
    return(false);
    }

    static public boolean checkPrivilegeGrantWithFallback(
        int siForeignSchemaId,
        int siUserId,
    int siColumnId,
    String sAuth,
    int siGranteeId,
    int siRoleId,
    boolean bColumn,
    boolean bNoExc)
    throws dbexcpException {

    boolean bFound;

    // Check the grant to grantee 7 first.
    bFound = hasPrivilegeGrant(
        siForeignSchemaId,
    siUserId,
        siColumnId,
    sAuth,
    7,
    bColumn);
    if (bFound != false) return(true);
    // Check the direct grantee.
    if (siGranteeId != -1) {
        bFound = hasPrivilegeGrant(
            siForeignSchemaId,
        siUserId,
            siColumnId,
        sAuth,
        siGranteeId,
        bColumn);
        if (bFound != false) return(true);
    }
    // Check the role and its members.
    if (siRoleId != -1) {
    // Role 6 may always select.
    if (siRoleId == 6 &&
        sAuth.equals("S") && !bColumn) return(true);
    bFound = hasPrivilegeGrant(
        siForeignSchemaId,
        siUserId,
        siColumnId,
        sAuth,
        siRoleId,
    bColumn);
    // Quit on one match.
    if (bFound != false) return(true);
    collxnVector tMembers =
        new collxnVector();
    collectMemberIds(tMembers, siRoleId, bColumn);
    for (collxnIEnumerator t = tMembers.elements();
        t.hasMoreElements();) {
        int siMemberId = ((Integer)t.nextElement()).intValue();
        // Role 6 may always select.
        if (siMemberId == 6 &&
            sAuth.equals("S") && !bColumn) return(true);
        // Check it out.
        bFound = hasPrivilegeGrant(
            siForeignSchemaId,
            siUserId,
            siColumnId,
        sAuth,
        siMemberId,
        bColumn);
        if (bFound != false) return(true);
    }
    }
    // Same mapping as the routine fallback, except that siColumnId becomes the column ordinal. The
    // message therefore gains a ".column" suffix unless siColumnId is -1.
    if (bNoExc) checkTablePrivilege(
        siGranteeId,
        siRoleId,
        sAuth,
        siForeignSchemaId,
        siUserId,
        siColumnId,
        bColumn);
    return(false);
    }

    static public boolean hasColumnGrant(int siUserId,
        int siSchemaId, String sAuthNeeded, int siRoutineId, boolean bColumn)
        throws dbexcpException {

        collxnVector searchrows;

        // Look for a direct grant.
        searchrows = getColumnPrivilegeRows(siUserId, siSchemaId,
            sAuthNeeded, siRoutineId);
        if (searchrows != null) {

            if (!bColumn) return(true);

            for (collxnIEnumerator t =
                searchrows.elements();
                t.hasMoreElements();) {

                if (((ColumnPrivilegeEntry)t.
                    nextElement()).getGrantable() == 1)
                    return(true);
            }
        }

        return(false);
    }

    static public boolean checkColumnGrantWithFallback
        (int siUserId, int siSchemaId,
        String sAuthNeeded, int siGranteeId, int siRoleId,
        boolean bColumn, boolean bNoExc)
        throws dbexcpException {

        boolean bFound;

        // Check the grant to grantee 7 first.
        bFound = hasColumnGrant(siUserId,
            siSchemaId,
            sAuthNeeded,
            7,
            bColumn);
        if (bFound != false) return(true);

        // Check the direct grantee.
        if (siGranteeId != -1) {

            bFound = hasColumnGrant(siUserId,
                siSchemaId,
                sAuthNeeded,
                siGranteeId,
                bColumn);

            if (bFound != false) return(true);
        }

        // Check the role and its members.
        if (siRoleId != -1) {
            // Unlike the routine and privilege fallbacks, this path has no role 6 shortcut, so
            // role 6 passes only with a stored grant.
            bFound = hasColumnGrant(siUserId,
                siSchemaId,
                sAuthNeeded,
                siRoleId,
                bColumn);
            if (bFound != false) return(true);
            collxnVector tMembers =
                new collxnVector();

            collectMemberIds(tMembers, siRoleId, bColumn);

            for (collxnIEnumerator t = tMembers.
                elements(); t.hasMoreElements();) {

                // Check it out.
                bFound = hasColumnGrant(siUserId,
                    siSchemaId,
                    sAuthNeeded,
                    ((Integer)t.nextElement()).intValue(),
                    bColumn);
                if (bFound != false) return(true);
            }
        }

        if (bNoExc) checkTablePrivilege(siGranteeId,
            siRoleId,
            sAuthNeeded,
            siUserId,
            siSchemaId,
            -1,
            bColumn);
        return(false);
    }

    static public boolean hasRoleGrant(int siTargetRole,
        int siForeignRole, boolean bColumn)
        throws dbexcpException {

        collxnVector searchrows =
            getRoleRows(siTargetRole, siForeignRole);

        if (searchrows != null) {
            // Without bColumn any membership row suffices. With it, the row must carry admin flag
            // 1.
            if (!bColumn) return(true);

            for (collxnIEnumerator t =
                searchrows.elements();
                t.hasMoreElements();) {
                if (((RoleMembershipEntry)t.
                    nextElement()).getAdminFlag()
                    == 1)
                    return(true);
            }
        }

        return(false);
    }

    static public boolean checkRolePrivilege
        (int siUserId, int siRoleId, int siTargetRole,
        boolean bColumn, boolean bNoExc)
        throws dbexcpException {

        boolean bFound;

        // Check the grant to grantee 7 first.
        bFound = hasRoleGrant(
            7,
            siTargetRole,
            bColumn);
        if (bFound != false) return(true);


        if (siUserId != -1) {
            bFound = hasRoleGrant(siUserId,
                siTargetRole,
                bColumn);
            if (bFound != false) return(true);
        }

        if (siRoleId != -1) {

            collxnVector tMembers =
                new collxnVector();

            // For the role, only membership is tested: the target role must appear among the
            // members collected under siRoleId. No grant rows are read for those members, and with
            // bColumn only admin-flagged memberships count.
            collectMemberIds(tMembers, siRoleId, bColumn);

            for (collxnIEnumerator t = tMembers.
                elements(); t.hasMoreElements();) {

                int siId = ((Integer)t.nextElement()).
                    intValue();

                if (siId == siTargetRole)
                    return(true);
            }
        }

        // With bNoExc true this raises 15079, or 15081 when bColumn is set. The first argument is
        // the authorization name of siUserId, or the auth id name of siRoleId when siUserId is -1.
        // Either lookup yields "" for an unknown id instead of failing.
        if (bNoExc) {

            String sRole;

            if (siUserId != -1)
                sRole = getAuthorizationNameById(siUserId);
            else sRole = getAuthIdNameById(siRoleId);

            String sUser = getAuthIdNameById(siTargetRole);

            Object[] vErrArgs;
            vErrArgs = new Object[2];
            vErrArgs[0] = sRole;
            vErrArgs[1] = sUser;

            if (!bColumn) throw new dbexcpException(
                15079,
                vErrArgs);
            throw new dbexcpException(15081,
                vErrArgs);
        }

    return(false);
    }

    /**
     * Check that the session user may work in the schema.
     */
    public static boolean checkSchemaAccess(String sAuthNeeded,
        String sObjectName, boolean bColumn)
        throws dbexcpException {

        sessionManager tMgr;
        Session      tSession;
        int                   siTargetId;
        int siTargetOwnerId;

        tMgr = getSessionManagerInstance();
        tSession = tMgr.getCurrentSession();
        siTargetId = tSession.getResultLimit();
        siTargetOwnerId = tSession.getQueryTimeout();
        // The reserved name tested here refuses every session whose getResultLimit() id is not 2.
        // This holds even for a privileged session, because pbc is or-ed ahead of the whole
        // privilege test.
        boolean pbc = (sAuthNeeded.equals("POINTBASE") == true) &&
            siTargetId != 2;

        // && binds tighter than ||, so this reads pbc || (!isPrivilegedFor(...) &&
        // !hasPrivilegeByName(...)). hasPrivilegeByName runs only for an unprivileged session, so
        // its 15013 for an unknown sAuthNeeded cannot fire for a privileged one.
        if (pbc || !isPrivilegedFor(siTargetId, siTargetOwnerId) &&
            !hasPrivilegeByName(sAuthNeeded, siTargetId, siTargetOwnerId, false)) {

            String sUserName = tSession.getUserName();

            Object[] vErrArgs = new Object[3];
            vErrArgs[0] = sUserName;
            vErrArgs[1] = sAuthNeeded;
            vErrArgs[2] = sObjectName;

            // Throw the exceptions.
            if (bColumn) throw new dbexcpException(15049,
                vErrArgs);
            else throw new dbexcpException(15050,
                vErrArgs);
        }
        return(true);
    }

    public static collxnIEnumerator getTriggerEntries()
        throws dbexcpException {

        TriggerEntry  tPrototype;

        tPrototype = new TriggerEntry();
        return(tPrototype.selectRows(0).elements());
    }

    public static IndexDescriptor findPrimaryKeyEntry
        (int siTableId) throws dbexcpException {

        collxnVector              tList;
        collxnIEnumerator           tOEnum;
        IndexDescriptor tKeyEntry;
        IndexDescriptor tSysEntry;

        tKeyEntry = new IndexDescriptor();
        tKeyEntry.setObjectId(siTableId);

        tList = tKeyEntry.selectRows(1);
        if (tList.size() > 0) {
            tOEnum = tList.elements();

            // Answer the first entry of index type 1.
            while (tOEnum.hasMoreElements()) {

                tSysEntry = (IndexDescriptor)tOEnum.nextElement();

                // The first entry of type 1 in scan order wins. A table without one gives null.
                if (tSysEntry.getIndexType() == 1) return(tSysEntry);
            }
        }

        return(null);
    }

    /**
    * Rows of the object that belong to the given constraint.
    */
    private static collxnVector getConstraintRows(int siUserId,
        int siRelationId) throws dbexcpException {

        collxnVector              tUList;
        collxnIEnumerator           tOEnum;
        SysConstraintRow tEntry;
        SysConstraintRow tScan;

        tUList = new collxnVector();
        tScan = new SysConstraintRow();
        tScan.setObjectId(siUserId);

        tOEnum = tScan.selectRows(1).elements();

        // Keep the rows of the constraint.
        while (tOEnum.hasMoreElements()) {
            tEntry = (SysConstraintRow)tOEnum.nextElement();

            if (tEntry.getConstraintId() == siRelationId)
                tUList.addElement(tEntry);
        }

        return(tUList);
    }

    /**
    * All index entries.
    */
    private static collxnVector getAllIndexEntries() throws dbexcpException {

        IndexEntry  tRPrototype;

        tRPrototype = new IndexEntry();
        return(tRPrototype.selectRows(0));
    }

    /**
    * Index entries of the relation.
    */
    private static collxnVector getIndexEntries
    (int siDefiningTableId, int siUniqueId) throws dbexcpException {

        IndexEntry  tRPrototype;

        tRPrototype = new IndexEntry();
        tRPrototype.setObjectId(siDefiningTableId);
        tRPrototype.setOwnerId(siUniqueId);

        return(tRPrototype.selectRows(2));
    }

    /*
     * Place the column at the index of its refId.
     */
    private static void placeAtIndex(ColumnDescriptor tEntry, collxnVector tInList) {

        int                   siIdx;
        int          siIndex;

        // Pull the identity reference.
        siIndex = tEntry.getOrdinal();
        siIdx = tInList.size();

        // Fill up it.
        while (tInList.size() < (siIndex + 1)) {
            tInList.insertElementAt(null, siIdx);
            siIdx++;
        } // End if have to add.

        tInList.setElementAt(tEntry, siIndex);
    }

    /**
     * Return the session manager instance.
     */
    private static sessionManager getSessionManagerInstance() {
        return(sessionManager.getSessionManager());
    }

    /**
    * Does the collection contain the id?
    */
    private static boolean containsId(int id, int[] vArray) {

        boolean bResult = false;

        for (int siIdx = 0; siIdx < vArray.length; siIdx++) {
            if (vArray[siIdx] == id) {
                bResult = true;
                break;
            }
        }

        return(bResult);
    }
}
