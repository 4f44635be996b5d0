/*
 * Modal dialog that edits the program's configuration properties as a tree of dotted keys. The
 * constructor builds the tree, the editor area and the Save and Cancel buttons. It then fills the
 * tree from the default property keys and blocks in setVisible until the dialog closes. Each tree
 * selection change first writes the previous editor's value back through dbgaMain.setProperty,
 * using the shared m_comp and m_path fields. It then builds a new text field or check box for the
 * selected leaf. Save forces one last selection change so the active editor is written back, then
 * saves every property to the file the dialog was opened with.
 */
package com.taldevex.tools;

import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaProperty;
import com.taldevex.i18n.i18nManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

// This class is the main configuration dialog for the Console
// The dialog is modal
public class toolsConfigure extends JDialog implements TreeSelectionListener,WindowListener {

    /**
     * Bundle name passed to every i18nManager lookup for this dialog's titles, buttons and
     * messages.
     */
    String                  resourceName    = "com.taldevex.resource.resourceConfigure";
    /**
     * The same file is read by loadProperties at construction and written by the Save button.
     */
    private File            configFile      = null;
    private toolsConsole    console;
    protected JTree         m_tree;
    protected toolsConfigureTreeModel m_model;
    /**
     * valueChanged reads this editor when the selection moves away and stores its text or check
     * state under m_path.
     */
    protected JComponent    m_comp          = null;   // editor component of the selected property
    protected String        m_path          = null;   // dotted path of the selected property
    protected JLabel        m_title;
    protected JSplitPane    m_split;
    protected JPanel        m_topDeckPanel, m_midDeckPanel, m_deck;
    


