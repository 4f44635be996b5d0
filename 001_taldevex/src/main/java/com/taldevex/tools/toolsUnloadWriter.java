/*
 * Writes unloaded text lines either through the normal PrintWriter path or, in stream mode,
 * straight to the wrapped OutputStreamWriter; only the two println forms and close are redirected,
 * so other print calls still go through PrintWriter.
 */
package com.taldevex.tools;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

public class toolsUnloadWriter extends PrintWriter {

	private static final int MODE_PRINT_WRITER = 1;
	private static final int MODE_STREAM = 2;

	private static String lineSeparator;

	private int mode;

	private OutputStreamWriter outputStreamWriter;

	/**
	 * Mode 1 keeps PrintWriter behaviour and mode 2 writes directly; the stream is captured only
	 * when out is an OutputStreamWriter.
	 */
	public toolsUnloadWriter(int mode, Writer out){
		super(out);
		lineSeparator = System.getProperty("line.separator");
		this.mode = mode;
		if ((this.mode == MODE_STREAM) && (out instanceof OutputStreamWriter)) {
			this.outputStreamWriter = (OutputStreamWriter)out;
		}
	}

	@Override
	public void println(String x){
		if (mode == MODE_PRINT_WRITER) {
			super.println(x);
		}else if (mode == MODE_STREAM) {
			try {
				// Write failures are printed as stack traces rather than setting PrintWriter's
				// error flag, so checkError does not report them.
				outputStreamWriter.write(new StringBuffer().append(x).append(lineSeparator).toString());
			}catch (IOException iox) {
				iox.getMessage();
				iox.printStackTrace();
			}
		}
	}

	@Override
	public void println(){
		if (mode == MODE_PRINT_WRITER) {
			super.println();
		}else if (mode == MODE_STREAM) {
			try {
				outputStreamWriter.write(lineSeparator);
			}catch (IOException iox) {
				iox.printStackTrace();
			}
		}
	}

	@Override
    public void close(){
		if (mode == MODE_PRINT_WRITER) {
			super.flush();
			super.close();
		}else if (mode == MODE_STREAM) {
			try {
				outputStreamWriter.flush();
				outputStreamWriter.close();
			}catch (IOException iox) {
				iox.printStackTrace();
			}
		}
	}
}
