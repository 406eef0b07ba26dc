/*
 * Supplies the picture selector's bottom bar with the app's colors. The preview-select text uses
 * the apply color, and the selected-count number is white on a round drawable. Each color is
 * resolved through the application context.
 */
package com.daltetec.com.xichuangzhu.picturer;

import com.daltetec.com.xichuangzhu.R;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.valdafen.commonlib.utils.AppUtils;

public class BottomSelectorStyle extends BottomNavBarStyle {

    @Override
    public int getBottomPreviewSelectTextColor() {
        return AppUtils.appContext.getResources().getColor(R.color.color_picture_apply);
    }

    @Override
    public int getBottomSelectNumTextColor()
    {
        return AppUtils.appContext.getResources().getColor(R.color.white);
    }

    @Override
    public int getBottomSelectNumResources() {
        //选中的圆形背景
        return R.drawable.select_picture_circle_bg;
    }

}
