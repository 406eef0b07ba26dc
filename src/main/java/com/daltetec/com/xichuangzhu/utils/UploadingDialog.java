/*
 * Modal message dialog in the TransDialog style that neither the back key nor an outside touch can
 * dismiss, so its owner has to call dismiss. show and dismiss swallow any exception, for example
 * when the owning window is already gone. setText updates the message while the dialog is open.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class UploadingDialog extends Dialog {
	private TextView mTextView;
	
	public UploadingDialog(Context context, String message) {
		super(context, R.style.TransDialog);
		setContentView(R.layout.dialog_uploading);
		mTextView = (TextView) findViewById(R.id.message);
		mTextView.setVisibility(View.VISIBLE);
		mTextView.setText(message);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	
	public void setText(String text) {
		if (mTextView != null) {
			mTextView.setText(text);
			mTextView.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			
		}
	}
	
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {  
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			return false;
		}
	        return super.onTouchEvent(event);  
	   }  

	
}
