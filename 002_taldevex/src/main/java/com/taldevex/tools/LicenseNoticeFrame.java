/*
 * Builds a message from the licensed database size and a link chosen by licensee, shows it in a
 * modal error dialog, and lets another caller dispose the frame after a 20-second deadline,
 * coordinating through lock and the dismissed flag.
 */
package com.taldevex.tools;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class LicenseNoticeFrame extends JFrame
{
	private boolean dismissed = false;
	private long deadline;
	private Object lock = new Object();
	
	public void showNotice()
	{

		ImageIcon icon = new ImageIcon(getClass().getResource
					  ("/com/taldevex/tools/resource/wizard/PointBase.gif"));

		String size = Integer.toString(dbgaMain.getLicDatabaseSize());
		String url = "http://www.acme.example";
		String toTest = dbgaMain.getLicensee();
		// The match ignores case and may occur anywhere in the licensee name; a null licensee
		// keeps the default link.
		if (toTest != null && toTest.toLowerCase().indexOf("bea evaluation") != -1)
		{
			url = new String("http://www.acme.example/partner");
		}
				
	    String msg =(new dbexcpException(1028, new Object[] {size, url})).getSQLMessage();

		JTextArea jtxt = new JTextArea(msg);

		jtxt.setEditable(false);
		jtxt.setBackground(this.getBackground());

		deadline = System.currentTimeMillis() + 20000;

		JOptionPane.showMessageDialog(this,
								      jtxt,
			  "Acme Embedded Database",
			  JOptionPane.ERROR_MESSAGE,
			  icon);

		// Runs only after the user closes the dialog; notifyAll wakes a closeAfterDeadline caller
		// still waiting, so it sees dismissed set and skips a second dispose.
		synchronized (lock)
		{
			dismissed = true;
			this.dispose();
			lock.notifyAll();
		}
		
	}

	public void closeAfterDeadline()
	{
		synchronized (lock)
		{
			if (dismissed)
			{
				return;
			}

			long timeLeft = System.currentTimeMillis() - deadline;

			if (timeLeft >= 0)
			{
				dispose();
			}
			else
			{
				try
				{
					lock.wait(timeLeft * -1);
				}
				catch (InterruptedException ie)
				{}

				if (!dismissed)
				{
					dismissed = true;
					dispose();
				}
			}
		}
	}

	public static void main(String[] args)
	{
		LicenseNoticeFrame bef = new LicenseNoticeFrame();
		bef.showNotice();
	}
}
