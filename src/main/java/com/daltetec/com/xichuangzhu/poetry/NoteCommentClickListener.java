/*
 * Click handler that opens the comment kinds screen from poetry detail, passing the caller's
 * simple class name under "from" and the current work's string form under the Works class's simple
 * name.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.view.View;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

class NoteCommentClickListener implements View.OnClickListener {
    final PoetryDetailAct detail;

    NoteCommentClickListener(PoetryDetailAct detail){
        this.detail = detail;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(detail, CommentKindsActivity.class);
        intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
        intent.putExtra(Works.class.getSimpleName(), detail.workItem.toString());
        detail.startActivity(intent);
    }

}
