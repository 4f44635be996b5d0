package com.taldevex.tools;

/**
 * The controller of a wizard (toolsWizardInterface): it decides which page comes next and which
 * navigation buttons are enabled. toolsSimpleWizardController is the basic implementation.
 */
public interface toolsWizardController
{
}
