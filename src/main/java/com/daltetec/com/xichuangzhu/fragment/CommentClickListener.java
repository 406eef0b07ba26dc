/*
 * Opens the comment-kinds screen when the bound view is clicked. The intent carries the caller's
 * class name under "from" and the fragment's current work, as text, under the Works simple name.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.view.View;

import com.daltetec.com.xichuangzhu.poetry.CommentKindsActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

class CommentClickListener implements View.OnClickListener {
    final PoetryDetailFragment fragment;

    CommentClickListener(PoetryDetailFragment poetryDetailFragment) {
        fragment = poetryDetailFragment;
    }

    public void onClick(View v) {
        Intent intent1 = new Intent(fragment.getActivity(), CommentKindsActivity.class);
        intent1.putExtra("from", PoetryDetailAct.class.getSimpleName());
        // The work is read from the fragment at click time rather than at construction, so the
        // work shown when the user taps is the one sent.
        intent1.putExtra(Works.class.getSimpleName(),fragment.workItem.toString());
        fragment.startActivity(intent1);
    }
}
