/*
 * Integer ids for bindable properties, which DataBinderMapperImpl's name table maps back to these
 * same names.
 */
package com.youdao.crackingenglish;

public class BR {
  public static final int _all = 0;
  public static final int enableLogin = 1;
}
