package com.taldevex.tools;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.jdbc.jdbcConstants;
import org.junit.Test;

/**
 * What LicenseNoticeFrame and BeaEvalNoticeFrame show, read without a display: their icon from the
 * built classes and their message texts from the built SQLMessagesResource.
 */
public class NoticeFramesTest {

    @Test(timeout = 10000)
    public void noticeIconAndTextsResolve() {
        assertNotNull(LicenseNoticeFrame.class.getResource(
            "/com/taldevex/tools/resource/wizard/" + jdbcConstants.DATABASE_PRODUCT_NAME + ".gif"));
        String restricted = new dbexcpException(1028, new Object[] {"5", "http://localhost/a"}).getSQLMessage();
        assertTrue(restricted, restricted.contains("licensed size limit of 5MB")
            && restricted.contains("http://localhost/a"));
        String eval = new dbexcpException(1027, "http://localhost/b").getSQLMessage();
        assertTrue(eval, eval.contains("Sample App Server") && eval.contains("http://localhost/b"));
    }
}
