/*
 * Holds integer ids for data-binding variables; ViewRecordBinding.setVariable maps id 2 to
 * greenButton and id 4 to recording.
 */
package com.youdao.ydvoicescore;

public class BR {
  public static final int _all = 0;
  public static final int channel = 1;
  public static final int greenButton = 2;
  public static final int question = 3;
  public static final int recording = 4;
  public static final int result = 5;
  public static final int section = 6;
  public static final int teacher = 7;
}
