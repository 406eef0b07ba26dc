/*
 * Hosts one fragment of liked or collected items, picked by the integer type extra, which defaults
 * to 0, and sets the header title to match. The fragment is added to R.id.coll_content only on a
 * fresh start, so a recreated activity shows the fragment the framework restored.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.CollectPostFragment;
import com.daltetec.com.xichuangzhu.fragment.PoetryListOtherFragment;
import com.daltetec.com.xichuangzhu.me.LikeQuoteFragment;
import com.daltetec.com.xichuangzhu.me.LikeWorksFragment;

public class CollectReviewActivity extends XCZBaseFragmentActivity implements View.OnClickListener{

	private TextView coll_title;
	private int type;
	private Fragment fragment = null;
	private FrameLayout frameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_review);

		coll_title = (TextView) findViewById(R.id.coll_title);

		// Mapping: 0 gives LikeQuoteFragment, 1 gives CollectPostFragment, 2 and 3 both give
		// LikeWorksFragment, and 4 gives PoetryListOtherFragment.
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case 0:
			coll_title.setText(getResources().getString(R.string.home_tab_review));
			fragment = new LikeQuoteFragment();
			break;

		case 1:
			coll_title.setText(getResources().getString(R.string.home_tab_day));
			fragment = new CollectPostFragment();
			// CollectPostFragment gets an empty Bundle, so its arguments are present but hold no
			// keys.
			Bundle args = new Bundle();
			fragment.setArguments(args);
			break;

		case 2:
			coll_title.setText("作品");
			fragment = new LikeWorksFragment();
			Bundle args2 = new Bundle();
			// Cases 2 and 3 differ only in this type argument, 0 for works and 1 for authors,
			// which LikeWorksFragment reads to decide what to list.
			args2.putInt("type", 0);
			fragment.setArguments(args2);
			break;
		case 3:
			coll_title.setText("作者");
			fragment = new LikeWorksFragment();
			Bundle args3 = new Bundle();
			args3.putInt("type", 1);
			fragment.setArguments(args3);
			break;
		case 4:
			coll_title.setText("收藏的诗单");
			fragment = new PoetryListOtherFragment();
			break;
		}
		// Any type outside 0 to 4 leaves fragment null, and adding a null fragment makes the
		// transaction throw. A recreated screen keeps the fragment it restored.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.coll_content, fragment, "").commit();
	}

	public void onComeBackForFinish(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
