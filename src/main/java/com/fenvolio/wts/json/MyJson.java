/*
 * Public-field holder in which i starts at 10 and h at 0. Every other field keeps Java defaults
 * until assigned.
 */
package com.fenvolio.wts.json;

public class MyJson {

    public int l;

    public String t; // 分页合计

    public int r; // 分页条目

    public String c; // 原生文字版本

    public int count; // 最新数据条数

    public String Tips;

    public boolean IsSuccess;

    public int ExtensionItem1; // 即时单量，提前单量 ,自取,如果为0时候，直接显示

    public int i = 10;  // 分页

    public int h;  // 获取手机加载高改字段 默认 0

    public boolean Data;  // 查询判断是否弹出列表
}
