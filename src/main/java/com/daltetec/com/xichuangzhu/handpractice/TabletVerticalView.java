/*
 * A plain View with only the inflation constructor and no drawing of its own.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TabletVerticalView  extends View{

	public TabletVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
