package com.taldevex.util;

import com.taldevex.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This class is used to verify the integrity of the PointBase<br>
 * license file. 
 *
 */

public final class LicenseChecker
{
    /**
     * The single instance;
     */
    private static LicenseChecker instance = null;

    /**
     * The license filename.
     *
     */
    String licenseFileName = null;

    /**
     * Gets the singleton instance of the LicenseChecker
     * @return the single instance.
     */
    public static synchronized LicenseChecker getInstance()
    {
        // Lazy creation is guarded by the method lock, so concurrent callers all get the same
        // instance.
        if (instance == null) {
            instance = new LicenseChecker();
        }
        return instance;
    } // getInstance()

    /**
     * Verifies the integrity of the license file and validates. 
     * If successful, properties will be returned through pp argument.
     *
     * @param prop String, the license file path; null or "null" to search for it.
     * @param productName String, the product the license must be for.
     * @param pp   Properties, returned properties.
     *
     * @return an integer error value, 0 means OK, 1 the license could not
     * be loaded, 2 the license is corrupted, 3 the product does not match. 
     */
    public synchronized int verify(String prop, String productName, Properties pp)
    {
        // Only 0, 1, 2 and 3 are returned; pp may already hold some properties when an error code
        // comes back.
        int errCode = 0;

        // The path is kept on the instance because saveLicense writes back to it later in this
        // call; verify is synchronized so calls cannot overwrite each other's path.
        licenseFileName = prop;

        // first load properties from license file
        errCode = loadProperties(prop, productName, pp);
        if (errCode == 1) {
            return errCode;
        }

        // check the product to match, return error if not valid
        errCode = checkProduct(productName, pp);
        // checkProduct only yields 0 or 3, so errCode is 0 from here on.
        if (errCode == 3) {
            return errCode;
        }

        // compute two-step MD5
        StringBuffer sign = new StringBuffer();
        // The signature has two parts. The first is the uppercase hex MD5 of the sorted name/value
        // string. The second is the MD5 of that hex text. The two are joined into one string.
        String propsAll = buildSignatureInput(pp);

        Md5Digest md5 = new Md5Digest();
        try {
            byte[] inputBuf = propsAll.getBytes("UTF8");
            md5.update(inputBuf, 0, inputBuf.length);
            String md5_1 = md5.digestHex();
            sign.append(md5_1);
            inputBuf = md5_1.getBytes("UTF8");
            // Reusing md5 works because digestHex resets it; otherwise the second digest would
            // continue the first input.
            md5.update(inputBuf, 0, inputBuf.length);
            sign.append(md5.digestHex());
        } catch (UnsupportedEncodingException ue) {
            return 2;
        }

        // get signature from license file and compare with computed signature
        String signature = (String)pp.getProperty("signature");
        // The signature check must come before applyExpiration, which rewrites and re-signs the
        // file. A signature is null if missing, and then never matches.
        if (!sign.toString().equals(signature)) {
            return 2;
        }

        // apply the auto-expiration, if any
        try {
            // A NumberFormatException from a non-numeric autoexpire is not caught here and reaches
            // the caller.
            applyExpiration(pp);
        } catch (IOException ioe) {
            return 1;
        }

        return errCode;

    } // verify()

    /**
     * Print the products properties contained in Properties object pp.
     *
     * @param args String[], the arguments with first argument
     * being the license path and filename (if provided) and second
     * argument being the product to verify (embedded, micro)
     */
    public static void printLicenseInfo(String args[])
    {
        Properties pp = new Properties();
        LicenseChecker lc = getInstance();

        // args must have at least two elements. Error code 3 prints nothing.
        int err = lc.verify(args[0], args[1], pp);
        if (err == 0) {
            System.out.println("The product Name is: " + (String)pp.getProperty("product"));
            System.out.println("The auto expire is: " + (String)pp.getProperty("autoexpire"));
            System.out.println("The expiration  is: " + (String)pp.getProperty("expiration"));
            System.out.println("The database size is: " + (String)pp.getProperty("database_size"));
            System.out.println("The licensee is: " + (String)pp.getProperty("licensee"));
            System.out.println("The version is: " + (String)pp.getProperty("version"));
            System.out.println("The connections is: " + (String)pp.getProperty("connections"));
            System.out.println("The spokes is: " + (String)pp.getProperty("spokes"));
            System.out.println("The encryption is: " + (String)pp.getProperty("encryption"));
        } else if (err == 1) {
            System.out.println("License file could not be located");
        } else if (err == 2) {
            System.out.println("License file is corrupted");
        }
    } // printLicenseInfo()

