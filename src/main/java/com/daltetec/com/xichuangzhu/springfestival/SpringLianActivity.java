/*
 * Displays one couplet taken from the intent's serialized extra and fades in its horizontal
 * scroll, then its upper line, then its lower line. The couplet's owner also sees edit and delete
 * buttons. Edit opens AddCoupletActivity with request code 101, and onActivityResult swaps in the
 * returned couplet and replays update. Delete removes the object through AVCloudApiUtils and sets
 * the shared Constant.hasAddCouplet flag. A toggle switches the horizontal scroll between its
 * stored and reversed order, and the share button hands the couplet layout to the inherited share
 * popup.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.DeleteCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

public class SpringLianActivity extends XCZBaseFragmentActivity {

    private ImageView share;
    private LinearLayout shareLian;
    private ToggleButton toggleButton;
    private FontTextView top;
    private FontTextView bot;
    private FontTextView hor;
    /**
     * Replaced by the edited copy when AddCoupletActivity returns. Every view update reads from
     * it.
     */
    private Couplet couplet;
    private TextView edit;
    private TextView delete;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spring_lian);
        String str = getIntent().getStringExtra("couplet");
        couplet = (Couplet) AVCloudApiUtils.convertAVObject(str);
        // When the extra does not convert to a couplet, initView is skipped, and the layout is
        // shown without listeners or text.
        if (couplet == null) {
            return;
        }
        initView();
    }

    private void initView() {
        toggleButton = findViewById(R.id.hor_togg);
        share = findViewById(R.id.spring_share);
        shareLian = findViewById(R.id.share_lian);
        edit = findViewById(R.id.lian_edit);
        delete = findViewById(R.id.lian_delete);
        top = findViewById(R.id.cou_top);
        bot = findViewById(R.id.cou_bot);
        hor = findViewById(R.id.cou_hor);

        top.setTypeface();
        bot.setTypeface();
        hor.setTypeface();
        // The two vertical lines start invisible and appear only when their fade-in runs. horiAnim
        // makes the horizontal scroll visible itself.
        top.setVisibility(View.INVISIBLE);
        bot.setVisibility(View.INVISIBLE);
        bot.setVisibility(View.INVISIBLE);
        top.setTextSize(28);
        bot.setTextSize(28);
        hor.setTextSize(28);
        findViewById(R.id.spring_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the inherited share fields, using shareLian as screenShotView with isAdd 2
                // and shType 4, before opening the popup.
                screenShotView = shareLian;
                isAdd = 2;
                shType = 4;
                showSharePopupWindow();
            }
        });

        // Edit and delete are shown only when the signed-in user's objectId equals that of the
        // couplet's user.
        if (AVUser.getCurrentUser() != null &&
                AVUser.getCurrentUser().getObjectId().equals(couplet.getUser().getObjectId())) {
            delete.setVisibility(View.VISIBLE);
            edit.setVisibility(View.VISIBLE);
        }

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the couplet as a string extra. Request code 101 is the one
                // onActivityResult checks for.
                startActivityForResult(new Intent(SpringLianActivity.this, AddCoupletActivity.class)
                        .putExtra("couplet", couplet.toString()), 101);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AVCloudApiUtils.deleteInBackground(couplet, new DeleteCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            showToastInfo("删除成功");
                            // Sets the same static flag that AddCoupletActivity sets after a save.
                            Constant.hasAddCouplet = true;
                            finish();
                        } else {
                            showToastInfo("删除失败");
                        }
                    }
                });
            }
        });

        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the scroll as stored, and unchecked shows it reversed. For
                // example, "春回大地" becomes "地大回春".
                if (b) {
                    hor.setText(couplet.getHorizon());
                } else {
                    // 反转横批
                    hor.setText(new StringBuilder(couplet.getHorizon()).reverse());
                }
                // Passing true fades in only the horizontal scroll, without restarting the chain
                // for the two vertical lines.
                horiAnim(true);
            }
        });
        update();

    }

    //修改值
    private void update() {
        // Writes all three texts from couplet, which also resets the scroll to its stored order
        // whatever the toggle shows.
        top.setText(couplet.getUp());
        bot.setText(couplet.getDown());
        hor.setText(couplet.getHorizon());
        // 依次淡入横批、上联、下联
        horiAnim(false);
    }

    /**
     * Fades the horizontal scroll from alpha 0 to 1 over 1000 ms. When isswitch is false, its end
     * starts topAnim, which in turn starts botAnim, so the full sequence takes 1000 + 500 + 500 =
     * 2000 ms.
     */
    private void horiAnim( final boolean isswitch) {
        hor.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(hor, "alpha", 0f, 1.0f);
        animator.setDuration(1000);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isswitch) {
                    topAnim();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Fades the upper line in over 500 ms and starts the lower line's fade when it ends.
     */
    private void topAnim() {
        top.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(top, "alpha", 0f, 1.0f);
        animator.setDuration(500);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                botAnim();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void botAnim() {
        // The last step of the chain, with nothing started after it.
        bot.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(bot, "alpha", 0f, 1.0f);
        animator.setDuration(500);
        animator.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the edit request with data replaces the couplet and reruns
        // the text update and fade-in.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data != null) {
                String str = data.getStringExtra("couplet");
                couplet = (Couplet) AVCloudApiUtils.convertAVObject(str);
                update();
            }
        }
    }
}
