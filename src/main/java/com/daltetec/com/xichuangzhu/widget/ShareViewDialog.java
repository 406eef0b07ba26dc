/*
 * Bottom-anchored share sheet: doShare stores what to share and a share kind, then builds one
 * icon-and-label item per target into the layout's container. Five platform targets are always
 * added. A copy-link item is added for kind 1 with a non-null URL, and a save-picture item is
 * added whenever a bitmap or view is held. Tapping an item either saves the image, copies the URL
 * to the clipboard, or passes the stored content to the ShareUtil call matching the kind, and then
 * closes the dialog. onCreate only sizes and places the window.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenshotUtil;
import com.daltetec.com.xichuangzhu.utils.ShareUtil;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class ShareViewDialog extends Dialog {

	private List<MyModel> modelList = new ArrayList<>();
	private LinearLayout shareMain;
	private TextView cancel;
	private String targetUrl = "";
	private String userImg = "";
	private String title;
	private String content;
	private int shType;
	private View screenShotView;
	private int isAdd = 0;
	private Activity context;
	private Bitmap bitmap;
	private int drawable;
	public ShareViewDialog(Context context) {
		super(context, R.style.AlertChooser);
		// The cast means the context passed in must be an Activity, otherwise construction throws
		// ClassCastException.
		this.context = (Activity)context;
	}

	/**
	 * 进去就直接分享
	 *
	 * @param shareType
	 *            不同的type代表不同的分享内容
	 *            1——链接 2——bitmap 3——drawable资源 4——view截图 5——图片地址 6——视频
	 */
	public void doShare(int shareType, String target, String image, String title,
                        String content, Bitmap bit, int drawable, View v, int isAdd) {
		// The fields must be set before initView, since both the item list and the click handlers
		// read them; calling doShare again rebuilds the content view from the new values.
		shType = shareType;
		targetUrl = target;
		userImg = image;
		this.title = title;
		this.content = content;
		this.screenShotView = v;
		this.drawable = drawable;
		bitmap = bit;
		this.isAdd = isAdd;
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Stretches the window to the full screen width and pins it to the bottom edge with no
		// offset, so it shows as a bottom panel.
		lp.width = Utils.getScreenWidth(context);
		lp.gravity = Gravity.BOTTOM;
		lp.y = 0;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 动态的add view 看看把list取出来，查看所有的model然后顺次add进来
	 */
	private void initView() {
		setContentView(R.layout.share_dialog_layout);
		shareMain = (LinearLayout) findViewById(R.id.share_main);
		cancel = (TextView) findViewById(R.id.share_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Clearing keeps items from piling up when doShare runs more than once on the same dialog.
		modelList.clear();
		modelList.add(new MyModel(context.getString(R.string.sharetosina),
				R.drawable.umeng_socialize_sina, SHARE_MEDIA.SINA));
		modelList.add(new MyModel(context.getString(R.string.sharetowechat),
				R.drawable.umeng_socialize_wechat, SHARE_MEDIA.WEIXIN));
		modelList.add(new MyModel(context.getString(R.string.sharetocircle),
				R.drawable.umeng_socialize_wxcircle,
				SHARE_MEDIA.WEIXIN_CIRCLE));
		modelList.add(new MyModel(context.getString(R.string.sharetoqq),
				R.drawable.umeng_socialize_qq, SHARE_MEDIA.QQ));
		modelList.add(new MyModel(context.getString(R.string.sharetozong),
				R.drawable.umeng_socialize_qzone, SHARE_MEDIA.QZONE));
		// Copy-link appears only for kind 1 with a URL; its null media marks it as a local action
		// rather than a platform.
		if (shType == 1 && targetUrl != null) {
			modelList.add(new MyModel(context.getString(R.string.copylink),
					R.drawable.umeng_copy, null));
		}
		// Save-picture is offered whenever a bitmap or view is set, whatever the kind.
		if (bitmap !=null || screenShotView != null) {
			modelList
					.add(new MyModel(context.getString(R.string.savepic),
							R.drawable.umeng_savep, null));
		}
		for (final MyModel myModel : modelList) {
			View view = View.inflate(context, R.layout.share_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.share_iv);
			TextView name = (TextView) view.findViewById(R.id.share_txt);
			img.setImageResource(myModel.getRes());
			name.setText(myModel.getName());
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The two extra items carry no media, so actions are told apart by comparing
					// the label with the localized string; when saving, a bitmap takes priority
					// over the view.
					if (myModel.getName().equals(context.getString(R.string.savepic))
							) {
						if (bitmap != null) {
							ScreenshotUtil.saveBitmap(context, bitmap);
						} else if  (screenShotView != null) {
							ScreenshotUtil.saveBitmapView(context, screenShotView,isAdd);
						}
					} else if (myModel.getName().equals(context.getString(R.string.copylink))) {
						// Gets a handle to the clipboard service.
						ClipboardManager clipboard = (ClipboardManager)
								context.getSystemService(Context.CLIPBOARD_SERVICE);
						// Creates a new text clip to put on the clipboard
						ClipData clip = ClipData.newPlainText("text", targetUrl);
						// Set the clipboard's primary clip.
						clipboard.setPrimaryClip(clip);
						Toast.makeText(context,"复制成功",Toast.LENGTH_SHORT).show();
					} else {
						// Picks the ShareUtil call by kind: 1 shares the link with image, title
						// and text, 2 the bitmap, 3 the drawable id, 4 the view with isAdd, 5 the
						// image address, and 6 a video; any other kind shares nothing.
						if (shType == 1) {
							ShareUtil.share(myModel.getShare_media(), context,
									targetUrl, userImg, title, content);
						} else if (shType == 2) {
							ShareUtil
									.share(myModel.getShare_media(), context, bitmap);
						} else if (shType == 3) {
							ShareUtil
									.share(myModel.getShare_media(), context, drawable);
						} else if (shType == 4) {
							ShareUtil
									.share(myModel.getShare_media(), context, screenShotView,isAdd);
						} else if (shType == 5) {
							ShareUtil
									.share(myModel.getShare_media(), context, userImg);
						} else if (shType == 6) {
							ShareUtil
									.shareVideo(myModel.getShare_media(), context, targetUrl, userImg, title, content);
						}
					}
					// Runs after every branch, so one tap both performs the action and closes the
					// sheet.
					dismiss();
				}
			});
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each item gets 20dp above and below and 12dp on each side, converted to pixels for
			// the current screen.
			lParams.bottomMargin = ScreenUtils.dip2px(context, 20);
			lParams.topMargin = ScreenUtils.dip2px(context, 20);
			lParams.leftMargin = ScreenUtils.dip2px(context, 12);
			lParams.rightMargin = ScreenUtils.dip2px(context, 12);
			shareMain.addView(view, lParams);
		}
	}
}