    /**
     * Check to make sure that the product specified was licensed.
     * If not then the product property will not match
     * the productName, return error.
     *
     * @param productName String, the product name to validate.
     * @param pp Properties, the license properties.
     * @return error code
     */
    private int checkProduct(String productName, Properties pp)
    {
        int errCode = 0;
        String license = pp.getProperty("product");

        // The match ignores case. A license without a product property never matches. A null
        // productName throws.
        if (!productName.equalsIgnoreCase(license)) {
            errCode = 3;
        }

        return errCode;
    } // checkProduct()

    /**
     * Check to see if the application or demo will never expire.
     *
     * @param pp Properties, the license properties.
     * @return true if never expiring, false otherwise.
     */
    private boolean isNeverExpiring(Properties pp)
    {
        boolean neverExpiring = false;
        String apply = pp.getProperty("autoexpire");
        // Only the exact text "-1" counts; any other value, including " -1", is treated as a day
        // count.
        if ((apply != null) && (apply.equals("-1"))) {
            neverExpiring = true;
        }
        return neverExpiring;
    } // isNeverExpiring()

    /**
     * Apply expiration date from number of days on Micro,
     * Embedded or Unisync.
     *
     * @param pp Properties, the license properties.
     */
    private void applyExpiration(Properties pp) throws IOException
    {
        // On the first successful check, a relative day count becomes a fixed date and autoexpire
        // becomes -1. Later runs then keep that date instead of moving it forward.
        if (!isNeverExpiring(pp)) {
            String expValue = computeExpirationDate(pp);
            if (expValue != null) {
                // apply expiration property
                setExpiration(expValue, pp);
                // The file is re-signed because the two changed properties are part of the
                // signature input; without it the next verify would return 2.
                signProperties(pp);
            }
        }
    } // applyExpiration()

    /**
     * Save the license properties to the license file
     * preserving the properties order.
     *
     * @param pp Properties, the license properties.
     */
    private void saveLicense(Properties pp) throws IOException
    {
        // The file goes to licenseFileName. For a class path resource this is only the bare
        // resource name, so a new file is written relative to the working directory.
        FileOutputStream fos = FileUtils.openOutputStream(new File(licenseFileName));
        writeProperties(fos, pp);
    }

    /**
     * Write the license properties using the specified
     * output stream preserving the properties order.
     *
     * @param fos FileOutputStream, the output stream to write to.
     * @param pp Properties, the license properties.
     */
    private void writeProperties(FileOutputStream fos, Properties pp) throws IOException
    {
        PrintWriter pw = new PrintWriter(fos);
        // Keys are written in the same sorted order used for the signature input, one "name=value"
        // line each.
        Object[] names = sortedKeys(pp);
        for (int i = 0; i < names.length; i++) {
            StringBuffer line = new StringBuffer();
            String nameStr = (String)names[i];
            String valueStr = pp.getProperty(nameStr);
            line.append(nameStr);
            line.append("=");
            line.append(valueStr);
            pw.println(line.toString());
            pw.flush();
        }
        pw.close();
    }

    /**
     * Sign the license file properties preserving the file format.
     *
     * @param pp Properties, the license properties.
     */
    private void signProperties(Properties pp) throws IOException
    {
        String propsAll = buildSignatureInput(pp);
        StringBuffer sign = new StringBuffer();

        // compute two-step MD5
        Md5Digest md5 = new Md5Digest();
        try {
            byte[] inputBuf = propsAll.getBytes("UTF8");
            md5.update(inputBuf, 0, inputBuf.length);
            String md5_1 = md5.digestHex();
            sign.append(md5_1);
            inputBuf = md5_1.getBytes("UTF8");
            md5.update(inputBuf, 0, inputBuf.length);
            sign.append(md5.digestHex());
        } catch (UnsupportedEncodingException ue) {
            throw new IOException(ue.getMessage());
        }

        // store the new signature and save the license file
        pp.put("signature", sign.toString());
        saveLicense(pp);
    }

    /**
     * Set the expiration property, set autoexpire to -1
     * and expiration to yyyy-mm-dd format.
     *
     * @param valueStr String, expiration date
     * @param pp Properties, the license properties.
     */
    private void setExpiration(String valueStr, Properties pp)
    {
        // set properties
        pp.put("autoexpire", "-1");
        // The date has the form yyyy-mm-dd as built by computeExpirationDate.
        pp.put("expiration", valueStr);
    }

    /**
     * Gets the current calendar.
     *
     * @return the current calendar in the default time zone.
     */
    private Calendar getCurrentCalendar()
    {
        TimeZone tz = TimeZone.getDefault();
        Calendar calendar = new GregorianCalendar(tz);

        // Force the timestamp to be set.
        calendar.setTime(new Date());

        return calendar;
    }

