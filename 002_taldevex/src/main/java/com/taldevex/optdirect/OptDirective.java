package com.taldevex.optdirect;

/**
 * Base class of the optimizer directives.
 */
public abstract class OptDirective
{
}
