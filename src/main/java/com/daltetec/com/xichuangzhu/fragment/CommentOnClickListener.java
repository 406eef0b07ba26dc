/*
 * Click handler that opens the comment-kinds screen for the host fragment's current work. It
 * passes the detail activity's simple class name as the "from" extra, and the work, serialized
 * with toString, under the Works simple class name.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.view.View;

import com.daltetec.com.xichuangzhu.poetry.CommentKindsActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

class CommentOnClickListener implements View.OnClickListener {
    final PoetryDetailFragment hostFragment;

    CommentOnClickListener(PoetryDetailFragment hostFragment) {
        this.hostFragment = hostFragment;
    }

    @Override
    public void onClick(View view) {
        // The work is read when the click happens, not when the listener is built, so the fragment
        // must already hold a loaded workItem.
        Intent postIntent = new Intent(hostFragment.getActivity(), CommentKindsActivity.class);
        postIntent.putExtra("from", PoetryDetailAct.class.getSimpleName());
        postIntent.putExtra(Works.class.getSimpleName(), hostFragment.workItem.toString());
        hostFragment.startActivity(postIntent);
    }
}
