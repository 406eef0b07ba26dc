/*
 * Hosts two practice fragments in one container, a full-text one tagged "full" and a
 * single-character one tagged "single", and switches between them. Both get the same arguments
 * built from the launching intent's isPoetry and text extras. On first creation, only the fragment
 * chosen by Constant.handPosition is added. After a restore, the fragment manager already holds
 * the ones it had, and the other is added later by changeFragment.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.os.Bundle;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;

public class TabletWriteActivity extends XCZBaseFragmentActivity {
	/**
	 * Read by TabletFieldView as the area it lays text into.
	 */
	public static int parentHeight;
	public static int parentWidth;
	private boolean isPoetry = false;
	private TabletWriteFragment fullFragment;
	private HandWriteFragment singleFragment;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablet_write);
        isPoetry = getIntent().getBooleanExtra("isPoetry", false);
        String text = getIntent().getStringExtra("text");
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isPoetry", isPoetry);
        mBundle.putString("text", text);
        // Looked up by tag first, so that after recreation the manager's existing instance is
        // reused instead of a duplicate being added.
        singleFragment = (HandWriteFragment) getSupportFragmentManager().findFragmentByTag("single");
        if(singleFragment == null) {
        	singleFragment = new HandWriteFragment();
        	singleFragment.setArguments(mBundle);
        }
        fullFragment = (TabletWriteFragment) getSupportFragmentManager().findFragmentByTag("full");
        if(fullFragment == null) {
        	fullFragment = new TabletWriteFragment();
        	fullFragment.setArguments(mBundle);
        }
        // A fragment created above during a restore stays unattached until changeFragment adds it.
        if(savedInstanceState != null) {
        	// restored fragments are already in the manager
        }else if(Constant.handPosition ==0) {
        	getSupportFragmentManager().beginTransaction().add(R.id.hand_content, fullFragment, "full").commit();
        }else {
        	getSupportFragmentManager().beginTransaction().add(R.id.hand_content, singleFragment, "single").commit();
        }
    }
	/**
	 * Stores the choice in the static Constant.handPosition, so the next onCreate opens on the
	 * same fragment. Fragments are hidden rather than removed, and the target is added only on
	 * first use, so switching back reuses the same instance.
	 */
	public void changeFragment(int position){
		Constant.handPosition = position;
		if(position ==0) {
			if(fullFragment.isAdded()){
				if(singleFragment.isAdded())
					getSupportFragmentManager().beginTransaction().show(fullFragment).hide(singleFragment).commit();
				else
					getSupportFragmentManager().beginTransaction().show(fullFragment).commit();
			}else {
				if(singleFragment.isAdded())
					getSupportFragmentManager().beginTransaction().add(R.id.hand_content, fullFragment, "full").hide(singleFragment).commit();
				else
					getSupportFragmentManager().beginTransaction().add(R.id.hand_content, fullFragment, "full").commit();
			}
        }else {
        	if(singleFragment.isAdded()){
				if(fullFragment.isAdded())
					getSupportFragmentManager().beginTransaction().show(singleFragment).hide(fullFragment).commit();
				else
					getSupportFragmentManager().beginTransaction().show(singleFragment).commit();
			}else {
				if(fullFragment.isAdded())
					getSupportFragmentManager().beginTransaction().add(R.id.hand_content, singleFragment, "single").hide(fullFragment).commit();
				else
					getSupportFragmentManager().beginTransaction().add(R.id.hand_content, singleFragment, "single").commit();
			}
        }
	}
}
