/*
 * Shows a server monitor window with a list of connected users, a read-only activity log and a
 * status line. Its menus stop the server, pause or clear the log, change the server's observation
 * level, run the collector and save a diagnostic file. Server code feeds the window through
 * ObservedEvent and UserEvent. ObservedEvent only queues time-stamped lines in m_strDataToBlit,
 * and a low-priority thread started by the constructor moves them into the text area every 125 ms
 * and rebuilds the cache and log-buffer status text. That queue is also the lock shared by the
 * refresh thread, the producers and the Pause and Continue actions, and shutdown asks for
 * confirmation through the modal AreYouSure dialog while users are still listed.
 */
package com.taldevex.net;

import com.taldevex.cache.cacheManager;
import com.taldevex.i18n.i18nManager;
import com.taldevex.session.sessionManager;
import com.taldevex.wal.walManager;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.CheckboxMenuItem;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.accessibility.AccessibleRelation;

/**
* An AWT based User Interface for the Network Server
*/
public class netServerWindowManager extends Frame
									implements Runnable, WindowListener, ActionListener, ItemListener
{
    /**
     * Resource bundle name passed to every i18nManager lookup in this window; AreYouSure reads it
     * through its manager reference for its title and button labels.
     */
    private String				m_Resource = "com.taldevex.resource.resourceNetServerWindowManager";
	private netServer 			m_Srv;
	/**
	 * Activity log shown on the right; only code in this class writes to it, either by appending
	 * or by replacing the whole text.
	 */
	TextArea 			m_Details;
	/**
	 * One entry per logon, keyed by the "user" value of the event table; shutdown treats a
	 * non-empty list as users still connected.
	 */
	List				m_UserDetails;
	private Canvas				m_Status;
	private Thread				m_WindowThread;


	/**
	 * Lines waiting to be shown, filled by ObservedEvent and drained by the refresh loop; also the
	 * monitor that keeps producers, the loop and Pause/Continue from interleaving.
	 */
	private Vector 				m_strDataToBlit = new Vector();
	/**
	 * Cache singleton read on each refresh to build the read and write percentages for the status
	 * line.
	 */
	private cacheManager		m_cache = cacheManager.getCacheManager();
	/**
	 * While false, ObservedEvent drops lines instead of queueing them, so nothing logged during a
	 * pause appears later.
	 */
	private boolean				m_bLogging = true;
	/**
	 * When true, shutdown disposes the window but leaves the JVM running instead of calling
	 * System.exit.
	 */
	private boolean				m_bPluginMode = false;

	/**
	 * Latest status line; the refresh loop compares against it so the status canvas repaints only
	 * when the text changes.
	 */
	String						m_StatusText = i18nManager.getString(m_Resource, "Status_Start_Ready");

	/**
	 * These menu items are kept as fields because actionPerformed and itemStateChanged pick their
	 * branch by comparing the event source with them.
	 */
	MenuItem					m_Pause= null;
	MenuItem					m_Continue= null;
	MenuItem					m_Shutdown= null;
	MenuItem					m_Clear= null;
	MenuItem					m_RunGarbageCollector= null;
	MenuItem					m_WriteLogToFile= null;

	CheckboxMenuItem			m_DisplayLevelZero= null;
	CheckboxMenuItem			m_DisplayLevelOne= null;
	CheckboxMenuItem			m_DisplayLevelTwo= null;
	CheckboxMenuItem			m_DisplayLevelThree= null;

	/**
	 * Builds the whole window, registers it with the server, shows it and starts the refresh
	 * thread; the constructor returns with the window already visible.
	 */
	public netServerWindowManager(netServer s) {
		super();
		m_Srv = s;
		// Registering first lets the server route its ObservedEvent and UserEvent calls to this
		// window.
		m_Srv.setWindowManager(this);
		setTitle("PointBase 4.5 RE build 219");
		getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "Title_Accessible_Name", new Object[] { "PointBase", "4.5 RE build 219" }) );
		getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "Title_Accessible_Description") );
		setSize(600,300);
		setLocation(100,200);
		setLayout(new BorderLayout());

		setFont(new Font("Verdana", Font.PLAIN, 12));

		Container Halves = new Panel();
		Halves.setLayout(new BorderLayout());

		Container LContainer = new Panel();
		LContainer.setLayout(new BorderLayout());
		Label leftLabel = new Label(i18nManager.getString(m_Resource, "MSG_Current_Users"));
		leftLabel.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "MSG_Current_Users_Accessible_Name"));
		leftLabel.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "MSG_Current_Users_Accessible_Description"));
		m_UserDetails = new List();
		m_UserDetails.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "List_Accessible_Name"));
		m_UserDetails.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "List_Accessible_Description"));
		leftLabel.getAccessibleContext().getAccessibleRelationSet().add(new AccessibleRelation(AccessibleRelation.LABEL_FOR, m_UserDetails));
		m_UserDetails.getAccessibleContext().getAccessibleRelationSet().add(new AccessibleRelation(AccessibleRelation.LABELED_BY, leftLabel));
		LContainer.add(leftLabel, BorderLayout.NORTH);
		LContainer.add(m_UserDetails, BorderLayout.CENTER);

		Container Right = new Panel();
		Right.setLayout(new BorderLayout());
		Label rightLabel = new Label(i18nManager.getString(m_Resource, "MSG_Activity"));
		rightLabel.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "MSG_Activity_Accessible_Name"));
		rightLabel.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "MSG_Activity_Accessible_Description"));
		m_Details = new TextArea();
		m_Details.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "Detail_TextArea_Accessible_Name"));
		m_Details.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "Detail_TextArea_Accessible_Description"));
		rightLabel.getAccessibleContext().getAccessibleRelationSet().add(new AccessibleRelation(AccessibleRelation.LABEL_FOR, m_Details));
		m_Details.getAccessibleContext().getAccessibleRelationSet().add(new AccessibleRelation(AccessibleRelation.LABELED_BY, rightLabel));
		m_Details.setEditable(false);
		Right.add(rightLabel, BorderLayout.NORTH);
		Right.add(m_Details, BorderLayout.CENTER);

		// The status canvas receives this window; the status line is painted below the two panes.
		m_Status = new NetServerStatusCanvas(this);
		m_Status.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "Status_Start_Ready_Accessible_Name"));
		m_Status.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "Status_Start_Ready_Accessible_Description"));
		m_Status.setSize(800, 17);

		Container Middle = new Panel();
		Middle.setLayout(new BorderLayout(0,0));
		Middle.add(LContainer, BorderLayout.WEST);
		Middle.add(Right, BorderLayout.CENTER);

		Container contentPanel = new Panel();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(Middle, BorderLayout.CENTER);
		contentPanel.add(m_Status, BorderLayout.SOUTH);

		MenuBar mb = new MenuBar();
		mb.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "Menu_Bar_Accessible_Name"));
		mb.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "Menu_Bar_Accessible_Description"));
		setMenuBar(mb);
		// Must follow setMenuBar, because createMenus adds its menus through getMenuBar(), and
		// must follow the m_Srv assignment, because it reads the observation level.
		createMenus();

		add(contentPanel, BorderLayout.CENTER);

		addWindowListener(this);
		// The window is fixed at 600 by 300 set above.
		setResizable(false);
		this.setVisible(true);
		// The refresh thread starts only after every component exists, since its loop touches
		// m_Details, m_Status and the cache immediately.
		m_WindowThread = new Thread(this);
		m_WindowThread.start();
		m_WindowThread.setPriority(Thread.MIN_PRIORITY);
	}

	/**
	 * Thread body; simply runs the refresh loop, which only ends if something other than an
	 * Exception escapes it.
	 */
	public void run() {
			doubleBufferData();
	}

	/**
	 * Lets an embedding host keep the JVM alive when the window is shut down.
	 */
	public void setPluginMode(boolean flag) {
		m_bPluginMode = flag;
	}

	/**
	 * Refresh loop: under the queue lock it appends every pending line, empties the queue, trims
	 * the log and rebuilds the status text, then sleeps 125 ms outside the lock so producers can
	 * queue meanwhile. An Exception in one pass is printed and the loop carries on.
	 */
	public void doubleBufferData() {
		try {
			while (true) {
				try {
					synchronized (m_strDataToBlit) {
						int i;
						for (i=0; i<m_strDataToBlit.size(); i++) {
							m_Details.append((((String) m_strDataToBlit.elementAt(i))) + "\n");
						}
						// Emptying inside the same lock as the appends guarantees no line is shown
						// twice or lost between the copy and the clear.
						m_strDataToBlit.removeAllElements();

						// Caps the log at 16384 characters by replacing all of it with a notice
						// rather than trimming old lines.
						if (m_Details.getText().length() > 16384) {
							m_Details.setText((i18nManager.getString(m_Resource, "MSG_Auto_Cleared")));
						}

						//	compute the server status
						float VirtualReads = m_cache.getVirtualReads();
						float VirtualWrites = m_cache.getVirtualWrites();
						float PhysicalReads = m_cache.getPhysicalReads();
						float PhysicalWrites = m_cache.getPhysicalWrites();
						int pages = m_cache.getCacheSize();
						StringBuffer NewStatus = new StringBuffer();
						// Detailed figures need both differences non-zero, which also keeps the
						// divisions below from dividing by zero; otherwise a shorter message is
						// shown.
						if ( (VirtualReads - PhysicalReads != 0) &&
							 (VirtualWrites - PhysicalWrites != 0) ) {
							Object[] args = new Object[4];
							args[0] = new Integer(pages).toString();
							// Memory figure is pages times the default page size in K, e.g. 500
							// pages of 4K give 2000.
							args[1] = new Integer(pages * (m_cache.getDefaultPageSizeInK())).toString();
							// Hit percentage is 100 × (1 − physical / (virtual − physical)); e.g.
							// 1000 virtual and 200 physical reads give 100 × (1 − 200/800) = 75,
							// truncated to an int.
							args[2] = new Integer((int)(100.0 * (1.0 - (PhysicalReads/(VirtualReads - PhysicalReads))))).toString();
							args[3] = new Integer((int)(100.0 * (1.0 - (PhysicalWrites/(VirtualWrites - PhysicalWrites))))).toString();
							NewStatus.append(i18nManager.getString(m_Resource, "MSG_Status_Detail", args));
						}
						else {
							NewStatus.append(i18nManager.getString(m_Resource, "MSG_Status_notDetail"));
						}
						// The count of unflushed write-ahead-log buffers is appended whichever
						// message was chosen.
						NewStatus.append(i18nManager.getString(m_Resource, "MSG_Status_Unflushed_Log_Buffers"));
						NewStatus.append(walManager.getWalManager().getBufferSize());

				    	//	is another repaint needed?  if yes then repaint
				    	String newStatusText = NewStatus.toString();
				    	// Compares text rather than repainting on each pass, so a steady server
				    	// causes no repaints every 125 ms.
				    	boolean needupdate = !newStatusText.equals(m_StatusText);
				    	if (needupdate) {
							m_StatusText = newStatusText;
							// Asks for a repaint within 25 ms rather than painting from this
							// thread.
							m_Status.repaint(25);
				    	}
						newStatusText = null;
					}
					//	yield some of the processing time
					Thread.sleep(125);
				}
				catch (Exception e) { System.out.println(e); }
			}
		}
		catch (Exception e) { System.out.println(e); }
	}

	/**
	 * Queues one line stamped with the time of the call, not the time it is shown; only locks the
	 * queue, so any thread may call it.
	 */
	public void ObservedEvent(String s) {
		synchronized(m_strDataToBlit) {
			if (m_bLogging) {
				// Date.toString has the fixed form "EEE MMM dd HH:mm:ss zzz yyyy", so characters
				// 11 to 19 are the HH:mm:ss part.
				m_strDataToBlit.addElement(new StringBuffer().append(new java.util.Date().toString().substring(11,19))
							.append(": ")
							.append(s).toString());
			}
		}
	}

	/**
	 * Builds a description from the user, os.name, os.version, java.vendor and java.version
	 * entries and logs it; type 1 adds the user to the list, type 2 removes them, and any other
	 * type builds the text but does nothing with it.
	 */
	public synchronized void UserEvent (int type, Hashtable h) {
		StringBuffer Userinfo = new StringBuffer();
		Userinfo.append((String) h.get("user"));
		Userinfo.append(i18nManager.getString(m_Resource, "MSG_OS"));
		Userinfo.append((String) h.get("os.name"));
		Userinfo.append(i18nManager.getString(m_Resource, "MSG_VERSION"));
		Userinfo.append((String) h.get("os.version"));
		Userinfo.append(i18nManager.getString(m_Resource, "MSG_JAVA_VENDOR"));
		Userinfo.append((String) h.get("java.vendor"));
		Userinfo.append(i18nManager.getString(m_Resource, "MSG_JAVA_VERSION"));
		Userinfo.append((String) h.get("java.version"));
		if (type == 1) {
			ObservedEvent(new StringBuffer().append(i18nManager.getString(m_Resource, "ObserverEvent_Logon")).append(Userinfo.toString()).toString());
			// A user who logs on twice gets two list entries, and each logoff removes one.
			m_UserDetails.add((String) h.get("user"));
		}
		else if (type == 2) {
			ObservedEvent(new StringBuffer().append(i18nManager.getString(m_Resource, "ObserverEvent_logoff")).append(Userinfo.toString()).toString());
			String v = (String) h.get("user");
			// List.remove(String) throws when the name is not listed; that case is ignored so a
			// logoff for an unknown user still gets logged.
			try {
				m_UserDetails.remove(v);
			} catch (Exception e) {}
		}
    }

    //	close the window
	public void windowClosing (WindowEvent e) { shutdown(); }

	//	unused window events
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowOpened (WindowEvent e) {}
	public void windowClosed (WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}

	/**
	 * Builds the Server, Display and Diagnostics menus and wires every item to this window's
	 * listeners; all shortcuts are Ctrl-based, with the shift flag telling apart items that share
	 * a key.
	 */
	private void createMenus() {
		Menu ServerMenu = new Menu(i18nManager.getString(m_Resource, "MENU_Server"));
		ServerMenu.setShortcut(new MenuShortcut(KeyEvent.VK_S));
		ServerMenu.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "MENU_Server_Accessible_Name"));
		ServerMenu.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "MENU_Server_Accessible_Description"));

		Menu DisplayMenu = new Menu(i18nManager.getString(m_Resource, "MENU_Display"));
		DisplayMenu.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "MENU_Display_Accessible_Name"));
		DisplayMenu.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "MENU_Display_Accessible_Description"));

		Menu DiagnosticsMenu = new Menu(i18nManager.getString(m_Resource, "MENU_Diagnostics"));
		DiagnosticsMenu.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "MENU_Diagnostics_Accessible_Name"));
		DiagnosticsMenu.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "MENU_Diagnostics_Accessible_Description"));

		m_Shutdown = new MenuItem(i18nManager.getString(m_Resource, "MENU_ITEM_Shutdown"), new MenuShortcut(KeyEvent.VK_S, false));
		m_Shutdown.addActionListener(this);
		m_Shutdown.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "MENU_ITEM_Shutdown_Accessible_Name"));
		m_Shutdown.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "MENU_ITEM_Shutdown_Accessible_Description"));
		m_Pause = new MenuItem(i18nManager.getString(m_Resource, "MENU_ITEM_Pause"), new MenuShortcut(KeyEvent.VK_P, false));
		m_Pause.addActionListener(this);
		m_Pause.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "MENU_ITEM_Pause_Accessible_Name"));
		m_Pause.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "MENU_ITEM_Pause_Accessible_Description"));
		m_Continue = new MenuItem(i18nManager.getString(m_Resource, "MENU_ITEM_Continue"), new MenuShortcut(KeyEvent.VK_C, true));
		// Pause and Continue are always enabled in opposition, driven by m_bLogging, which is true
		// at startup.
		m_Pause.setEnabled(m_bLogging);
		m_Continue.setEnabled(!m_bLogging);
		m_Continue.addActionListener(this);
		m_Continue.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "MENU_ITEM_Continue_Accessible_Name"));
		m_Continue.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "MENU_ITEM_Continue_Accessible_Description"));
		m_Clear = new MenuItem(i18nManager.getString(m_Resource, "MENU_ITEM_Clear"), new MenuShortcut(KeyEvent.VK_L, false));
		m_Clear.addActionListener(this);
		m_Clear.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "MENU_ITEM_Clear_Accessible_Name"));
		m_Clear.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "MENU_ITEM_Clear_Accessible_Description"));
		// The four level items start unchecked; updateUISetDisplayLevel then checks the one
		// matching the server's current level.
		m_DisplayLevelZero = new CheckboxMenuItem(i18nManager.getString(m_Resource, "CHECKBOX_MENU_ITEM_Display0"), false);
		m_DisplayLevelZero.setShortcut(new MenuShortcut(KeyEvent.VK_0, false));
		m_DisplayLevelZero.addItemListener(this);
		m_DisplayLevelZero.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "CHECKBOX_MENU_ITEM_Display0_Accessible_Name"));
		m_DisplayLevelZero.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "CHECKBOX_MENU_ITEM_Display0_Accessible_Description"));
		m_DisplayLevelOne = new CheckboxMenuItem(i18nManager.getString(m_Resource, "CHECKBOX_MENU_ITEM_Display1"), false);
		m_DisplayLevelOne.setShortcut(new MenuShortcut(KeyEvent.VK_1, false));
		m_DisplayLevelOne.addItemListener(this);
		m_DisplayLevelOne.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "CHECKBOX_MENU_ITEM_Display1_Accessible_Name"));
		m_DisplayLevelOne.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "CHECKBOX_MENU_ITEM_Display1_Accessible_Description"));
		m_DisplayLevelTwo = new CheckboxMenuItem(i18nManager.getString(m_Resource, "CHECKBOX_MENU_ITEM_Display2"), false);
		m_DisplayLevelTwo.setShortcut(new MenuShortcut(KeyEvent.VK_2, false));
		m_DisplayLevelTwo.addItemListener(this);
		m_DisplayLevelTwo.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "CHECKBOX_MENU_ITEM_Display2_Accessible_Name"));
		m_DisplayLevelTwo.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "CHECKBOX_MENU_ITEM_Display2_Accessible_Description"));
		m_DisplayLevelThree = new CheckboxMenuItem(i18nManager.getString(m_Resource, "CHECKBOX_MENU_ITEM_Display3"), false);
		m_DisplayLevelThree.setShortcut(new MenuShortcut(KeyEvent.VK_3, false));
		m_DisplayLevelThree.addItemListener(this);
		m_DisplayLevelThree.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "CHECKBOX_MENU_ITEM_Display3_Accessible_Name"));
		m_DisplayLevelThree.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "CHECKBOX_MENU_ITEM_Display3_Accessible_Description"));

		updateUISetDisplayLevel();

		ServerMenu.add(m_Shutdown);

		DisplayMenu.add(m_Pause);
		DisplayMenu.add(m_Continue);
		DisplayMenu.add(m_Clear);
		// AWT draws a MenuItem labelled "-" as a separator.
		DisplayMenu.add(new MenuItem("-"));
		DisplayMenu.add(m_DisplayLevelZero);
		DisplayMenu.add(m_DisplayLevelOne);
		DisplayMenu.add(m_DisplayLevelTwo);
		DisplayMenu.add(m_DisplayLevelThree);

		m_RunGarbageCollector = new MenuItem(i18nManager.getString(m_Resource, "MENU_ITEM_Run_garbageCollector"), new MenuShortcut(KeyEvent.VK_G,false));
		m_RunGarbageCollector.addActionListener(this);
		m_RunGarbageCollector.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "MENU_ITEM_Run_garbageCollector_Accessible_Name"));
		m_RunGarbageCollector.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "MENU_ITEM_Run_garbageCollector_Accessible_Description"));
		// Shift+S here, unlike plain S for shutdown above, so the two shortcuts do not collide.
		m_WriteLogToFile = new MenuItem(i18nManager.getString(m_Resource, "MENU_ITEM_LOG_TO_File"), new MenuShortcut(KeyEvent.VK_S,true));
		m_WriteLogToFile.addActionListener(this);
		m_WriteLogToFile.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "MENU_ITEM_LOG_TO_File_Accessible_Name"));
		m_WriteLogToFile.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "MENU_ITEM_LOG_TO_File_Accessible_Description"));
		DiagnosticsMenu.add(m_RunGarbageCollector);
		DiagnosticsMenu.add(m_WriteLogToFile);

		getMenuBar().add(ServerMenu);
		getMenuBar().add(DisplayMenu);
		getMenuBar().add(DiagnosticsMenu);
	}

    //	stop the server and close the window
    private void shutdown() {

		//	if users are logged on ask to be sure
		if (m_UserDetails.getItemCount() != 0) {
			// The dialog is modal, so its constructor blocks in setVisible until the user answers,
			// and isSure can be read straight after.
			AreYouSure q = new AreYouSure(this, i18nManager.getString(m_Resource, "MSG_Still_ConnectedUsers_Quit"));
			if (!q.isSure()) {
				return;
			}
		}

			//	blast the server
			m_Srv.stopServer();
			// The server is stopped before the window goes away.
			this.dispose();

			// In plugin mode the host application keeps running, so the JVM is left alive.
			if (m_bPluginMode == false) {
				System.exit(0);
			}
	}

	/**
	 * Each level item sets the server level and then re-syncs all four checks, so they behave like
	 * a radio group; unchecking the checked item also fires here and simply re-checks it.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object o = e.getSource();
		if (o == m_DisplayLevelZero) {
			m_Details.append(i18nManager.getString(m_Resource, "MSG_DiplayLevelSet_To_0"));
			m_Srv.setObservationLevel(0);
			updateUISetDisplayLevel();
		}
		else if (o == m_DisplayLevelOne) {
			m_Details.append(i18nManager.getString(m_Resource, "MSG_DiplayLevelSet_To_1"));
			m_Srv.setObservationLevel(1);
			updateUISetDisplayLevel();
		}
		else if (o == m_DisplayLevelTwo) {
			m_Details.append(i18nManager.getString(m_Resource, "MSG_DiplayLevelSet_To_2"));
			m_Srv.setObservationLevel(2);
			updateUISetDisplayLevel();
		}
		else if (o == m_DisplayLevelThree) {
			m_Details.append(i18nManager.getString(m_Resource, "MSG_DiplayLevelSet_To_3"));
			m_Srv.setObservationLevel(3);
			updateUISetDisplayLevel();
		}
	}

	/**
	 * Reads the level back from the server rather than trusting the clicked item; a level outside
	 * 0 to 3 leaves all four unchecked.
	 */
	public void updateUISetDisplayLevel() {
		m_DisplayLevelZero.setState(m_Srv.getObservationLevel() == 0);
		m_DisplayLevelOne.setState(m_Srv.getObservationLevel() == 1);
		m_DisplayLevelTwo.setState(m_Srv.getObservationLevel() == 2);
		m_DisplayLevelThree.setState(m_Srv.getObservationLevel() == 3);
	}

    /**
     * Dispatches menu actions by comparing the event source with the stored menu item fields.
     */
    public void actionPerformed(ActionEvent ae) {

    	Object oEvent = ae.getSource();

		if (oEvent == m_Pause) {
			synchronized(m_strDataToBlit) {
				// Holding the queue lock means the refresh loop is not mid-pass, and ObservedEvent
				// drops new lines from here on.
				m_bLogging = false;
				m_Pause.setEnabled(m_bLogging);
				m_Continue.setEnabled(!m_bLogging);
				m_Details.append(i18nManager.getString(m_Resource, "MSG_Paused"));
				// Suspending the refresh thread also freezes the status line until Continue.
				m_WindowThread.suspend();
			}
		}

		else if (oEvent == m_Continue) {
			synchronized(m_strDataToBlit) {
				m_bLogging = true;
				// At this point m_bLogging is true, so pause is enabled and continue is disabled.
				m_Pause.setEnabled(m_bLogging);
				m_Continue.setEnabled(!m_bLogging);
				m_Details.append(i18nManager.getString(m_Resource, "MSG_Restarted"));
				// Resumes the refresh thread suspended by Pause; lines logged during the pause
				// were discarded, so nothing is replayed.
				m_WindowThread.resume();
			}
		}

		else if (oEvent == m_Shutdown) {
			shutdown();
		}

		else if (oEvent == m_Clear) {
			// Replaces the log with a notice instead of emptying it; queued lines still arrive on
			// the next pass.
			m_Details.setText(i18nManager.getString(m_Resource, "MSG_Cleared"));
		}

		else if (oEvent == m_RunGarbageCollector) {
			System.gc();
		}

		else if (oEvent == m_WriteLogToFile) {
			//	pick the file and directory
			FileDialog fd = new FileDialog(this, i18nManager.getString(m_Resource, "FileDialog_Title"), FileDialog.SAVE);
			fd.getAccessibleContext().setAccessibleName(i18nManager.getString(m_Resource, "FileDialog_Title_Accessible_Name"));
			fd.getAccessibleContext().setAccessibleDescription(i18nManager.getString(m_Resource, "FileDialog_Title_Accessible_Description"));
			// Suggested file name; the user may change both name and folder.
			fd.setFile("PointBase.log");
			// FileDialog is modal, so this blocks until the user saves or cancels.
			fd.show();
			// getFile returns null when the dialog is cancelled, in which case nothing is written.
			if (fd.getFile() != null) {
				try {
					File f = new File(fd.getDirectory(), fd.getFile());
					PrintWriter output = new PrintWriter(new FileOutputStream(f));
					// Layout: timestamp, blank line, system properties, blank line, the session
					// manager's string form, then the current activity log text.
					output.println(new Date(System.currentTimeMillis()));
					output.println();
					output.println("OS Name: " + System.getProperty("os.name"));
					output.println("OS Version: " + System.getProperty("os.version"));
					output.println("OS Architecture: " + System.getProperty("os.arch"));
					output.println("Java Vendor: " + System.getProperty("java.vendor"));
					output.println("Java Version: " + System.getProperty("java.version"));
					output.println("Class Path: " + System.getProperty("java.class.path"));
					output.println("User Name: " + System.getProperty("user.name"));
					output.println();
					output.println("Session Details:");
					output.println(sessionManager.getSessionManager());
					output.println(m_Details.getText());
					output.flush();
					output.close();
				}
				catch (IOException ioe) {
					System.out.println(ioe);
				}
			}
		}
	}

	/**
	 * Modal dialog allowing user input
	 */
	static class AreYouSure extends Dialog implements ActionListener {
		/**
		 * False until the Yes button is pressed, so any other way of closing the dialog reads as
		 * No.
		 */
		private boolean m_sure;
	    private final netServerWindowManager manager;

		/**
		 * Lays out the message with No and Yes buttons, centres itself on screen and shows itself
		 * modally, so construction returns only after the user answers.
		 */
		public AreYouSure(netServerWindowManager manager, String message) {
			// The dialog is owned by a new, never-shown Frame rather than by the manager window.
			super(new Frame(), true);
			this.manager=manager;
			m_sure = false;

			setLayout(new BorderLayout());
			add(new Label(message), BorderLayout.CENTER);

			Container flow = new Panel();
			flow.setLayout(new FlowLayout());

			Button yes = new Button(i18nManager.getString(manager.m_Resource, "Button_Yes"));
			yes.addActionListener(this);
			Button no = new Button(i18nManager.getString(manager.m_Resource, "Button_No"));
			no.addActionListener(this);
			flow.add(no);
			flow.add(yes);
			add(flow, BorderLayout.SOUTH);

			setSize(300,100);
			// Centring example: a 1920×1080 screen halves to 960×540 and the 300×100 dialog to
			// 150×50, giving a location of (810, 490).
			Dimension screen = getToolkit().getScreenSize();
			Dimension size = getSize();
			screen.height = screen.height / 2;
			screen.width = screen.width / 2;
			size.height = size.height / 2;
			size.width = size.width / 2;
			int y = screen.height - size.height;
			int x = screen.width - size.width;
			setLocation(x,y);
			setTitle(i18nManager.getString(manager.m_Resource, "Confirmation_Title"));
			setVisible(true);
		}

		public void actionPerformed(ActionEvent ae) {
			// A button's action command defaults to its label, so this is true only for the Yes
			// button; the comparison ignores case.
			m_sure = ae.getActionCommand().equalsIgnoreCase(i18nManager.getString(manager.m_Resource, "Button_Yes"));
			setVisible(false);
			dispose();
		}

		/**
		 * Meaningful once the constructor has returned, after the modal dialog has closed.
		 */
		public boolean isSure() { return m_sure; }
	}
}
