/*
 * Adapts a list of Authors to rows of activity_category_list_item, showing each author's name and
 * dynasty and hiding the row's other fields. getView reuses recycled rows through a ViewHolder
 * stored in the view tag and passes each row to bindViews to fill in.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Authors;

import java.util.List;

public class AuthorsAdapter extends BaseAdapter {

	private List<Authors> collectionses;
	private Context context;


	private String key;

	public AuthorsAdapter(Context context, List<Authors> collectionses) {
		this.context = context;
		this.collectionses = collectionses;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows instead of failing.
		return collectionses == null ? 0 : collectionses.size();
	}

	@Override
	public Object getItem(int position) {
		return collectionses.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder vh;
		// Only a new row is inflated and has its child views looked up; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			vh=new ViewHolder();
			view = View.inflate(context, R.layout.activity_category_list_item, null);
			vh.initView(view);
			view.setTag(vh);
		} else {
			view = convertView;
			vh=(ViewHolder)view.getTag();
		}
		bindViews(position, vh);
		return view;
	}

	
	private void bindViews(final int position, ViewHolder vh) {
		Object s = getItem(position);
		if(s==null) return;
		if(s instanceof Authors){
			Authors a=(Authors) s;

			String name="";
			if(!TextUtils.isEmpty(a.getName())){
				// Square brackets are stripped from the name, so "[A]" is shown as "A", while a
				// null or empty name shows as "".
				name=(a.getName().replace("[", "").replace("]", ""));
			}
			vh.tv_title.setText(name);
			vh.tv_sub_title.setVisibility(View.GONE);
			vh.img_new.setVisibility(View.GONE);
			// The dynasty goes in the author_and_title view wrapped in brackets, so "D" shows as
			// "[D]"; that view is hidden when the dynasty is empty.
			if(TextUtils.isEmpty(a.getDynasty())){
				vh.tv_author.setVisibility(View.GONE);
			}else{
				vh.tv_author.setVisibility(View.VISIBLE);
				vh.tv_author.setText("["+a.getDynasty()+"]");
			}


			vh.tv_dynasty.setVisibility(View.GONE);
		}
	}

	@Override
	public long getItemId(int position) {
		// The row position itself serves as the item id.
		return position;
	}

	class ViewHolder {
		TextView tv_title, tv_dynasty, tv_author, tv_sub_title;
		ImageView img_new;
		public void initView(View view){
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_dynasty = (TextView) view.findViewById(R.id.tv_dynasty);
			tv_author = (TextView) view.findViewById(R.id.author_and_title);
			tv_sub_title = (TextView) view.findViewById(R.id.tv_sub_title);
			img_new = (ImageView) view.findViewById(R.id.img_new);
		}
	}


}
