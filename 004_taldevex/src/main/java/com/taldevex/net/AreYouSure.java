package com.taldevex.net;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Display the given confirmation message, with
 * yes and no buttons on the message window
 *
 */
class AreYouSure extends Dialog implements ActionListener
{
	private boolean m_sure = false;

	/**
	 * Display a message with confirmation buttons
	 *
	 * @param msg the string to display
	 */
	public AreYouSure (String msg)
	{
		// The dialog is modal, so setVisible at the end of this constructor blocks until a button
		// closes it. isSure is meaningful only after the constructor returns.
		super (new Frame (), true);

		// layout the fields
		this.setLayout (new BorderLayout ());
	
		// add controls
		this.add (new Label (msg), BorderLayout.CENTER);

		// add Yes & No buttons
		Container box = new Panel ();
		FlowLayout flow = new FlowLayout ();
		box.setLayout (flow);

		Button btnYes = new Button ("Yes");
		btnYes.addActionListener (this);

		Button btnNo = new Button ("No");
		btnNo.addActionListener (this);

		// No is added before Yes, so No sits on the left of the row.
		box.add (btnNo);
		box.add (btnYes);
		this.add (box, BorderLayout.SOUTH);

		// Center as much as I can
		this.setSize (300, 100);
		Dimension screen = this.getToolkit ().getScreenSize ();
		Dimension myScreen = this.getSize ();

		// get the x,y to center the dialog
		int x = 0, y = 0;
		screen.height = (int)(screen.height / 2);
		screen.width = (int)(screen.width / 2);
		myScreen.height = (int)(myScreen.height / 2);
		myScreen.width = (int)(myScreen.width / 2);
		// Centres the 300x100 dialog. On a 1024x768 screen, x = 512 - 150 = 362 and y = 384 - 50 =
		// 334.
		x = screen.width - myScreen.width;
		y = screen.height - myScreen.height;
		this.setLocation (x, y);

		this.setTitle ("Confirmation");

		this.setVisible (true);
	}

	/**
	 * A button's action command defaults to its label, so "Yes" matches here. Any other button
	 * leaves m_sure false.
	 */
	public void actionPerformed (ActionEvent evt)
	{
		// yes or no were pressed
		m_sure = evt.getActionCommand ().equalsIgnoreCase ("yes");

		// close the dialog
		this.setVisible (false);
		this.dispose ();
	}

	/**
	 * returns true if user pressed the YES button
	 */
	public boolean isSure ()
	{
		return m_sure;
	}
};