    toolsConfigure(toolsConsole theConsole, File theConfigFile) {
        // Main constructor for a tools configuration dialog -- see top of file
        super(theConsole, true);                                // modal
        setTitle(i18nManager.getString(resourceName,"Main_Title"));
        console     = theConsole;
        configFile  = theConfigFile;

        setSize(600, 500);
        Border loweredBorder        = new BevelBorder(BevelBorder.LOWERED, getBackground().brighter(), getBackground(), getBackground().darker(), getBackground());

        Container contentPane       = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // tools specific
        m_model                     = new toolsConfigureTreeModel();
        JPanel descPanel            = new JPanel();
        descPanel.setLayout(new BorderLayout());
        // m_deck has two parts: the top panel holds the editor for the selected property and the
        // middle panel holds its description. valueChanged empties and refills both on every leaf
        // selection.
        m_deck                      = new JPanel(new BorderLayout());
        m_topDeckPanel              = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
        m_midDeckPanel              = new JPanel(new BorderLayout());
        m_deck.add(    m_topDeckPanel,   BorderLayout.NORTH);
        m_deck.add(    m_midDeckPanel,   BorderLayout.CENTER);
        // The tree shares m_model, which loadProperties fills with paths later in this
        // constructor.
        m_tree                      = new JTree(m_model);
        toolsIconCellRenderer cr    = new toolsIconCellRenderer(null);
        m_tree.setCellRenderer(cr);
        m_tree.putClientProperty("JTree.lineStyle", "Angled");
        m_tree.setShowsRootHandles(true);
	m_tree.setEditable(false);
        // Selection changes are the only point where edited values reach dbgaMain, so this
        // listener is what makes edits take effect.
        m_tree.addTreeSelectionListener(this);
        m_title                     = new toolsTitleBar(i18nManager.getString(resourceName,"Setting_Title"), null);
        descPanel.add(m_deck, BorderLayout.CENTER);
        JPanel pane                 = new JPanel(new BorderLayout());
        pane.add(m_title, BorderLayout.NORTH);
	pane.add(descPanel, BorderLayout.CENTER);
        // Left side is the scrollable tree; right side is the title bar above the editor deck.
        m_split                     = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
        m_split.setContinuousLayout(true);
	m_split.add(new JScrollPane(m_tree), JSplitPane.LEFT);
        m_split.add(pane,JSplitPane.RIGHT);
	contentPane.add(m_split,BorderLayout.CENTER);
        // end of tools specific

        JPanel buttonPanel          = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        JButton cancelButton        = new JButton(i18nManager.getString(resourceName,"Button_Cancel"));
        // Cancel closes without writing the file, but values already pushed into dbgaMain by
        // earlier selection changes stay in memory.
        cancelButton.addActionListener(new ActionListener() {
                                            public void actionPerformed(ActionEvent evt) {
                                                setVisible(false);
                                                dispose();
                                            }
                                        });
        JButton okButton            = new JButton(i18nManager.getString(resourceName,"Button_Save"));
        okButton.addActionListener(new ActionListener() {
                                        public void actionPerformed(ActionEvent evt) {
                                            m_tree.setSelectionRow(0); //commits the value of the active editor
                                            try {
                                                // Runs after the forced selection change above, so
                                                // the value of the last edited leaf is already in
                                                // dbgaMain when the file is written.
                                                dbgaMain.saveProperties(configFile);
                                            } catch (IOException ioe) {
						// A failed write is only reported on the console's status line, and the
						// dialog closes anyway.
						getConsole(toolsConfigure.this).setStatusMessage(i18nManager.getString(resourceName,"MSG_ERORR_Setting_File",new Object[] { ioe.toString()}));
					    }	    
                                        setVisible(false);
                                        dispose();
                                        }
                                    });
        // As the root pane's default button, Save is triggered by pressing Enter.
        okButton.setDefaultCapable(true);
        getRootPane().setDefaultButton(okButton);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        

	contentPane.add(buttonPanel,BorderLayout.SOUTH);

        // tools specific
        loadProperties(configFile);
        // Row 0 is the root, so expanding it shows the first level of property groups.
        m_tree.expandPath(m_tree.getPathForRow(0));
        setLocationRelativeTo(console);
        setVisible(true);                                       // modal dialog, blocks until closed
        // Runs only after the dialog has closed, because setVisible(true) above blocks until then.
        m_split.setDividerLocation(0.4);
        m_split.setOneTouchExpandable(true);

    }
    public void windowOpened(WindowEvent evt) {
        m_split.setDividerLocation(0.4);
    }
    public void windowActivated(WindowEvent e) {
    }   
    public void windowClosed(WindowEvent e) {
    }
    public void windowClosing(WindowEvent e){
    }
    public void windowDeactivated(WindowEvent e){
    }
    public void windowDeiconified(WindowEvent e){
    }
    public void windowIconified(WindowEvent e){
    }

//----------------  tools specific stuff  ----------------
    public void valueChanged(javax.swing.event.TreeSelectionEvent theEvent) {
        // Returns null when the selection is cleared, and then there is nothing to save or show.
        Object comp = m_tree.getLastSelectedPathComponent();
        if( comp == null) {
            return;                                                                                         // nothing present, just ignore
        }
        // A non-null old path means a node was selected before, so m_comp and m_path still
        // describe that node's editor. For example, leaving leaf "db.cache" with a text field
        // reading "10" stores "10" under "db.cache".
        String oldPath  = treePath(theEvent.getOldLeadSelectionPath());
        if( oldPath != null) {                                                                              // save current settings
            if( m_comp instanceof javax.swing.text.JTextComponent) {
                dbgaMain.setProperty(m_path,((javax.swing.text.JTextComponent)m_comp).getText());
            }
                else if( m_comp instanceof javax.swing.AbstractButton) {
                // Check box state is stored as the strings "true" or "false", not as a Boolean.
                dbgaMain.setProperty(m_path,((javax.swing.AbstractButton)m_comp).isSelected()? "true" : "false");
            }
        }
            // The cast assumes every node in the model is a toolsConfigureTreeNode.
            toolsConfigureTreeNode tn = (toolsConfigureTreeNode) comp;
            // Only leaves get an editor; selecting a group node saves the previous value but
            // leaves the deck showing the old editor.
            if( tn.isLeaf()) {
                m_title.setText(tn.getName());
                // Path for a selection of root, server, port becomes "server.port".
                String path         = treePath(m_tree.getSelectionPath());
                m_topDeckPanel.removeAll();
                m_midDeckPanel.removeAll();
                m_deck.validate();
                m_deck.repaint();
                // The current value's type picks the editor: String or Integer gets a 15-column
                // text field, Boolean gets a check box labelled with the path, and null gets an
                // empty text field.
                Object val          = dbgaMain.getProperty(path);
                m_path              = path;
                if (val instanceof String || val instanceof Integer) {
                    m_topDeckPanel.add(new JLabel(m_path));
                    // An Integer is edited as text and written back as a string on the next
                    // selection change.
                    m_comp          = new JTextField(val.toString(),15);
                    m_topDeckPanel.add(m_comp);
                    m_topDeckPanel.validate();
                    m_topDeckPanel.repaint();
		} else if( val instanceof Boolean) {
                    m_comp          = new JCheckBox(m_path, ((Boolean)val).booleanValue());
                    m_topDeckPanel.add(m_comp);
                    m_topDeckPanel.validate();
                    m_topDeckPanel.repaint();
                } else if( val == null) { // no value set, edit as empty text
                    m_topDeckPanel.add(new JLabel(m_path));
                    m_comp          = new JTextField("",15);
                    m_topDeckPanel.add(m_comp);
                    m_topDeckPanel.validate();
                    m_topDeckPanel.repaint();
               }
                m_midDeckPanel.setBorder(new CompoundBorder(new TitledBorder( i18nManager.getString( resourceName,"Description_Title")),new EtchedBorder(EtchedBorder.LOWERED)));
                // The description comes from the same dotted path used to read the value.
                JTextArea desc              = new JTextArea(dbgaMain.getPropertyDescription(path));
                desc.setLineWrap(true);
                desc.setWrapStyleWord(true);                                // break only on word boundaries
                m_midDeckPanel.add(desc, BorderLayout.CENTER);
                m_midDeckPanel.validate();
                m_midDeckPanel.repaint();
                m_deck.validate();
                m_deck.repaint();
            }
    }


