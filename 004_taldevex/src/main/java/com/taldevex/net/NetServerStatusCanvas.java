/*
 * Draws the window manager's current status text at a fixed point near the top-left on each
 * repaint.
 */
package com.taldevex.net;

import java.awt.Canvas;
import java.awt.Graphics;

class NetServerStatusCanvas extends Canvas
{

   	public void paint( Graphics g)
	{
		g.drawString(outer.m_StatusText, 2, 13);
	}
	NetServerStatusCanvas( netServerWindowManager a)
	{
		super();
		outer = a;
	}
	final netServerWindowManager outer;
}
