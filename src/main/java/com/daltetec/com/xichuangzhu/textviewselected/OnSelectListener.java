/*
 * Callbacks that each receive a piece of selected text, one callback per action the host can take
 * on it.
 */
package com.daltetec.com.xichuangzhu.textviewselected;

public interface OnSelectListener {

  void onTextSelected(CharSequence content);

  void onSearch(CharSequence content);

  void onExcerptClicked(CharSequence content);

  void onWriteNote(CharSequence content);

  void onPractice(CharSequence content);

}