    /**
     * Joins the names of every node after the root with dots, so a path holding only the root
     * yields an empty string. A null path returns null, and valueChanged uses that to skip writing
     * back.
     */
    public String treePath(TreePath theTreePath) {
        if( theTreePath == null) return null;                                           // starting at 1, skip root
            Object[] uo = theTreePath.getPath();
            StringBuffer retBuf = new StringBuffer();
            for( int i = 1; i < uo.length; i++) {
                toolsConfigureTreeNode tn = (toolsConfigureTreeNode) uo[i];
                if( i > 1) {
                    retBuf.append(".");
                }
                retBuf.append(tn.getName());

            }
        return retBuf.toString();
    }

    /**
     * Reads the file into a new Hashtable and installs it as the user-set properties. It then adds
     * each non-null default property's original key as a tree path, so the tree lists every
     * default key whether or not the file sets it, and a key found only in the file gets no tree
     * node.
     */
    private void loadProperties(File propertyFile) {
        Hashtable propertiesFromFile = new Hashtable();
        dbgaMain.loadPropertiesFromFile(propertiesFromFile, propertyFile);
        dbgaMain.setAllUserSetPropsHashtab(propertiesFromFile);
        dbgaProperty[] defaultPropertiesArray = dbgaMain.getAllDefaultPropertiesArray();
        for( int i = 0; i < defaultPropertiesArray.length; i++) {
            if(defaultPropertiesArray[i] != null) {
                m_model.addPath(defaultPropertiesArray[i].getOrigKey());
            }
        }
    }
    
    void handlePath(TreePath thePath, int theStartIndex, int theEndIndex) throws SQLException {
    }






    /**
     * Static accessor that lets the anonymous Save listener reach the console through
     * toolsConfigure.this to show an error message.
     */
    static toolsConsole getConsole(toolsConfigure v) {
    	return v.console;
    	}


} // eof toolsConfigure.java
