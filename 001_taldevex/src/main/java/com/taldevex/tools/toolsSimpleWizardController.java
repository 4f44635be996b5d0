package com.taldevex.tools;

import java.awt.Component;
import java.beans.Beans;
import java.util.Vector;

/**
 * toolsSimpleWizardController is a basic implementation of toolsWizardController.
 * @see toolsWizardController
 */
public class toolsSimpleWizardController implements toolsWizardController
{

	// constructors

	/**
	 * Constructor
	 * @param wizard wizard that this controller is controlling
	 */
	public toolsSimpleWizardController(toolsWizardInterface wizard) {
		super();
		this.wizard = wizard;
	} // toolsSimpleWizardController


	// methods

	/**
	 * Prepares this controller for re-use. State information, such as the page stack,
	 * is reset.
	 */
	public void doPrepare() {
		stack.removeAllElements();
	} // doPrepare

	/**
	 * Prepares this controller for re-use. State information, such as the page stack,
	 * is reset. Then the page stack is filled up to the specified startAtPage.
	 * This allows a new wizard to re-use an already prepared controller and start off
	 * at a particular page.
	 * @param startAtPage the index of the page to set as the top of the stack
	 */
	public void doPrepare(int startAtPage) {
		doPrepare();
		for (int i=0; i < startAtPage; i++) {
			// After this the stack holds pages 0 to startAtPage-1, so getPreviousPage can step
			// back through them; startAtPage of 0 leaves the stack empty.
			stack.addElement(wizard.getComponentAt(i));
		}
	} // doPrepare

	/**
	 * Prepares the controller for the specified component.
	 * @param component component to prepare for
	 * @param action 1 for forward, 0 for backward
	 */
	public void preparePage(Component component, int action) {


		// if design time...
		if (!getIgnoreDesignTime() && Beans.isDesignTime()) {
			// we can't really have a page stack when we are laying out the wizard
			// so we will do nothing here
			return;
		}

		// Any action other than 1 or 0 leaves the stack unchanged.
		if (action == 1) {
			// going forward to a new page - push it on the stack
			stack.addElement(component);
		}
		else if (action == 0) {
			// going backward to a previous page
			// we must remove the top page off the stack
			if (stack.size() > 0) {
				// Popping an empty stack is skipped, so repeated backward moves cannot fail.
				stack.removeElementAt(stack.size()-1);
			}
		}

	}

	/**
	 * Called after the page has been shown. The specified component is the
	 * component that was shown.
	 * @param component component that was shown
	 * @see pageHidden
	 */
	public void pageShown(Component component) {
		// override in subclasses for more advanced controllers
	}

	/**
	 * Allows the page transition to be validated and/or cancelled.
	 * @param currentPage the page being hidden
	 * @param nextPage the page that is being moved to (shown)
	 * @param buttonPressed which button has been pressed: 0 previous, 1 next,
	 * 2 finish, 3 cancel, 4 help
	 * @return true if the transition is valid, otherwise false and the transition will
	 * be cancelled.
	 */
	public boolean validatePage(java.awt.Component currentPage, java.awt.Component nextPage,
				 				int buttonPressed)
	{
		// default behavior is to allow a transition only if the pressed button
		// is enabled; an overriding controller can put some code in here to deny
		// a transition when necessary

		switch (buttonPressed) {
			case 0:
				return isPreviousEnabled();
			case 1:
				return isNextEnabled();
			case 2:
				return isFinishEnabled();
			case 3:
				return isCancelEnabled();
			case 4:
				return isHelpEnabled();
			default:
				return false;
		}

	}

	/**
	 * Called prior to the page being hidden. the specified component is the
	 * component that will be hidden.
	 * @param component component that will be hidden
	 * @see pageShown
	 */
	public void pageHidden(Component component) {
		// override in subclasses for more advanced controllers
	}

	/**
	 * Called when the "Finish" button is pressed.
	 */
	public void doFinish() {
		// don't do anything
	}

	/**
	 * Called when the "Cancel" button is pressed.
	 */
	public void doCancel() {
		// don't do anything
	}

	/**
	 * Called when the "Help" button is pressed.
	 */
	public void doHelp() {
		// don't do anything
	}

	/**
	 * Returns if Previous button should be enabled.
	 * @return true if enabled else false
	 */
	public boolean isPreviousEnabled() {
		if (previousEnabled == 0) {
			return false;
		}
		if (previousEnabled == 1) {
			return true;
		}
		// In the default state (-1) the button follows the page chain: enabled only when a
		// previous page can be found.
		return (getPreviousPage() != null);
	}

