/*
 * Adapts a mixed list to two kinds of rows: LikePost items are drawn by PostItemView on
 * fragment_post_item, and collection, quote and work items are drawn through a ViewHolder on
 * activity_category_list_item. getItemViewType and getViewTypeCount keep the two row kinds apart
 * for recycling. Each getView branch also checks the recycled view's tag and inflates a fresh row
 * when the expected holder is missing. setData replaces the list contents in place, and a post's
 * delete callback removes that post from the same list.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PostItemView;
import com.daltetec.com.xichuangzhu.model.CollectionQuoteRemote;
import com.daltetec.com.xichuangzhu.model.CollectionWorkRemote;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;

import java.util.ArrayList;
import java.util.List;

public class CollectionWorkAdapter extends BaseAdapter {

	/**
	 * Holds the list passed to the constructor, not a copy, so setData and post deletion also
	 * change the caller's list.
	 */
	private List<Object> collectionses;
	private Context context;


	public CollectionWorkAdapter(Context context, List<Object> collectionses) {
		this.context = context;
		this.collectionses = collectionses;
	}

	@Override
	public int getCount() {
		return collectionses == null ? 0 : collectionses.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Type 0 is LikePost and type 1 is everything else, which matches the count of 2 above.
	 */
	@Override
	public int getItemViewType(int position) {
		if(getItem(position) instanceof LikePost) {
			return 0;
		}else{
			return 1;
		}
	}
	@Override
	public Object getItem(int position) {
		return collectionses.get(position);
	}

	@Override
	public View getView(int  position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder vh;
		if(getItem(position) instanceof LikePost){   //  动态类型
			PostItemView postItemView;
			if(convertView==null){
				postItemView=new PostItemView(context,collectionses);
				view= View.inflate(context, R.layout.fragment_post_item,null);
				postItemView.initView(view);
				// The PostItemView is stored under R.id.tag_first, while ViewHolder rows use the
				// plain tag, so the two holders never overwrite each other.
				view.setTag(R.id.tag_first,postItemView);
			}else {
				view = convertView;
				postItemView = (PostItemView)view.getTag(R.id.tag_first);
				// A recycled view without a PostItemView under that key cannot be reused for a
				// post, so a new post row is inflated.
				if(postItemView==null){
					postItemView=new PostItemView(context,collectionses);
					view=View.inflate(context, R.layout.fragment_post_item,null);
					postItemView.initView(view);
					view.setTag(R.id.tag_first,postItemView);
				}
			}
			 final LikePost post=(LikePost)getItem(position);
			postItemView.setJing(true);
			postItemView.fillListViewItem(post,true,true);
			postItemView.setLikeCountOnClickListener(post,true,position);
			postItemView.setAudioPlarImageOnClickListener(post);
			// Only delete does anything: it removes this post from the shared list and redraws, so
			// the row disappears.
			postItemView.setCollectListener(new PostItemView.CollectListener() {
				@Override
				public void cancle() {

				}

				@Override
				public void delete() {
					collectionses.remove(post);
					notifyDataSetChanged();
				}

				@Override
				public void update() {

				}
			});
		}else {
			if (convertView == null) {
				vh = new ViewHolder();
				view = View.inflate(context, R.layout.activity_category_list_item, null);
				vh.initView(view);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
				// The same check is made for plain rows: a recycled view without a ViewHolder tag
				// is replaced by a freshly inflated row.
				if (vh == null) {
					vh = new ViewHolder();
					view = View.inflate(context, R.layout.activity_category_list_item, null);
					vh.initView(view);
					view.setTag(vh);
				} else view = convertView;
			}
			bindViews(position, vh);
		}
		return view;
	}

	
	private void bindViews(final int position, ViewHolder vh) {
		Object s = getItem(position);
		// Each supported type fills the same four text views. A work shows its title, its dynasty
		// in brackets or blank, its author and its content.
		if(s instanceof CollectionWorks){
			CollectionWorks c=(CollectionWorks) s;
			vh.tv_title.setText(c.getWork_title());
			if(TextUtils.isEmpty(c.getWork_dynasty())){
				vh.tv_dynasty.setText("");
			}else{
			vh.tv_dynasty.setText(String.format("[%s]",c.getWork_dynasty()));	
			}
			vh.tv_author.setText(c.getWork_author());
			vh.tv_sub_title.setText(c.getWork_content());
		}else if(s instanceof  CollectionQuotes){
			CollectionQuotes quotes=(CollectionQuotes)s;
			vh.tv_title.setText(quotes.getQuote());
			vh.tv_dynasty.setText("");
			vh.tv_author.setText("");
			// A quote shows its text as the title and "author《work》" as the subtitle, with the
			// dynasty and author fields blanked.
			vh.tv_sub_title.setText(String.format("%s《%s》",quotes.getQuote_author(),quotes.getQuote_work()));
		}else if(s instanceof CollectionQuoteRemote){
			CollectionQuoteRemote remote=(CollectionQuoteRemote)s;
			vh.tv_title.setText(remote.getQuote());
			vh.tv_dynasty.setText("");
			vh.tv_author.setText("");
			vh.tv_sub_title.setText(String.format("%s《%s》",remote.getAuthor(),remote.getTitle()));
		}else if(s instanceof Works){
			L.i("works=="+s);
			Works c=(Works)s;
			vh.tv_title.setText(c.getTitle());
			if(TextUtils.isEmpty(c.getDynasty())){
				vh.tv_dynasty.setText("");
			}else{
				vh.tv_dynasty.setText(String.format("[%s]",c.getDynasty()));
			}
			vh.tv_author.setText(c.getAuthor());
			vh.tv_sub_title.setText(c.getContent());
		}else if(s instanceof CollectionWorkRemote ){
			L.i("works=="+s);
			CollectionWorkRemote c=(CollectionWorkRemote)s;
			vh.tv_title.setText(c.getTitle());
			if(TextUtils.isEmpty(c.getDynasty())){
				vh.tv_dynasty.setText("");
			}else{
				vh.tv_dynasty.setText(String.format("[%s]",c.getDynasty()));
			}
			vh.tv_author.setText(c.getAuthor());
			vh.tv_sub_title.setText(c.getContent());
		}
	}

	/**
	 * Copies the new items into the current list, or into a new list if there is none, then
	 * redraws.
	 */
	public void setData(List list){
		if(collectionses!=null){
			collectionses.clear();
			collectionses.addAll(list);
		}else {
			collectionses = new ArrayList<>();
			collectionses.addAll(list);
		}
		notifyDataSetChanged();
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView tv_title, tv_dynasty, tv_author, tv_sub_title;
		public void initView(View view){
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_dynasty = (TextView) view.findViewById(R.id.tv_dynasty);
			tv_author = (TextView) view.findViewById(R.id.author_and_title);
			tv_sub_title = (TextView) view.findViewById(R.id.tv_sub_title);
		}
	}


}
