package com.taldevex.tools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** displays a grid of two columns, the left column being the property names such as <em>Cache size:</em>
 * and <em>Sorter count:</em>. The right column displays values associated
 * with those properties.
 */
class TwoColumnPanel extends JPanel {
	private int rowCount = 0;
	private JLabel[] leftLabels;
	private JLabel[] rightLabels;

	//---------------------------------------------------
	// Object protocol
	//---------------------------------------------------

	/* Constructor for the two column table.
	 */
	TwoColumnPanel(int count) {
		// Rows must number at least one. Zero or negative counts are rejected before any label
		// array is allocated.
		if (count <= 0) {
			throw new IllegalArgumentException();
		}

		rowCount = count;
		leftLabels = new JLabel[rowCount];
		rightLabels = new JLabel[rowCount];

		// Every label is created once here. The setters only change text, so the row count stays
		// fixed for the life of the panel.
		buildLayout();
	} // eof TwoColumnPanel()

	//text to populate the left column with
	void setLeftTexts(String[] texts) {
		// The array must match the row count exactly. Null entries are passed straight to setText.
		if ( (texts == null) || (texts.length != rowCount)) {
			throw new IllegalArgumentException();
		}

		for (int i = 0; i < texts.length; i++) {
			leftLabels[i].setText(texts[i]);
		}
	} // eof setLeftTexts()

	//text to populate the right column with
	void setRightTexts(String[] texts, int width) {
		if ( (texts == null) || (texts.length != rowCount)) {
			throw new IllegalArgumentException();
		}

		for (int i = 0; i < texts.length; i++) {
			// A width of zero never adds spaces, because padLeft pads only by width minus text
			// length.
			if (width < 0) { // assume if negative, then don't align
				rightLabels[i].setText(texts[i]);
			} else {
				rightLabels[i].setText(padLeft(texts[i], width));
			}
		}
	} // eof setRightTexts()

	//pad on left to a fixed length
	private String padLeft(String substr, int length) {
		// Text longer than the target length comes back whole rather than cut, and null stays
		// null. For example, padLeft("42", 5) gives three spaces followed by "42".
		if ( (substr == null) || (substr.length() > length)) {
			return substr;
		}

		int amtToPad = length - substr.length();
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < amtToPad; i++) {
			buf.append(' ');
		}

		buf.append(substr);
		return buf.toString();
	} // eof padLeft

	//---------------------------------------------------
	// Private protocol
	//---------------------------------------------------

	//there'll be two columns, left and right, representing a property
	//and value label
	private void buildLayout() {
		//sets up the grid
		GridBagLayout gridbag_ = new GridBagLayout();
		this.setLayout(gridbag_);

		for (int i = 0; i < rowCount; i++) {
			//using left text as title
			leftLabels[i] = new JLabel();
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = i;
			c.gridwidth = 1;
			c.gridheight = 1;
			// Only the left column has horizontal weight, so it takes all extra width and the
			// values stay against the right edge.
			c.weightx = 0.5;
			c.weighty = .1;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.NORTHWEST;
			// The 10-pixel right inset separates names from values; the right column uses 5
			// pixels.
			c.insets = new Insets(0, 0, 0, 10);
			gridbag_.setConstraints(leftLabels[i], c);
			this.add(leftLabels[i]);

			rightLabels[i] = new JLabel();
			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = i;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 0.0;
			c.weighty = .1;
			c.fill = GridBagConstraints.VERTICAL;
			c.anchor = GridBagConstraints.NORTHEAST;
			c.insets = new Insets(0, 0, 0, 5);
			gridbag_.setConstraints(rightLabels[i], c);
			this.add(rightLabels[i]);
		}
	} // eof buildLayout()
} // eof TwoColumnPanel.java