    /**
     * Computes the expiration date relative from the number of
     * days ("autoexpire") specified in the license file.
     *
     * @param pp Properties, the license properties.
     * @return the expiration date in string format.
     *
     */
    private String computeExpirationDate(Properties pp)
    {
        String valueStr = null;
        String apply = pp.getProperty("autoexpire");
        if (apply != null) {
            Calendar c = getCurrentCalendar();
            // The count may be zero or negative, giving today or a past date. Non-numeric text
            // throws NumberFormatException.
            c.add(Calendar.DATE, Integer.parseInt(apply));
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so January comes back as 0.
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DATE);
            String yearStr = Integer.toString(year);
            String monthStr = Integer.toString(month);
            String dayStr = Integer.toString(day);
            // Month 3 and day 7 become "03" and "07", so every date string has the same fixed
            // width.
            if (monthStr.length() == 1) {
                monthStr = "0" + monthStr;
            }
            if (dayStr.length() == 1) {
                dayStr = "0" + dayStr;
            }
            valueStr = yearStr + "-" + monthStr + "-" + dayStr;
        }
        return valueStr;
    } // computeExpirationDate()

    /**
     * Loads properties from the licensee file.
     *
     * @param prop String, the license file path; null or "null" to search for it.
     * @param product String, the product whose license file is searched for.
     * @param pp Properties, receives the license properties.
     * @return 0 if loaded, 1 otherwise.
     *
     */
    private int loadProperties(String prop, String product, Properties pp)
    {
        int errCode = 0;

        // The text "null" in any case is treated like a missing path and starts the search.
        if (prop == null || prop.equalsIgnoreCase("null")) {
            URL url = null;

            try {
                url = findLicenseUrl(product);

                // check if file exists
                if (url == null) {
                    // A null URL means no file or resource was found for this product, or the
                    // product name matched no branch.
                    return 1;
                } else {
                    try {
                        pp.load(url.openStream());
                    } catch (IOException ioe) {
                        errCode = 1;
                        return errCode;
                    }
                }
            } catch (IOException ioe) {
                errCode = 1;
                return errCode;
            }
        } else {
            File licFile = new File(prop);

            // check if file exists
            try {
                // An explicit path is read directly; a missing file shows up as an IOException and
                // becomes error 1.
                pp.load(FileUtils.openInputStream(new File(prop)));
            } catch (IOException io) {
                errCode = 1;
                return errCode;
            }
        }

        return errCode;
    } // loadProperties()

    /**
     * Find the license file to be used.
     * This method will search for license files with the
     * following name and preference, first in the current
     * directory, then in the pointbase directory and
     * finally as a class path resource:
     *
     * Embedded: pbembedded.lic, pbembedded_OEM.lic
     * Micro: pbmic.lic, pbmic_OEM.lic
     * Unisync: pbunisync.lic, pbunisync_OEM.lic
     *
     * @param product, the product name to match.
     * @return valid url if found, null otherwise
     *
     */
    private URL findLicenseUrl(String product) throws IOException
    {
        URL url = null;
        File licFile = null;

        // This is a directory directly under the file-system root, not under the working
        // directory.
        String uDirName = File.separator +
                          "PointBase".toLowerCase();

        // The search order for each product is: plain name, then the _OEM name in the working
        // directory; the same two in the root directory; and finally the two names as class path
        // resources. The first match wins. A null product throws here.
        if (product.equalsIgnoreCase("Pointbase_Embedded")) {
            // Embedded: pbembedded.lic, pbembedded_OEM.lic
           licFile = new File("pbembedded.lic");
           if (FileUtils.exists(licFile)) {
               url = null;
           } else {
               licFile = new File("pbembedded_OEM.lic");
               if (FileUtils.exists(licFile)) {
                   url = null;
               } else {
                   licFile = new File(uDirName, "pbembedded.lic");
                   if (FileUtils.exists(licFile)) {
                       url = null;
                   } else {
                       licFile = new File(uDirName, "pbembedded_OEM.lic");
                       if (FileUtils.exists(licFile)) {
                           url = null;
                       } else {
                           // no license file found, look for a resource
                           licFile = null;
                           // licenseFileName is set before each lookup so it names whichever
                           // resource was found.
                           licenseFileName = "pbembedded.lic";
                           url = this.getClass().getResource("/pbembedded.lic");
                           if (url == null) {
                               licenseFileName = "pbembedded_OEM.lic";
                               url = this.getClass().getResource("/pbembedded_OEM.lic");
                           }
                       }
                   }
               }
           }
        } else if (product.equalsIgnoreCase("Pointbase_Micro")) {
            // Micro: pbmic.lic, pbmic_OEM.lic
           licFile = new File("pbmic.lic");
           if (FileUtils.exists(licFile)) {
               url = null;
           } else {
               licFile = new File("pbmic_OEM.lic");
               if (FileUtils.exists(licFile)) {
                   url = null;
               } else {
                   licFile = new File(uDirName, "pbmic.lic");
                   if (FileUtils.exists(licFile)) {
                       url = null;
                   } else {
                       licFile = new File(uDirName, "pbmic_OEM.lic");
                       if (FileUtils.exists(licFile)) {
                           url = null;
                       } else {
                           // no license file found, look for a resource
                           licFile = null;
                           licenseFileName = "pbmic.lic";
                           url = this.getClass().getResource("/pbmic.lic");
                           if (url == null) {
                               licenseFileName = "pbmic_OEM.lic";
                               url = this.getClass().getResource("/pbmic_OEM.lic");
                           }
                       }
                   }
               }
           }

        } else if (product.equalsIgnoreCase("Pointbase_Unisync")) {
            // Unisync: pbunisync.lic, pbunisync_OEM.lic
           licFile = new File("pbunisync.lic");
           if (FileUtils.exists(licFile)) {
               url = null;
           } else {
               licFile = new File("pbunisync_OEM.lic");
               if (FileUtils.exists(licFile)) {
                   url = null;
               } else {
                   licFile = new File(uDirName, "pbunisync.lic");
                   if (FileUtils.exists(licFile)) {
                       url = null;
                   } else {
                       licFile = new File(uDirName, "pbunisync_OEM.lic");
                       if (FileUtils.exists(licFile)) {
                           url = null;
                       } else {
                           // no license file found, look for a resource
                           licFile = null;
                           licenseFileName = "pbunisync.lic";
                           url = this.getClass().getResource("/pbunisync.lic");
                           if (url == null) {
                               licenseFileName = "pbunisync_OEM.lic";
                               url = this.getClass().getResource("/pbunisync_OEM.lic");
                           }
                       }
                   }
               }
           }
        }

        // A file found on disk is turned into a URL here. licFile stays null when the resource
        // branch ran or no product matched.
        if (licFile != null) {
            licenseFileName = licFile.toString();
            url = licFile.toURL();
        }    

        return url;
    }


    /**
     * Build the input required for MD5 digest build using all
     * properties except signature, in alphabetic order.
     *
     * @param pp Properties, the license properties.
     * @return the digest input.
     */
    private String buildSignatureInput(Properties pp)
    {
        // Names and values are joined with no separator in key order. For example {b=2, a=1} gives
        // "a1b2".
        StringBuffer inputBuffer = new StringBuffer();

        Object[] names = sortedKeys(pp);
        for (int i = 0; i < names.length; i++) {
            String nameStr = (String)names[i];
            // the signature itself is not part of the input
            if (nameStr.equalsIgnoreCase("signature")) {
                continue;
            }
            String valueStr = pp.getProperty(nameStr);
            inputBuffer.append(nameStr);
            inputBuffer.append(valueStr);
        }
        return inputBuffer.toString();
    }

    /**
     * Collects the sorted keys from a properties object.
     *
     * @param Properties pp The properties to sort
     * @return Object[] The sorted key array.
     */
    public static Object[] sortedKeys(Properties pp)
    {
        // Each key is inserted at its sorted place. This is an insertion sort with binary search,
        // in natural String order (case-sensitive).
        Vector keys = new Vector();
        Enumeration keyEnum = pp.keys();

        while (keyEnum.hasMoreElements()) {
            String item = (String)keyEnum.nextElement();
            keys.insertElementAt(item, findInsertIndex(item, keys));
        }
        return keys.toArray();
    }

    /**
     * Finds the index for the section to insert between.
     *
     * @param String key to insert into the vector
     * @param Vector the vector of keys.
     * @return int the insert index
     */
    private static int findInsertIndex(String item, Vector keys)
    {
        int low = 0;
        int high = keys.size() - 1;
        int mid = 0;

        // The vector is empty, short circuit.
        if (high == -1) {
            return 0;
        }

        int result = 0;

        // First check if it is at the end?
        result = ((Comparable)item).compareTo( keys.elementAt(high) );
        if (result > 0) {
            return (high + 1);
        }

        while (low <= high) {
            mid = (low + ((high - low)/2));
            result = ((Comparable)item).compareTo(keys.elementAt(mid));

            // Found it, return the index.
            if (result == 0) {
                // An equal key returns its own index, so the new key goes in front of it.
                return mid;
            }

            // Middle less?
            if (result < 0) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        // Example: keys [a, c, e] and item "d". Mid c is smaller, so low=2. Mid e is larger, so
        // high=1 and the loop ends with mid=2 and result<0. The result is 2, giving [a, c, d, e].
        return (result < 0) ? mid : mid + 1;
    } // findInsertIndex()


} // class LicenseChecker

// end of file LicenseChecker.java
