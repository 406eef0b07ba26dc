/*
 * Handles taps in a picture-source list for a share template. The first item opens
 * ExcerptPictureActivity the same way BaseTemplate.chosePicture does. The second asks the hosting
 * share activity to pick a picture with the given crop flag. Every tap then closes the alert
 * through the activity.
 */
package com.daltetec.xichuangzhu.lean.vip.shareviews;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.vip.ExcerptPictureActivity;
import com.daltetec.xichuangzhu.lean.vip.ExcerptShareActivity;
import com.daltetec.xichuangzhu.lean.vip.PoetryShareActivity;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final BaseTemplate template;
    final boolean needCrop;
    final XCZBaseFragmentActivity mainAct;

    ItemClickListener(BaseTemplate ft, boolean cp, XCZBaseFragmentActivity act) {
        template = ft;
        needCrop = cp;
        mainAct = act;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int pos,
                            long id) {
        switch (pos) {
            case 0:
                // Request codes 103 and 104 match the ones chosePicture uses, so the activity
                // handles both results the same way. Other contexts start nothing.
                if(template.context instanceof ExcerptShareActivity){
                    ((ExcerptShareActivity)template.context).startActivityForResult(new Intent(template.context, ExcerptPictureActivity.class), 103);
                }else if(template.context instanceof PoetryShareActivity){
                    ((PoetryShareActivity)template.context).startActivityForResult(new Intent(template.context, ExcerptPictureActivity.class), 104);
                }
                break;
            case 1:
                if(template.context instanceof ExcerptShareActivity){
                    ((ExcerptShareActivity)template.context).choosePic(needCrop);
                }else if(template.context instanceof PoetryShareActivity){
                    ((PoetryShareActivity)template.context).choosePic(needCrop);
                }
                break;
            default:
                break;
        }
        // Runs for every position, including ones with no action, so the list always closes after
        // a tap.
        mainAct.hideAlert();
    }
}
