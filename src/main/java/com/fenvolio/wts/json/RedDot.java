/*
 * Three int fields: i starts at 10, while c and d start at 0.
 */
package com.fenvolio.wts.json;

public class RedDot {

    public int c;

    public int i = 10;

    public int d; // 分页
}
