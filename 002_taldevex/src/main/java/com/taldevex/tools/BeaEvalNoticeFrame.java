/*
 * Shows a modal message dialog and lets another caller dispose the frame after a 20-second
 * deadline; both methods coordinate through lock and the dismissed flag.
 */
package com.taldevex.tools;

import com.taldevex.dbexcp.dbexcpException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class BeaEvalNoticeFrame extends JFrame
{
	private boolean dismissed = false;
	private long deadline;
	private Object lock = new Object();
	
	public void showBeaNotice()
	{

		ImageIcon icon = new ImageIcon(getClass().getResource
					  ("/com/taldevex/tools/resource/wizard/PointBase.gif"));
		
	    String url = new String("http://www.acme.example/partner");
		String msg =(new dbexcpException(1027,url)).getSQLMessage();

		JTextArea jtxt = new JTextArea(msg);

		jtxt.setEditable(false);
		jtxt.setBackground(this.getBackground());

		// Set before the blocking dialog call so closeAfterDeadline can measure against it; until
		// then it is 0, and that method disposes at once.
		deadline = System.currentTimeMillis() + 20000;

		JOptionPane.showMessageDialog(this,
								      jtxt,
			  "Acme Embedded Database",
			  JOptionPane.INFORMATION_MESSAGE,
			  icon);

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

			// Negative while the deadline is ahead: called 5000 ms after showing, this is -15000
			// and the wait below lasts 15000 ms.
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
		BeaEvalNoticeFrame bef = new BeaEvalNoticeFrame();
		bef.showBeaNotice();
	}
}
