/*
 * Overrides the picture selector's main select text color with the app's apply color, read through
 * the application context.
 */
package com.daltetec.com.xichuangzhu.picturer;

import com.daltetec.com.xichuangzhu.R;
import com.valdafen.commonlib.utils.AppUtils;

public class SelectMainStyle extends com.luck.picture.lib.style.SelectMainStyle {
    @Override
    public int getSelectTextColor() {
        return AppUtils.appContext.getResources().getColor(R.color.color_picture_apply);
    }

}
