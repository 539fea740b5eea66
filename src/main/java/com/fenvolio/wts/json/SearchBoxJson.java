/*
 * Public-field holder; the string p and the int i stay null and 0 until set.
 */
package com.fenvolio.wts.json;

public class SearchBoxJson {

    // {"p":"21:43:32","i":1}

    public String p;

    public int i;
}
