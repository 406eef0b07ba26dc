/*
 * Renders a poetry-list page in which position 0 is a header for a PoetryList and every later
 * position is a Works row. The header shows count, name, an expandable description, the cover and
 * a secret marker, plus the owner's avatar and name when the list is not the viewer's own. Row
 * taps open a pager activity with the ids of all works in the list, chosen by the "TRANS_LAYOUT"
 * preference, and fall back to a single-poem detail screen if that throws. showButn toggles an
 * edit mode that reveals drag handles and delete buttons and blocks row taps. Drags and deletions
 * are handed to the caller's ToggleListener and DeleteListener, which must do the actual moving
 * and removing.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.fragment.FragmentLibrary;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义诗词列表
 */
public class PListAdapter extends RecyclerView.Adapter {

    /**
     * View-type constants: getItemViewType returns HEAD only for position 0 and ITEM for every
     * other position.
     */
    private final int HEAD = 0;
    private final int ITEM = 1;
    private Context context;
    private List<Object> lists;
    /**
     * True when the list belongs to the viewer; this enables delete callbacks and hides the
     * owner's avatar and name in the header.
     */
    private Boolean isMe;
    /**
     * Edit-mode flag: shows drag and delete controls and makes row taps do nothing.
     */
    private Boolean flag = false;
    DeleteListener delListener;
    ToggleListener toggleListener;
    /**
     * The flag takes effect on the next bind, since setHideFirst does not notify the adapter
     * itself.
     */
    private boolean mHideFirst = false;  //为true时隐藏诗词摘要，默认false

    public PListAdapter(Context context, List<Object> lists, Boolean isMe) {
        this.context = context;
        this.lists = lists;
        this.isMe = isMe;
    }

