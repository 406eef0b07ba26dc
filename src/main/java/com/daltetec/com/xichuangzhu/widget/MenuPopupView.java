/*
 * A popup menu that spans the screen width and the space below an anchor view. It lists strings in
 * a ListView and dims the rest with a translucent black background. The constructor inflates the
 * layout, hooks up the caller's item listener and sets the window options. show(View) builds the
 * adapter on first use, sizes the height to the area under the anchor and drops the popup there. A
 * touch listener on the root dismisses it when a release lands outside the list panel.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.List;

public class MenuPopupView extends PopupWindow{

	private PopupAdapter adapter;
	private ListView myLv;
	private Context myContext;
	private boolean myIsDirty = true;
	private View myMenuView;
	private List<String> myItems;
	private AdapterView.OnItemClickListener myOnItemClickListener;
	private LayoutInflater inflater = null;
	private LinearLayout popupLL;
	public MenuPopupView(Context context) {
		super();
	}
	public MenuPopupView(Context myContext, AdapterView.OnItemClickListener myOnItemClickListener, List<String> myItems) {
		inflater=(LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myMenuView=inflater.inflate(R.layout.top_popup,null);
		this.myContext = myContext;
		this.myItems = myItems;
		this.myOnItemClickListener = myOnItemClickListener;
		initWidget();
		setPopup();	
	}
	//初始化控件
		private void initWidget()
		{
			 myLv=(ListView) myMenuView.findViewById(R.id.popup_lv);
			 popupLL = (LinearLayout) myMenuView.findViewById(R.id.popup_layout);

			// Clicks go straight to the caller's listener; the popup does not dismiss itself on
			// selection.
			myLv.setOnItemClickListener(myOnItemClickListener);
		}
		
	private void setPopup()
	{
		setContentView(myMenuView);
		//设置弹出窗体的宽
		this.setWidth(ScreenUtils.getScreenWidth(myContext));
		
		// MATCH_PARENT is only a starting value; show() replaces it with the space below the
		// anchor.
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		
		//实例化一个ColorDrawable颜色为半透明黑色
		ColorDrawable dw = new ColorDrawable(0x33000000);
		
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		myMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				// The touch is compared with the panel's bottom and its left and right edges, in
				// the root's coordinates. A release below or beside the panel dismisses the popup,
				// and every touch reaching the root is consumed.
				int bottom=popupLL.getBottom();
				int top=popupLL.getLeft();
				int left=popupLL.getRight();
				
				System.out.println("--popupLL.getBottom()--:"+popupLL.getBottom());
				
				int y= (int) event.getY();
				int x= (int) event.getX();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y>bottom || x<top || x>left){
						System.out.println("---点击位置在列表下方--");
						dismiss();
					} 			
				}				
				return true;
			}
		});

	}
	public void show(View view){
		// The adapter is created once, on the first show, over the list reference given to the
		// constructor.
		if(myIsDirty){
			myIsDirty = false;
			adapter = new PopupAdapter(myContext, myItems);
			myLv.setAdapter(adapter);
		}
		Rect rect = new Rect();
	    view.getGlobalVisibleRect(rect);
		// The height is the screen height minus the anchor's visible bottom, less 2 px. For
		// example, a 1920 px screen with the anchor ending at y=200 gives 1718 px.
		int h = view.getResources().getDisplayMetrics().heightPixels - rect.bottom;
	    this.setHeight(h-2);// 去掉2个像素点
		// Zero offsets put the popup's top edge directly under the anchor.
		this.showAsDropDown(view, 0, 0);
	}
	private class PopupAdapter extends BaseAdapter{

	private LayoutInflater inflater;
		private Context myContext;
		private List<String> myItems;
		
		public PopupAdapter(Context context, List<String> items){
			super();
			this.myContext = context;
			this.myItems = items;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return myItems.size();
		}

		@Override
		public String getItem(int position) {
			return myItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so the id argument the click listener receives carries no
			// information.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PopupHolder holder = null;
			View itemView = convertView;
			// The inflated item root is itself the TextView. Recycled rows reuse the holder kept
			// in the view's tag.
			if(convertView == null){
				 holder = new PopupHolder();
				 itemView = inflater.inflate(R.layout.top_popup_item, null);
				 holder.itemNameTv = (TextView) itemView;
				 itemView.setTag(holder);
				}else{
				 holder = (PopupHolder) convertView.getTag();
			}
			String menuItem = getItem(position);
			holder.itemNameTv.setText(menuItem);
			return itemView;
		}
		private class PopupHolder{
			TextView itemNameTv;
		}
		
	}
}
