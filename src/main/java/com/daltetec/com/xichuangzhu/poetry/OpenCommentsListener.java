/*
 * Click handler that opens CommentKindsActivity for the detail screen's work, passing
 * PoetryDetailAct's simple name as "from" and the work's string form keyed by the Works class
 * name; workItem must be non-null at click time.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.view.View;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

class OpenCommentsListener implements View.OnClickListener{

    final PoetryDetailAct activity;

    OpenCommentsListener(PoetryDetailAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CommentKindsActivity.class);
        intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
        intent.putExtra(Works.class.getSimpleName(), activity.workItem.toString());
        activity.startActivity(intent);
    }
}