    public void setHideFirst(boolean mHideFirst) {
        this.mHideFirst = mHideFirst;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the position, so index 0 always gets the header layout;
        // BindData then leaves it blank if that element is not a PoetryList.
        if(position == 0){
            return HEAD;
        } else{
            return ITEM;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == HEAD){
            return new HeadViewHolder(LayoutInflater.from(context).inflate(R.layout.pllist_head, null));
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.pllist_item, null));

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HeadViewHolder){
            ((HeadViewHolder) holder).BindData();
        } else{
            ((ViewHolder)holder).bindDa(position);
        }

    }
    @Override
    public int getItemCount() {
        return lists == null ? 0 : lists.size();
    }

    /**
     * 更新头部信息
     * @param poetryList
     */
    public void notifyhead(PoetryList poetryList) {
       // Replaces the header element in place and rebinds only row 0; a null or empty list is left
       // untouched.
       if(lists!= null && lists.size()!=0){
           lists.remove(0);
           lists.add(0, poetryList);
           notifyItemChanged(0);
       }
    }

    public void setListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    public void setDelListener(DeleteListener delListener) {
        this.delListener = delListener;
    }



    public void showButn(boolean isShow) {
        this.flag = isShow;
        // Rebinding every row applies the new flag to the drag and delete visibility.
        notifyDataSetChanged();
    }

    /**
     * 主要内容
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView worksTitle;
        private TextView worksDesc;
        private TextView worksAuthor;
        private ImageView drag;
        private RelativeLayout root;
        private ImageView del;

        public ViewHolder(View itemView) {
            super(itemView);
            worksTitle = (TextView) itemView.findViewById(R.id.tv_title);
            worksDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            worksAuthor = (TextView) itemView.findViewById(R.id.author_and_title);
            drag = (ImageView) itemView.findViewById(R.id.chan_drag);
            root = (RelativeLayout) itemView.findViewById(R.id.pl_root);
            del = (ImageView ) itemView.findViewById(R.id.del_btn);
        }

        public void bindDa(final int position) {
            // Elements that are not Works leave the row exactly as inflated.
            if(!(lists.get(position) instanceof Works)){
                return;
            }
            final Works works = (Works) lists.get(position) ;
            worksTitle.setText(works.getTitle());
            if (mHideFirst) {
                worksDesc.setText("……");
            } else {
                worksDesc.setText(works.getSubTitle());
            }
            worksAuthor.setText("[" + works.getDynasty() + "] " + works.getAuthor());
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(flag){ //编辑状态下不触发点击事件
                        return;
                    }
                    ArrayList<String> workList = new ArrayList<>();
                    // Only Works are collected, so the header is skipped and each id's index
                    // equals its adapter position minus one.
                    for (Object object:lists) {
                        //收集列表中所有诗词的id
                        if(object instanceof Works){
                            workList.add(((Works)object).getLocalWorkId()+"");
                        }
                    }
                    try {
                        Intent intent;
                        // A stored value of 2 selects the Sec variant of the activity; any other
                        // value selects the default one.
                        if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2){
                            intent = new Intent(context, PoetryVpSecActivity.class);
                        }
                                   else {
                                       intent = new Intent(context, PoetryVpActivity.class);
                                   }
                        intent.putExtra("workList", workList);
                        // Tapping adapter position 3 (the third work after the header) sends index
                        // 2, which points at that work's id in workList.
                        intent.putExtra("position", getAdapterPosition() - 1);
                        intent.putExtra("fromCollect", true);
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        // Fallback when building or starting the pager intent throws: only this
                        // work is passed, as its toString under the Works class's simple name,
                        // with "from" set to FragmentLibrary's simple name.
                        Intent intent;
                        if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2){
                            intent = new Intent(context, PoetryDetSecActivity.class);
                        }else {
                            intent = new Intent(context, PoetryDetailAct.class);
                        }
                        intent.putExtra("from", FragmentLibrary.class.getSimpleName());
                        intent.putExtra(Works.class.getSimpleName(), works.toString());
                        context.startActivity(intent);
                    }
                }
            });
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                 // A long press is always consumed; for the viewer's own list it reports the
                 // bind-time position with longClick true, whereas the delete button reads
                 // getAdapterPosition at tap time.
                 if(!isMe){
                     return true;
                 }
                 if(delListener != null){
                     delListener.del( position,true);
                 }
                    return true;
                }
            });
            drag.setVisibility(flag ? View.VISIBLE : View.GONE);
            del.setVisibility(flag ? View.VISIBLE : View.GONE);
            // ACTION_DOWN on the handle passes this holder to toggleListener; returning false
            // leaves the touch event unconsumed.
            drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (toggleListener != null) {
                            toggleListener.drag(ViewHolder.this);
                        }
                    }
                    return false;
                }
            });
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isMe){
                        return;
                    }
                    if(delListener != null){
                        delListener.del(ViewHolder.this.getAdapterPosition(), false);
                    }
                }
            });
        }
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder{
        private TextView plCount;
        private TextView plNmae;
        private TextView desc;
        private XCRoundRectImageView poIv;
        private ImageView poetry_secret;
        private XCRoundRectImageView useriv;
        private TextView username;

        public HeadViewHolder(View itemView) {
            super(itemView);
            plCount = itemView.findViewById(R.id.pl_count);
            plNmae = itemView.findViewById(R.id.pl_name);
            poIv = itemView.findViewById(R.id.poetry_img);
            poetry_secret = (ImageView) itemView.findViewById(R.id.poetry_secret);
            useriv = (XCRoundRectImageView) itemView.findViewById(R.id.pl_usiv);
            username = (TextView) itemView.findViewById(R.id.pl_usname);
            desc = (TextView) itemView.findViewById(R.id.pl_desc);
        }

        public void BindData() {
            // The header binds only when index 0 holds a PoetryList.
            if(!(lists.get(0) instanceof PoetryList)){
                return;
            }
            final PoetryList poetryList = (PoetryList) lists.get(0);
            plCount.setText(poetryList.getWorkCount()+" 首");
            plNmae.setText(poetryList.getName());
            desc.setText(poetryList.getDesc());
            // The description view is hidden when the text is null or empty.
            desc.setVisibility(TextUtils.isEmpty(poetryList.getDesc()) ? View.GONE : View.VISIBLE);
            desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap toggles the description: if the laid-out text has exactly 3 lines
                    // the limit is lifted, otherwise it is set back to 3. For example, a 5-line
                    // text clamped to 3 lines expands, and the next tap finds 5 lines and clamps
                    // it again. Taps are ignored until the view has a layout.
                    if (desc.getLayout()!=null){
                        if (desc.getLayout().getLineCount()==3){
                            desc.setMaxLines(Integer.MAX_VALUE);
                        }else{
                            desc.setMaxLines(3);
                        }
                    }

                }
            });
            ImageUtils.loadImage(poetryList.getCoverimg(),poIv);
            // In the header the secret marker depends only on the list's flag, not on whether the
            // viewer owns it.
            poetry_secret.setVisibility(poetryList.getSecret() ? View.VISIBLE : View.GONE);

            if(isMe){
                useriv.setVisibility(View.GONE);
                username.setVisibility(View.GONE);
            }else{
                username.setVisibility(View.VISIBLE);
                useriv.setVisibility(View.VISIBLE);
                // Avatar failures are swallowed so the username and its click handler are still
                // set.
                try {
                    ImageUtils.loadImage(poetryList.getUser().getAVFile("avatar").getUrl(), useriv);
                }catch (Exception e){}
                username.setText(poetryList.getUser().getUsername());
                username.setOnClickListener(view -> goUserPage(poetryList));
                useriv.setOnClickListener(view -> goUserPage(poetryList));
            }
        }
    }

    private void goUserPage(PoetryList poetryList) {
        MyHomePageActivity.open(context, poetryList.getUser());
    }


    /**
     * Receives the holder whose drag handle was pressed.
     */
    public interface ToggleListener {
        void drag(ViewHolder holder);
    }

    /**
     * Receives the position to delete and whether it came from a long press (true) or the delete
     * button (false).
     */
    public interface DeleteListener {
        void del(int position, boolean longClick);
    }
}
