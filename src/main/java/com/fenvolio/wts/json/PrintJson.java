/*
 * Four public string fields, all null until assigned.
 */
package com.fenvolio.wts.json;

public class PrintJson {

  public String ShopName;
  public String PName;
  public String Time;
  public String PayType;
}
