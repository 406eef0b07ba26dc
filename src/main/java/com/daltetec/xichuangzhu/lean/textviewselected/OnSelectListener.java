package com.daltetec.xichuangzhu.lean.textviewselected;

/**
 * Callbacks receive the selected text itself, not its offsets.
 */
public interface OnSelectListener {

  void onTextSelected(CharSequence content);

  void onSearch(CharSequence content);

  void onExcerptClicked(CharSequence content);

}
