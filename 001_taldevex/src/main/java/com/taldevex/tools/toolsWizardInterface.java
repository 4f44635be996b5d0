package com.taldevex.tools;

import java.awt.Component;

/**
 * A wizard: a sequence of pages, one of them shown, with navigation buttons. Its controller
 * (toolsWizardController) moves between the pages.
 */
public interface toolsWizardInterface
{
	/**
	 * The page at the index (0 is the first page).
	 */
	public Component getComponentAt(int index);

	/**
	 * The index of the page shown.
	 */
	public int getSelectedIndex();

	public int getPageCount();

	/**
	 * Enables or disables the navigation buttons as the controller now answers.
	 */
	public void updateButtonsState();
}
