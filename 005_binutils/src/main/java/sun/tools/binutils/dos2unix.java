package sun.tools.binutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A class which converts dos style text files to unix style 
 * text files.
 */
public final class dos2unix {

    private static char LFChar = '\n';
    private static char CRChar = '\r';
    private static char[] dosEOL = new char[] {CRChar, LFChar};
        
    private Vector fileLines;
    private String filename;
    private long fileLen;

    /**
     * Converts the named file in place. Problems with the file are
     * reported on standard error and leave the file untouched.
     */ 
    public final void convert(String filename) throws IOException {
        this.filename = filename;

        File file = new File(filename);

        if (!file.exists()) {
            System.err.println(this.filename + 
			       ": file does not exists.");
            return;
        }

        if (!file.isFile()) {
            System.err.println(this.filename +
			       ": is not a file.");
            return;
        }

        if (!file.canRead()) {
            System.err.println(this.filename + 
			       ": cannot read file.");
            return;
        }

        if (!file.canWrite()) {
            System.err.println(this.filename + 
			       ": cannot write to file.");
            return;
        }

        fileLen = file.length();

        if (fileLen == 0L) {
            System.err.println(this.filename + 
			       ": empty file.");
            return;
        }

        if (fileLen > Integer.MAX_VALUE) {
            System.err.println(this.filename +  
			       ": file too big.");
            return;
        }

        readFile();

        writeFile();
    }

    private void readFile() throws IOException {

        // The whole file is read and closed before writeFile reopens it, because its
        // FileOutputStream truncates the file on opening.
        RandomAccessFile file = 
	    new RandomAccessFile(filename, "r");
        // The cast cannot overflow, since convert rejects lengths above Integer.MAX_VALUE.
        byte[] bytes = new byte[(int) fileLen];
	    
        file.read(bytes);

        file.close();

        fileLines = new Vector();
            
        int i = 0;
        int start = 0;
        int bytesLen = bytes.length;

        // Split the content into lines at each CR LF pair
        for (i = 1; i < bytes.length; i++) {
	    // Each step looks at the pair ending at i, so the loop starts at 1 and a one-byte file
	    // goes straight to the tail check below.
	    char CR = (char) bytes[i-1];
	    char LF = (char) bytes[i];
            if (CR == CRChar && LF == LFChar) {
		// The line stops before the CR, so neither CR nor LF is kept. For "a\r\nb", the pair at
		// i=2 gives "a" (start 0, length 2-0-1) and moves start to 3. A CR or LF not in such a
		// pair stays in the line. ISO-8859-1 maps each byte to one char and back, so every other
		// byte is written back as it was.
		String line = new String(bytes, start, i-start-1, "ISO-8859-1");
		fileLines.addElement(line);
                start = i+1;
	    }
	}

        // Text after the last CR LF pair, such as "b" above, becomes the final line, less the LF
        // that may end it, as writeFile adds one; if the file ends with a pair, nothing is added.
        if (start < bytesLen) {
	    String line = new String(bytes, start, bytesLen-start-(bytes[bytesLen-1] == LFChar ? 1 : 0), "ISO-8859-1");
            fileLines.addElement(line);
        }
    }

    private void writeFile() throws IOException {

        String line;

        // Opening the file empties it, so the content is built first, in a buffer sized to the
        // original length, which convert has already limited to the int range.
        ByteArrayOutputStream text = new ByteArrayOutputStream((int)fileLen);

        Enumeration e = fileLines.elements();

        while (e.hasMoreElements()) {
            line = (String) e.nextElement();
            text.write(line.getBytes("ISO-8859-1"));
            // Every line gets an LF, including a final line that had no terminator, so the output
            // always ends with LF.
            text.write(LFChar);
        }

        FileOutputStream file = new FileOutputStream(filename);
        text.writeTo(file);
        file.close();
    }

    /**
     * Displays usage information about the executing program.
     */
    public final static void showUsage() {
	System.err.println("Usage: dos2unix <filename(s)>");
    }

    /**
     * Converts each file named on the command line. A failure with
     * one file is reported and the remaining files are still processed.
     */  
    public static void main(String args[]) throws IOException {
	// With no arguments the loop below does nothing, so only the usage text is shown.
	if (args.length == 0) {
	    showUsage();
	}
        // One converter is reused; convert overwrites its fields for each file.
        dos2unix converter = new dos2unix();
        for (int i = 0; i < args.length; i++) {
            try {
                converter.convert(args[i]);
            } catch(IOException e) {
                System.err.println(args[i] + 
				   ": " + e.toString());
            }
        }
    }
}
