package com.daltetec.com.xichuangzhu.handpractice;

/**
 * Callbacks from CharacterPresenter to the practice screen: a swatch was chosen in one of the two
 * colour menus, or the next page of characters was added to the lists.
 */
public interface CharacterListener {

    void onSelectPenColor(ColorModel model);

    void onSelectCanvasColor(ColorModel model);

    void loadMore();
}
