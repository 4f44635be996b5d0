package com.taldevex.lob;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtInterface;
import com.taldevex.ref.refTable;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.table.tableStatic;

import java.io.IOException;
import java.io.InputStream;

public class lobAccess{

    private lobField        m_LobField = null;
    private bufferRange     m_LobFieldBufferRange = null;

    /**
     * Needs a loaded lob field. The index is dropped before the data page chain is freed.
     */
    public void deleteLob( refTable aref_table )
        throws dbexcpException
    {
        // Delete the Lob Index
        lobIndex lob_index = new lobIndex(m_LobField.getIndexPageId());
        lob_index.drop();

        // Delete the Lob DataPages
        aref_table.getTableAccess().freeLobPageChain( m_LobField.getFirstPageId(),
                                                      m_LobField.getLastPageId());
    }

    public InputStream getInputStream(){
        return new lobInputStream(m_LobField);
    }

    /**
     * Return the total length of a LOB.
     */
    public int getLobLength(){
        // m_LobField is null when loading was skipped or when createLob stored the value inline.
        if ( m_LobField != null ) {
            // The buffer range holds a LOB field; return the length of the
            // LOB it describes.
            return m_LobField.getLength();
        }
        else {
            // The buffer range points directly to the data, so use the
            // buffer range's length.
            return m_LobFieldBufferRange.getLength();
        }
    }

    public lobAccess( )
    {
    }

    /**
     * With askipLoad true, only the range is kept. getInputStream and deleteLob then have no field
     * to work from.
     */
    public lobAccess( bufferRange aexisting_lob_field, boolean askipLoad ) throws dbexcpException {
        m_LobFieldBufferRange = aexisting_lob_field;
        if ( !askipLoad ) {
            m_LobField = new lobField( m_LobFieldBufferRange );
            // unpack the stored field values
            m_LobField.synchronizeDataBlock(0);
        }
    }

    public bufferRange getBufferRange(){
        return m_LobFieldBufferRange;
    }

    public void createLob( refTable aref_table, dtInterface atarget_column, dtInterface ansource_column )
        throws dbexcpException {

        lobIndex lob_index;
        int r_total_bytes_read = 0;

        InputStream inputStream = null;

        // If the source precision fits in one field of this table's page size, the value is stored
        // inline and no LOB pages or index are created.
        boolean fitsInField = tableStatic.findFieldSizeToFitPage( aref_table.getTableDef().getTablePageSizeInK() ) >= ansource_column.getPrecision() ;
        atarget_column.setDataFitInPage( fitsInField );

        if( fitsInField ) {
            readLob( atarget_column, ansource_column );
            return;
        }

        int firstPageId = 0;
        int lastPageId = 0;
        int indexPageId = 0;

        inputStream = ansource_column.getInputStream();

        lob_index = new lobIndex();

        lobPage lob_page;
        // The first data page is allocated before the index is created, so firstPageId is set even
        // if index creation fails.
        lob_page = aref_table.getTableAccess().allocateLobPage();

        firstPageId = lob_page.getPageId();
        try {
            // Tables whose name starts with "ARAPG" get index creation mode 1
            if ( aref_table.getTableName().getStringValue().startsWith("ARAPG")) {
                lob_index.create( 1 );
            }
            else{
                lob_index.create( 0 );
            }
            indexPageId = lob_index.getIndexPageId();

            while( true ) {

                lob_page.prepareForModify();
                bufferRange lobFieldData = lob_page.getLobArea();

                int r_bytes_read = 0;
                int i_total_bytes_read = 0;

                // Fill the LOB area of the current page from the stream
                while( i_total_bytes_read < lobFieldData.getLength() ) {

                    r_bytes_read = inputStream.read(   lobFieldData.getDataBlock(),
                                 lobFieldData.getOffset() + i_total_bytes_read,
                                 lobFieldData.getLength() - i_total_bytes_read );

                    if( r_bytes_read == -1 ){
                        inputStream.close();
                        break;
                    }
                    else{
                        i_total_bytes_read = i_total_bytes_read + r_bytes_read;
                    }
                }

                r_total_bytes_read = r_total_bytes_read + i_total_bytes_read;

                // A page that received no bytes, because the stream ended on a page boundary, gets
                // no index entry but still becomes the last page.
                if ( i_total_bytes_read > 0 ) {
                    // index the page by the LOB offset of its last byte
                    lobIndexEntry lobIndexEntry = new lobIndexEntry((r_total_bytes_read - 1 - i_total_bytes_read + lobFieldData.getLength()), lob_page.getPageId());
                    lob_index.addEntry(lobIndexEntry);
                }

                // Fail if the LOB exceeds the target column's precision.
                if(r_total_bytes_read > atarget_column.getPrecision()){
                    throw new dbexcpException(dbexcpException.dbexcpDEStringRightTruncation, " > " + atarget_column.getPrecision());
                }


                if (r_bytes_read == -1)
                {
                    lastPageId = lob_page.getPageId();
                    break;
                }

                // The next page is obtained from the current one before the current page is
                // released.
                lobPage new_lob_page = (lobPage) lob_page.allocatePage();
                lob_page.releasePage();
                lob_page = new_lob_page;
            }
        }
        catch( IOException e ) {
            throw new dbexcpException( dbexcpException.dbexcpLobReadFailure, e.toString() );
        }
        finally {
            // Runs on success and on failure, releasing whichever page is current.
            lob_page.releasePage();
            lob_index.releaseResources();
        }

        initLobField( firstPageId,
                      lastPageId,
                      r_total_bytes_read,
                      indexPageId );
    }

