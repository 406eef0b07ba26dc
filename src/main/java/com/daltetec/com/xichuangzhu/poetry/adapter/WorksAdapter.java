/*
 * Backs a list that mixes works with marker entries. Any String item renders a single VIP prompt
 * row, and every other item is cast to Works and shown with title, content, dynasty and author.
 * getItemViewType and getViewTypeCount keep the two layouts in separate recycling pools, so each
 * branch of getView can rely on the holder type in the tag. A key set through setKey turns on
 * highlighting. When offline, the key also cuts the content down to the sentence around its first
 * match.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.NetworkInfoManager;
import com.daltetec.com.xichuangzhu.utils.TextTools;

import java.util.List;

public class WorksAdapter extends BaseAdapter {
	
	private List<Object> items;
	
	private Context context;
	/**
	 * These row type ids must lie in the range 0 to getViewTypeCount()-1, which here is 0 and 1.
	 */
	private final int ITEM = 0;
	private final int VIP = 1;
	
	/**
	 * This is the search term. A null or empty key turns off highlighting and excerpting.
	 */
	private String key;

	public WorksAdapter(Context context, List<Object> items) {
		this.context = context;
		this.items = items;
	}
	

	public String getKey() {
		return key;
	}


	public void setKey(String key) {
		this.key = key;
	}


	@Override
	public int getItemViewType(int position) {
		if(getItem(position) instanceof String)
			return VIP;
		else
			return ITEM;
	}

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return items == null ? 0 : items.size();
    }

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(getItemViewType(position) == ITEM){
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.activity_category_list_item, null);
				holder.initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			bindViews(position, holder);
		}else{
			VPHolder holder = null;
			if (convertView == null) {
				holder = new VPHolder();
				convertView = View.inflate(context, R.layout.search_vip_item, null);
				holder.initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (VPHolder) convertView.getTag();
			}
			// This click listener is reattached every time the VIP row is bound, and it opens the
			// VIP screen.
			holder.searchVIp.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityRouterUtils.goVipActivity(context);
				}
			});
		}
		
		return convertView;
	}

	private void bindViews(int position, ViewHolder holder) {
		Object object = getItem(position);
		// A null item returns early, so the row keeps whatever a recycled view last showed.
		if(object == null)
			return;
		Works works = (Works) object;
		String title = "", content = "";
		if (!TextUtils.isEmpty(works.getTitle())) {
			// Square brackets are stripped, so "[静夜思]" shows as "静夜思".
			title = works.getTitle().replace("[", "").replace("]", "");
		}if (!TextUtils.isEmpty(works.getContent())) {
			content = works.getContent().replace("[", "").replace("]", "");
		}
        // With a key, the title is highlighted and the content goes through bindContent. Without a
        // key, both are set as plain text.
        if(!TextUtils.isEmpty(getKey())){
            SpannableStringBuilder spb = TextTools.highlight(title, getKey());
            holder.tv_title.setText(spb);
			bindContent(holder.tv_sub_title, content);
        } else{
            holder.tv_title.setText(title);
			holder.tv_sub_title.setText(content);
        }
		// 朝代
		if (TextUtils.isEmpty(works.getDynasty())) {
			holder.tv_dynasty.setVisibility(View.GONE);
		} else {
			holder.tv_dynasty.setVisibility(View.VISIBLE);
			holder.tv_dynasty.setText("[" + works.getDynasty() + "]");
		}
		// 作者
		if (works.getAuthor()!=null) {
			holder.tv_author.setText(works.getAuthor().trim());
			holder.tv_author.setVisibility(View.VISIBLE);
		} else {
			holder.tv_author.setVisibility(View.GONE);
		}

	}

	private void bindContent(TextView textView, String content){
    	// When online, the whole content is highlighted.
    	if (NetworkInfoManager.isNetworkAvailable(context)){
			textView.setText(TextTools.highlight(content,getKey()));
		} else {
			// When offline, only the text from the first match up to, but not including, the next
			// "。" is kept. For content "ab。cdKEYef。gh" and key "KEY", start is 5 and idx is 10,
			// giving "KEYef". If the key is absent, start falls back to 0. If no "。" follows
			// start, the excerpt runs to the end.
			int start = content.indexOf(getKey());
			if(start == -1){
				start = 0;
			}
			int idx = content.indexOf("。", start);
			if(idx == -1){
				idx = content.length();
			}
			content = content.substring(start, idx);
			textView.setText(TextTools.highlight(content,getKey()));
		}
	}

	class ViewHolder {

		public void initView(View view) {
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_dynasty = (TextView) view.findViewById(R.id.tv_dynasty);
			tv_author = (TextView) view.findViewById(R.id.author_and_title);
			tv_sub_title = (TextView) view.findViewById(R.id.tv_sub_title);
			img_new = (ImageView) view.findViewById(R.id.img_new);
		}

		TextView tv_title;
		TextView tv_dynasty;
		TextView tv_author;
		TextView tv_sub_title;
		ImageView img_new;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	class VPHolder {
		TextView searchVIp;

		public void initView(View view) {
			searchVIp = (TextView) view.findViewById(R.id.search_vip);
		}
	}

}
