/*
 * Switches between two fragments that share one frame: a GameTabFragment set up with the game kind
 * from the intent and shown first, and a GameListFragment that is added only when its tab is first
 * chosen. The two text tabs track which fragment is visible through their selected state, and
 * switching uses show and hide so each fragment keeps its state.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.GameListFragment;
import com.daltetec.com.xichuangzhu.fragment.GameTabFragment;

public class GameTabActivity extends XCZBaseFragmentActivity implements View.OnClickListener{
    private GameTabFragment tabFragment;
    private GameListFragment myFragment;
    private TextView tabView,myView;
    private int kind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_tab);
        // Kind 0 is used when the intent has no "kind" extra.
        kind = getIntent().getIntExtra("kind", 0);
        initView();
    }

    private void initView() {
        tabView = (TextView)findViewById(R.id.tab_view);
        tabView.setSelected(true);
        // Kinds 2, 3 and 100 set the first tab's title; any other kind keeps the title from the
        // layout.
        switch (kind){
            case 2:tabView.setText(getResources().getString(R.string.f_jielong));
                break;
            case 3:tabView.setText(getResources().getString(R.string.f_feihua));
                break;
            case 100:
                tabView.setText(R.string.f_dati);
                break;
        }

        myView = (TextView)findViewById(R.id.my_view);


        tabView.setOnClickListener(this);
        myView.setOnClickListener(this);

        tabFragment = new GameTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("kind", kind);
        tabFragment.setArguments(bundle);

        myFragment = new GameListFragment();
        // The same Bundle is reused, so myFragment gets both the kind and type 2.
        bundle.putInt("type", 2);
        myFragment.setArguments(bundle);

        // Only the first fragment is added up front; the second waits until its tab is picked.
        getSupportFragmentManager().beginTransaction().add(R.id.game_frame,tabFragment,"").commit();
    }

    public void onComeBackForFinish(View view){
        finish();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Tapping the tab that is already selected does nothing, so no transaction is
            // repeated.
            case R.id.tab_view:if(tabView.isSelected()) return;
                tabView.setSelected(true);
                myView.setSelected(false);
                switchFrag(0);
                break;
            case R.id.my_view:if(myView.isSelected()) return;
                tabView.setSelected(false);
                myView.setSelected(true);
                switchFrag(1);
                break;
        }

    }
    private void switchFrag(int index){
        if(index==1){
            // After the first switch myFragment is already added, so later switches only show it
            // rather than adding it again.
            if (myFragment.isAdded()){
                getSupportFragmentManager().beginTransaction()
                        .show(myFragment).hide(tabFragment).commit();
            }else {
                getSupportFragmentManager().beginTransaction().add(R.id.game_frame,myFragment,"")
                        .hide(tabFragment).commit();
            }

        }else {
            getSupportFragmentManager().beginTransaction().show(tabFragment)
                    .hide(myFragment).commit();
        }
    }
}
