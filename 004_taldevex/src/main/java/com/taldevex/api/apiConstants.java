package com.taldevex.api;

/**
 * Constants shared by the api classes; the bound parameters implement it.
 */
public interface apiConstants {
}
