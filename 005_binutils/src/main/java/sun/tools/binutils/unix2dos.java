package sun.tools.binutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A class which converts unix style text files to dos style 
 * text files.
 */
public final class unix2dos {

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

	System.out.println(file);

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

        RandomAccessFile file = 
	    new RandomAccessFile(filename, "r");
        // The cast cannot overflow, because lengths above Integer.MAX_VALUE are rejected in
        // convert.
        byte[] bytes = new byte[(int) fileLen];
	    
        file.read(bytes);

        // Reading completes before writeFile opens a FileOutputStream, which truncates the file.
        file.close();

        fileLines = new Vector();
            
        int i = 0;
        int start = 0;
        int bytesLen = bytes.length;

        // Split the content into lines at each LF
        for (i = 0; i < bytes.length; i++) {
	    char LF = (char) bytes[i];
            if (LF == LFChar) {
		// The LF is left out of the line, but any CR in front of it stays. A line that already
		// ends in CR LF therefore keeps its CR, and writeFile adds another CR LF. ISO-8859-1 maps
		// each byte to one char and back, so every other byte is written back as it was.
		String line = new String(bytes, start, i-start, "ISO-8859-1");
		fileLines.addElement(line);
                start = i+1;
	    }
	}

        // A final line without an LF is still kept. For "a\nb" the lines are "a" and "b", written
        // back as "a\r\nb\r\n".
        if (start < bytesLen) {
	    String line = new String(bytes, start, bytesLen-start, "ISO-8859-1");
            fileLines.addElement(line);
        }
    }

    private void writeFile() throws IOException {

        String line;

        // The file is emptied when it is opened, so the content is built first. The buffer size
        // comes from the original length, which convert keeps within int range.
        ByteArrayOutputStream text = new ByteArrayOutputStream((int)fileLen);

        byte[] eol = new String(dosEOL).getBytes("ISO-8859-1");
        Enumeration e = fileLines.elements();

        while (e.hasMoreElements()) {
            line = (String) e.nextElement();
            text.write(line.getBytes("ISO-8859-1"));
            // CR LF follows every line, including a last line that had no terminator.
            text.write(eol);
        }

        FileOutputStream file = new FileOutputStream(filename);
        text.writeTo(file);
        file.close();
    }

    /**
     * Displays usage information about the executing program.
     */
    public final static void showUsage() {
	System.err.println("Usage: unix2dos <filename(s)>");
    }

    /**
     * Converts each file named on the command line. A failure with
     * one file is reported and the remaining files are still processed.
     */  
    public static void main(String args[]) throws IOException {
	// With no file names the loop does nothing, so only the usage text appears.
	if (args.length == 0) {
	    showUsage();
	}
        // A single converter is reused, with its fields reset by each convert call.
        unix2dos converter = new unix2dos();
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
