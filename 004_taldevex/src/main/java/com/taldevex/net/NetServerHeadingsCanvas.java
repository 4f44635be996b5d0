/*
 * Draws two column headings, each placed at the current x position of a matching window-manager
 * component so the labels line up with those columns.
 */
package com.taldevex.net;

import java.awt.Canvas;
import java.awt.Graphics;

class NetServerHeadingsCanvas extends Canvas
{

   	public void paint( Graphics g)
	{
		g.getFontMetrics();
		String s1 = "Current Users";
		String s2 = "Activity";
		int usersLeft = outer.m_UserDetails.getLocation().x;
		int detailsLeft = outer.m_Details.getLocation().x;
		// Fixed baseline shared by both headings.
		int top = 12;
		g.drawString(s1, usersLeft, top);
		g.drawString(s2, detailsLeft, top);
	}
	NetServerHeadingsCanvas( netServerWindowManager a)
	{
		super();
		outer = a;
	}
	final netServerWindowManager outer;
}
