/*
 * onCreate sets the 作者 title. On a fresh start only, it adds one LikeWorksFragment with argument
 * type 1 to the content frame. onComeBackForFinish closes the screen.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.me.LikeWorksFragment;

/**
 * The user's liked authors, listed by LikeWorksFragment in its author mode (type 1).
 */
public class AuthorCollectionActivity extends XCZBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_like_collection);
		((TextView) findViewById(R.id.like_coll_title)).setText("作者");
		// Skipped on recreation, where the fragment manager restores the fragment already added,
		// so no second copy is stacked.
		if (savedInstanceState == null) {
			LikeWorksFragment fragment = new LikeWorksFragment();
			Bundle args = new Bundle();
			args.putInt("type", 1);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.like_coll_content, fragment).commit();
		}
	}

	public void onComeBackForFinish(View view) {
		finish();
	}
}