    public void setNullBufferRange(){
        m_LobFieldBufferRange = bufferRange.getNullBufferRange();
    }

    private void initLobField( int firstPageId,
                               int lastPageId,
                               int total_bytes_read,
                               int indexPageId ) throws dbexcpException {

        // Builds a new indirect 16-byte field rather than writing into any existing range.
        m_LobFieldBufferRange = new bufferRange( new byte[lobField.sizeOf()] );
        m_LobFieldBufferRange.setIndirect(true);
        m_LobField = new lobField( m_LobFieldBufferRange );

        // reset the field values
        m_LobField.synchronizeDataBlock(2);

        m_LobField.putFirstPageId( firstPageId );
        m_LobField.putLastPageId( lastPageId );
        m_LobField.putLength( total_bytes_read );

        m_LobField.putIndexPageId( indexPageId );

        // pack the field values into the buffer
        m_LobField.synchronizeDataBlock(1);
    }


    private void readLob( dtInterface atarget_column,
                          dtInterface ansource_column )
        throws dbexcpException
        {
            try {
                byte     data[] = null;
                InputStream in = null;
                int total_read = 0;
                int max_length = 0;

                if( ansource_column.getBaseType() == dtConstants.DT_BASE_LOB ) {
                    // The limit is the smaller of the target's and the source's precision, so the
                    // buffer stays within the source's page-sized bound. For SQL type 40, the byte
                    // limit is four times that; otherwise it equals it.
                    if( atarget_column.getSQLType() == sqlDataTypeConstants.SQLClob ) {
                        max_length = Math.min(atarget_column.getPrecision(), ansource_column.getPrecision()) * 4;
                    } else {
                        max_length = Math.min(atarget_column.getPrecision(), ansource_column.getPrecision());
                    }

                    // One extra byte lets a value longer than max_length be detected by total_read
                    // below.
                    data = new byte[max_length + 1];

                    in = ansource_column.getInputStream();
                    // A single read call; a stream that delivers data in pieces is cut short here.
                    // An empty stream reads -1, which is 0 bytes.
                    total_read = Math.max( in.read( data ), 0 );

                    // if atarget_column type is a string type, turn the data into a string and
                    // store its UTF8 encoded bytes.
                    if(atarget_column.getSQLType() == sqlDataTypeConstants.SQLClob) {
                        String source_string = new String(data, 0, total_read);
                        // The stored length is the UTF8 byte count, which may differ from
                        // total_read.
                        m_LobFieldBufferRange = new bufferRange(source_string.getBytes("UTF8"));
                    }
                    else {
                        m_LobFieldBufferRange = new bufferRange(data);
                        m_LobFieldBufferRange.setLength( total_read );
                    }

                } else {
                    // Shares the source column's range instead of copying it.
                    m_LobFieldBufferRange = ansource_column.getBufferRange();
                    total_read = m_LobFieldBufferRange.getLength();
                    data = m_LobFieldBufferRange.getDataBlock();
                    max_length  = atarget_column.getPrecision();
                }

                if( total_read > max_length) {
                    throw new dbexcpException( dbexcpException.dbexcpDEStringRightTruncation, data.toString() );
                }
            }  catch( IOException e ) {
                e.printStackTrace();
                throw new dbexcpException( dbexcpException.dbexcpLobReadFailure, e.toString() );
            }
        }


    /**
     * Just returns component object.
     */
    public lobField getLobField(){
        return m_LobField;
    }
}
