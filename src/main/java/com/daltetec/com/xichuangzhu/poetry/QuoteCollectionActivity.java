/*
 * onCreate sets the title from home_tab_review and, on a fresh start only, adds a
 * LikeQuoteFragment to the content frame. onComeBackForFinish closes the screen.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.me.LikeQuoteFragment;

/**
 * The user's collected quotes (摘录), listed by LikeQuoteFragment.
 */
public class QuoteCollectionActivity extends XCZBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_like_collection);
		((TextView) findViewById(R.id.like_coll_title)).setText(R.string.home_tab_review);
		// Skipped when state is restored, since the fragment manager brings back the fragment it
		// already holds.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.like_coll_content, new LikeQuoteFragment()).commit();
		}
	}

	public void onComeBackForFinish(View view) {
		finish();
	}
}
