/*
 * A single-line EditText that shows a search icon on its left and clears its text when a touch is
 * released over whatever drawable sits in its right compound slot. It tracks focus itself, and on
 * each text change while focused it sets the right slot to nothing through setClearIconVisible. It
 * also builds a horizontal shake animation that callers can attach to the view.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.Utils;

public class AutoClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * Drawable placed in the right compound slot when setClearIconVisible(true) is called.
     */
    private Drawable mClearDrawable;
    /**
     * Holds the view's focus as last reported to onFocusChange; onTextChanged reads it.
     */
    private boolean hasFoucs;

    public AutoClearEditText(Context context) {
        this(context, null);
    }

    public AutoClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public AutoClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        
        // Bounds are in pixels from dip2px: left 5dp, top 0, right 25dp and bottom 20dp, which
        // gives a 20 by 20 dp icon offset 5dp to the right. setCompoundDrawables uses these bounds
        // as they are, so they must be set first.
        Drawable d = getResources().getDrawable(R.drawable.search);

        d.setBounds(Utils.dip2px(getContext(),5), Utils
                .dip2px(getContext(),0), Utils.dip2px(getContext(),25),
                Utils.dip2px(getContext(),20));

        setCompoundDrawables(d, null, null, null);
        
        // Starts with the right slot empty, so the clear area checked in onTouchEvent is inactive.
        setClearIconVisible(false);

        setOnFocusChangeListener(this);

        addTextChangedListener(this);
        setMaxLines(1);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The right-drawable hit area runs from the width minus the total right padding (padding
        // plus drawable and gap) to the width minus the plain right padding. For example, width
        // 300, total right padding 60 and padding 10 give x in (240, 290). Only release events
        // clear the text, and every event still goes to super so normal cursor handling runs.
        if(event.getAction() == MotionEvent.ACTION_UP){
            if(getCompoundDrawables()[2] != null && (event.getX() > getWidth() - getTotalPaddingRight() && (event.getX() <getWidth() - getPaddingRight()))){
                setText("");
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        hasFoucs = hasFocus;
    }


    /**
     * Keeps the left, top and bottom drawables and replaces only the right one.
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Only changes made while the view has focus touch the right slot.
        if(hasFoucs){
            setClearIconVisible(false);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setShakeAnimation(){
        this.setAnimation(shakeAnimation(5));
    }


    /**
     * Translates 0 to 10 px on x, and CycleInterpolator runs counts sine cycles over 1000 ms.
     * shakeAnimation(5) therefore gives five 200 ms swings between -10 and 10 px.
     */
    public static Animation shakeAnimation(int counts){
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }
}
