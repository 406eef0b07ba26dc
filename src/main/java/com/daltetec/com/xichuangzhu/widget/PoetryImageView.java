/*
 * ImageView that shows the original drawable first, then swaps between the selected and original
 * resources given at construction when setPoSelect is called.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.widget.ImageView;

public class PoetryImageView extends ImageView {
  private int selRes, res;
  private String type;

  public PoetryImageView(Context context, int selId, int oriId) {
    super(context);

    selRes = selId;
    res = oriId;
    setImageResource(res);
  }

  public void setPoSelect(boolean isSel) {
    if (isSel) {
      setImageResource(selRes);
    } else {
      setImageResource(res);
    }
  }

}