	/**
	 * Returns if Next button should be enabled.
	 * @return true if enabled else false
	 */
	public boolean isNextEnabled() {
		if (nextEnabled == 0) {
			return false;
		}
		if (nextEnabled == 1) {
			return true;
		}
		return (getNextPage() != null);
	}

	/**
	 * Returns if Finish button should be enabled.
	 * @return true if enabled else false
	 */
	public boolean isFinishEnabled() {
		if (finishEnabled == 0) {
			return false;
		}
		if (finishEnabled == 1) {
			return true;
		}
		// In the default state Finish is enabled only on the last page; with no pages or no
		// selection (-1) it stays disabled.
		int selectedIndex = wizard.getSelectedIndex();
		int numPages = wizard.getPageCount();
		if (!getIgnoreDesignTime() && Beans.isDesignTime()) {
			return false;
		}
		else {
			if (numPages > 0 && selectedIndex != -1) {
				return (selectedIndex == (numPages-1));
			}
			else {
				return false;
			}
		}
	}

	/**
	 * Returns if Cancel button should be enabled.
	 * @return true if enabled else false
	 */
	public boolean isCancelEnabled() {
		if (cancelEnabled == 0) {
			return false;
		}
		if (cancelEnabled == 1) {
			return true;
		}
		if (!getIgnoreDesignTime() && Beans.isDesignTime()) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Returns if Help button should be enabled.
	 * @return true if enabled else false
	 */
	public boolean isHelpEnabled() {
		if (helpEnabled == 0) {
			return false;
		}
		if (helpEnabled == 1) {
			return true;
		}
		if (!getIgnoreDesignTime() && Beans.isDesignTime()) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Returns the page to hide and show when the "Previous" button is selected
	 * @return page to go to next
	 */
	public Component getPreviousPage() {

		// if we are laying out in the design tool we need to override
		// normal behavior and just move back one index

		if (!getIgnoreDesignTime() && Beans.isDesignTime()) {
			// if getPreviousPage was overridden, this wouldn't be called
			// so do the default
			int selectedIndex = wizard.getSelectedIndex();
			int numPages = wizard.getPageCount();
			// In design mode the stack is not used, so Previous just moves one index back, and
			// there is none from index 0.
			if ((numPages > 0) && (selectedIndex > 0)) {
				return wizard.getComponentAt(selectedIndex-1);
			}
			else {
				return null;
			}
		}
		else {
			// if we have a previous page assigned to the wizard, use it
			if (previousPage != null) {
				// Lookup order is the explicit page, then the explicit index, then the stack; the
				// first one set wins.
				return previousPage;
			}
			// if we have a previous page index assigned use that index
			if (previousPageIndex != -1) {
				return wizard.getComponentAt(previousPageIndex);
			}
			// otherwise, use stack
			if (stack.size() > 1) {
				// The top of the stack is the current page, so the previous page is the entry
				// below it; with one entry or none there is none.
				return (Component)stack.elementAt(stack.size()-2);
			}
			else {
				return null;
			}
		}

	}

	/**
	 * Returns the page to hide and show when the "Next" button is selected.
	 * If no page is selected yet, the first page is returned.
	 * @return page to go to next
	 */
	public Component getNextPage() {

		// if we are laying out in the design tool we need to override
		// normal behavior and just move the index forward

		int selectedIndex = wizard.getSelectedIndex();
		int numPages = wizard.getPageCount();

		if (!getIgnoreDesignTime() && Beans.isDesignTime()) {
			// Moves one index forward unless nothing is selected or the last page is showing.
			if ((numPages > 0) && (selectedIndex != -1) && (selectedIndex != (numPages-1))) {
				return wizard.getComponentAt(selectedIndex+1);
			}
			else {
				return null;
			}
		}
		else {
			// if we have a next page assigned to the wizard, use it
			if (nextPage != null) {
				return nextPage;
			}
			// if we have a next page index assigned use that index
			if (nextPageIndex != -1) {
				// An explicit index is passed to the wizard without a range check.
				return wizard.getComponentAt(nextPageIndex);
			}

			// otherwise... if we are not at the end...
			if ((numPages > 0) && (selectedIndex != -1) && (selectedIndex != (numPages-1))) {
				return wizard.getComponentAt(selectedIndex+1);
			}
			else {
				// we must be in first time display mode
				if ((numPages > 0) && (selectedIndex == -1)) {
					// A selection of -1 means nothing has been shown yet, so Next starts at page
					// 0.
					return wizard.getComponentAt(0);
				}
				else {
					return null;
				}
			}
		}
	}

	/**
	 * Sets the index for the previous page. This is only used if getPreviousPage
	 * is called and there is no page set via setPreviousPage().
	 * To reset back to the default indexing mechanism set the index to -1.
	 * @param index of page for "Previous" to go to
	 */
	public void setPreviousPageIndex(int index) {
		previousPageIndex = index;
	}

	/**
	 * Sets the index for the next page. This is only used if getNextPage
	 * is called and there is no page set via setNextPage().
	 * To reset back to the default indexing mechanism set the index to -1.
	 * @param index of page for "Next" to go to
	 */
	public void setNextPageIndex(int index) {
		nextPageIndex = index;
	}

	/**
	 * Sets page for Previous to go to - this will override any previous/next chaining.
	 * To reset back to the default mechanism set the page to null.
	 * @param c page for "Previous" to go to
	 */
	public void setPreviousPage(Component c) {
		previousPage = c;
	}

	/**
	 * Sets page for Next to go to - this will override any previous/next chaining.
	 * To reset back to the default mechanism set the page to null.
	 * @param c page for "Next" to go to
	 */
	public void setNextPage(Component c) {
		nextPage = c;
	}

	/**
	 * Enables or disables the "Previous" button.
	 * @param enabled true = enabled
	 */
	public void setPreviousEnabled(boolean enabled) {
		// An explicit enable or disable overrides the page-based default until resetChainInfo puts
		// it back to -1.
		previousEnabled = enabled?1:0;
		wizard.updateButtonsState();
	}

	/**
	 * Enables or disables the "Next" button.
	 * @param enabled true = enabled
	 */
	public void setNextEnabled(boolean enabled) {
		nextEnabled = enabled?1:0;
		wizard.updateButtonsState();
	}

	/**
	 * Enables or disables the "Finish" button.
	 * @param enabled true = enabled
	 */
	public void setFinishEnabled(boolean enabled) {
		finishEnabled = enabled?1:0;
		wizard.updateButtonsState();
	}

	/**
	 * Enables or disables the "Cancel" button.
	 * @param enabled true = enabled
	 */
	public void setCancelEnabled(boolean enabled) {
		cancelEnabled = enabled?1:0;
		wizard.updateButtonsState();
	}

	/**
	 * Enables or disables the "Help" button.
	 * @param enabled true = enabled
	 */
	public void setHelpEnabled(boolean enabled) {
		helpEnabled = enabled?1:0;
		wizard.updateButtonsState();
	}

	/**
	 * Used to reset the previous/next chain information which will
	 * cause one of the following to take effect:
	 * If the wizard has a stack then it will be used next time
	 * getPreviousPage or getNextPage is accessed by the wizard.
	 * If the stack information is also reset, then the next/previous
	 * will come from the order of the components/pages in the wizard.
	 * This is useful, for instance, if chain info is added to the
	 * controller and then a component is removed from the wizard.
	 * The enabled/disabled information of the buttons is reset as well.
	 */
	public void resetChainInfo() {
		// The page stack is left as it is; only doPrepare clears it.
		previousPage = null;
		previousPageIndex = -1;
		nextPage = null;
		nextPageIndex = -1;
		previousEnabled = -1;
		nextEnabled = -1;
		finishEnabled = -1;
		cancelEnabled = -1;
		helpEnabled = -1;
	}

	/**
	 * If set, this controller will ignore any setting the wizard may have
	 * concerning it being in design mode or runtime mode.
	 * @param ignoreDesignTime true to tell controller to ignore design time
	 * @see getIgnoreDesignTime
	 */
	public void setIgnoreDesignTime(boolean ignoreDesignTime) {
		this.ignoreDesignTime = ignoreDesignTime;
	}

	/**
	 * If set, this controller will ignore any setting the wizard may have
	 * concerning it being in design mode or runtime mode.
	 * @return true to tell controller to ignore design time
	 * @see setIgnoreDesignTime
	 */
	public boolean getIgnoreDesignTime() {
		return this.ignoreDesignTime;
	}

	// attributes

	protected toolsWizardInterface wizard;
	protected Vector stack = new Vector();
	protected int previousPageIndex = -1, nextPageIndex = -1;
	protected Component previousPage, nextPage;
	// -1 = decided by page state, 0 = disabled, 1 = enabled
	protected int previousEnabled = -1, nextEnabled = -1, finishEnabled = -1, cancelEnabled = -1, helpEnabled = -1;
	private boolean ignoreDesignTime = false;


}
