/*
 * Hosts two tabs that switch between a spring-festival fragment and a couplet fragment inside one
 * container. Both fragments are created once in initView and reused. addFra adds a fragment on its
 * first showing, shows it on later ones and hides the previous one. curFra remembers which
 * fragment is visible, so each switch hides exactly the one that was showing.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class SpringFestivalActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private FontTextView chun;
    private FontTextView lian;
    private Fragment fraChun;
    private Fragment fraLian;
    private Fragment curFra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sping_festival);
        initView();
    }

    private void initView() {
        chun = findViewById(R.id.sp_chun);
        lian = findViewById(R.id.sp_lian);
        chun.setTextSize(25);
        lian.setTextSize(25);
        chun.setTypeface();
        lian.setTypeface();
        // Marks the first tab as selected to match fraChun, which is added right after.
        chun.setSelected(true);
        chun.setOnClickListener(this);
        lian.setOnClickListener(this);
        fraChun = new SpringChunFragment();
        fraLian = new SpringLianFragment();
        addFra(fraChun);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sp_chun: {
                chun.setSelected(true);
                lian.setSelected(false);
                addFra(fraChun);
            }
            break;
            case R.id.sp_lian: {
                chun.setSelected(false);
                lian.setSelected(true);
                addFra(fraLian);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds one transaction that adds or shows the requested fragment and hides the current one,
     * then records the requested fragment as current.
     */
    private void addFra(Fragment showFragment) {
        FragmentManager fmanager = getSupportFragmentManager();
        FragmentTransaction ft = fmanager.beginTransaction();
        if (showFragment.isAdded()) {
            ft.show(showFragment);
        } else {
            ft.add(R.id.sp_content, showFragment, "");
        }
        // Tapping the tab that is already shown hides nothing, so the same fragment stays visible.
        if (curFra != null && curFra != showFragment) {
            ft.hide(curFra);
        }
        ft.commit();
        curFra = showFragment;
    }

}
