package com.taldevex.optdirect;

/** Base class of option list entries. */
public abstract class OptionItem {

}
