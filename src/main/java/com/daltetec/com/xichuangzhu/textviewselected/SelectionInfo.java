/*
 * Mutable holder for one selection: start and end offsets plus the selected text as a string.
 */
package com.daltetec.com.xichuangzhu.textviewselected;

public class SelectionInfo {

  public int mStart;
  public int mEnd;

  public String mSelectionContent;

}
