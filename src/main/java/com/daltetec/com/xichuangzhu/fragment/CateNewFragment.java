/*
 * Shows categories as two linked lists: a narrow column of kinds and a three-column grid. The grid
 * lists each kind as a full-width MyModel header followed by its Collections, all read from the
 * local DAO. loadData flattens the data into collections and records in indexMap where each kind's
 * section ends. Tapping a kind scrolls the grid to that kind's section, and scrolling the grid
 * highlights the kind whose section holds the last fully visible item. mLastIndex is the shared
 * selection that the index rows read when they bind. updata and updata2 clear the recycled views
 * of both lists through reflection.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.dao.CollectionKindsDao;
import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CateNewFragment extends BaseCateFrament {

    RecyclerView indexRecy;
    RecyclerView cateRecy;

    /**
     * The flattened grid content, in kind order: one MyModel header, then that kind's Collections.
     * Both adapters' holders read it.
     */
    private List<Object> collections;
    /**
     * Maps a kind's position to the size of collections right after that kind was added, which is
     * the position just past its section. Example: two kinds with 2 and 3 collections give {0:3,
     * 1:7}. A kind whose collection query returned null gets no entry.
     */
    private HashMap<Integer,Integer> indexMap;
    IndexAdp indexAdp;
    CateAdp cateAdp;

    /**
     * Position of the highlighted kind in the index column. Taps and grid scrolling both set it.
     */
    private int mLastIndex;

    View mRoot;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_cate_new, container, false);
        initView();
        return mRoot;
    }

    private void initView() {
        // Resets state so a recreated view starts from an empty flattened list and no stale
        // section ends.
        mLastIndex = 0;
        collections = new ArrayList<>();
        indexMap = new HashMap<>();
        indexRecy = mRoot.findViewById(R.id.index_rec);
        cateRecy = mRoot.findViewById(R.id.cate_rec);

        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        // The index column takes a fifth of the screen width, for example 216px on a 1080px
        // screen.
        indexRecy.getLayoutParams().width = screenWidth/5;
        loadData();
    }

    private void loadData() {
        CollectionKindsDao collectionKindsDao = new CollectionKindsDao(mContext);
        List<CollectionKinds> kindsList = collectionKindsDao.getCollectioinKinds();
        // With no kinds, neither list gets an adapter, indexAdp stays null and no scroll listener
        // is attached.
        if(kindsList == null || kindsList.isEmpty()){
            return;
        }
        indexRecy.setLayoutManager(new LinearLayoutManager(mContext));
        indexAdp = new IndexAdp(kindsList);
        indexRecy.setAdapter(indexAdp);
        //组装数据
        for(int i=0; i< kindsList.size(); ++i){
            CollectionKinds kinds = kindsList.get(i);
            // The header goes in first, so each section starts with the kind's name on a full row.
            collections.add(new MyModel(kinds.getId(),kinds.getName()));
            List<Collections> collectionsList = collectionKindsDao.getCollectioins(kinds);
            if(collectionsList == null){
                // The kind's header is still added, but it gets no indexMap entry, so scroll
                // matching skips it.
                Constant.dbError = true;
            } else {
                collections.addAll(collectionsList);
                indexMap.put(i,collections.size());
            }
        }
        GridLayoutManager manger = new GridLayoutManager(getActivity(), 3);
        cateRecy.setLayoutManager(manger);
        // Headers span all 3 columns and collections take one, so each section starts on a new
        // row.
        manger.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions outside the list fall back to a single column.
                if(collections==null||position>=collections.size()){
                    return 1;
                }
                if(collections.get(position) instanceof MyModel){
                    return 3;
                }
                return 1;
            }
        });
        // 10dp is converted to pixels and added to the left and bottom of every grid item.
        final int space = Utils.dip2px(mContext,10);
        cateRecy.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = space;
                outRect.bottom = space;
            }
        });
        cateAdp  = new CateAdp(collections);
        cateRecy.setAdapter(cateAdp);
        // The selection is synced only when the scroll state changes, not on every scrolled pixel.
        cateRecy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                //获取最后一个完全显示的itemPosition
                GridLayoutManager manager = (GridLayoutManager) cateRecy.getLayoutManager();
                // This is -1 when no item is fully visible, and that matches the first kind that
                // has an entry.
                int lastItemPosition = manager.findLastCompletelyVisibleItemPosition();

                L.i("lastPosition:" + lastItemPosition);

                // Walks the kind indexes in order, skipping kinds without an entry; the first end
                // position not below the last visible item picks the kind.
                for (int i = 0; i < indexAdp.getItemCount(); i++) {
                    Integer lastIndex = indexMap.get(i);
                    // Example with {0:3, 1:7} and last visible item 5: kind 0 is skipped because 5
                    // > 3, and kind 1 is chosen because 5 <= 7.
                    if (lastIndex == null || lastItemPosition > lastIndex) {
                        continue;
                    }
                    L.i("lastPosition:===" + i + "==" + lastIndex);
                    // The kind is already selected, so nothing is redrawn.
                    if(mLastIndex == i){
                        return;
                    }
                    mLastIndex = i;
                    // Rebinds every index row so that only the new kind shows as selected, then
                    // brings that row into view.
                    indexAdp.notifyDataSetChanged();
                    indexRecy.scrollToPosition(mLastIndex);
                    break;
                }
            }
        });

    }

    /**
     * Kind 0 scrolls to the top. Any other kind scrolls to the previous kind's end, which is this
     * kind's header position. Example: tapping kind 1 with {0:3} goes to position 3. If the
     * previous kind has no entry, unboxing null throws a NullPointerException, which the click
     * handler catches.
     */
    private void selectCateList(int position){
        if (cateRecy == null) {
            return;
        }
        int cateIndex =0;
        if(position != 0){
            cateIndex = indexMap.get(position-1);
        }
        GridLayoutManager manger = (GridLayoutManager) cateRecy.getLayoutManager();
        // An offset of 0 puts the target header at the grid's top edge.
        manger.scrollToPositionWithOffset(cateIndex,0);
    }


    /**
     * Category changes need no action here.
     */
    @Override
    void doChange() {

    }

    /**
     * Index column adapter: one row per kind, highlighted when its position equals mLastIndex.
     */
    private class IndexAdp extends RecyclerView.Adapter{

        List<CollectionKinds> collectionKinds;

        public IndexAdp(List<CollectionKinds> lists) {
            this.collectionKinds = lists;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new IndexHolder(LayoutInflater.from(mContext).inflate(R.layout.index_item_lay,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            IndexHolder holder1 = (IndexHolder) holder;
            holder1.bindData(position);
        }

        @Override
        public int getItemCount() {
            return collectionKinds == null ? 0 : collectionKinds.size();
        }

        class IndexHolder extends RecyclerView.ViewHolder{

            TextView name;

            public IndexHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.index_name);
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before scrolling, so the rebind that follows highlights the tapped
                        // row.
                        mLastIndex = getAdapterPosition();
                        try {
                            selectCateList(getAdapterPosition());
                            indexAdp.notifyDataSetChanged();
                        } catch (Exception e) {
                            return;
                        }
                    }
                });
            }

            public void bindData(int position){
                CollectionKinds collectionKinds1 = collectionKinds.get(position);
                name.setText(collectionKinds1.getName());
                // The selected state lets the row layout style the current kind.
                if(position == mLastIndex){
                    name.setSelected(true);
                }else{
                    name.setSelected(false);
                }
            }
        }
    }

    /**
     * Grid adapter over the shared flattened list. It uses view type 0 for MyModel headers and 1
     * for collections.
     */
    private class  CateAdp extends RecyclerView.Adapter{

        List<Object> collectionList;
        private Typeface typeface;

        public CateAdp(List<Object> lists) {
            this.collectionList = lists;
            // The font is loaded once per adapter and shared by every collection holder.
            typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/syst.otf");
        }


        @Override
        public int getItemViewType(int position) {
            if(collectionList.get(position) instanceof MyModel){
                return 0;
            }
            return 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType == 0){
                return new HeadHolder(LayoutInflater.from(mContext).inflate(R.layout.cate_head_lay,parent,false));
            }
            return new CateHolder(LayoutInflater.from(mContext).inflate(R.layout.cate_item_lay,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
           if(holder instanceof CateHolder){
               CateHolder holder1 = (CateHolder) holder;
               holder1.bindData(position);
           }else if(holder instanceof HeadHolder){
               HeadHolder holder1 = (HeadHolder) holder;
               holder1.bindData(position);
           }
        }

        @Override
        public int getItemCount() {
            return collectionList == null ? 0 : collectionList.size();
        }

        class CateHolder extends RecyclerView.ViewHolder{

            FontTextView name;
            TextView size;

            public CateHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.cate_name);
                size = itemView.findViewById(R.id.cate_size);
                name.setTypeface(typeface);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Kind id "28" opens the book intro for the collection's bookId. Any other
                        // kind opens the category list with the collection and this screen's name
                        // as the source.
                        Collections collection = (Collections) collections.get(getAdapterPosition());
                        if("28".equals(collection.getKind_id())){
                            String bookId = collection.getBookId();
                            startActivity(new Intent(getActivity(),BookIntroActivity.class).putExtra("bookId",bookId));
                        }
                        else{
                            Intent intent = new Intent(getActivity(),CatagoryListAct.class);
                            intent.putExtra("from", FragmentCategory.class.getSimpleName());
                            intent.putExtra(Collections.class.getSimpleName(), collection);
                            startActivity(intent);
                        }

                    }
                });
            }

            public void bindData(int position){
                Object object = collections.get(position);
                if(object instanceof Collections){
                    name.setText(((Collections) object).getName());
                    size.setText(((Collections) object).getWorks_count());
                }
            }
        }

        class HeadHolder extends RecyclerView.ViewHolder{

            TextView tv;

            public HeadHolder(@NonNull View itemView) {
                super(itemView);
                // The header layout's root view must itself be a TextView.
                tv = (TextView) itemView;
            }

            public void bindData(int position){
                Object object = collections.get(position);
                if(object instanceof MyModel){
                    tv.setText(((MyModel) object).getName());
                }
            }
        }
    }


    /**
     * Reaches RecyclerView's private mRecycler field and calls its clear method, then empties the
     * shared view pool, so the index column drops its cached views. Reflection failures are
     * printed and skipped, and the grid is then cleared the same way through updata2. indexRecy
     * must exist, so this needs onCreateView to have run.
     */
    public void updata() {
        try {
            //通过反射，获得RecyclerView中的mRecycler字段
            Field mRecyclerField = RecyclerView.class.getDeclaredField("mRecycler");
            //把这个字段的访问权给打开
            mRecyclerField.setAccessible(true);
            //通过反射，拿到mRecycler变量
            //然后让mRecycler这个对象给他移除掉
            Class<?> aClass = Class.forName(RecyclerView.Recycler.class.getName());
            Method clear = aClass.getDeclaredMethod("clear");
            clear.setAccessible(true);
            // Reads the Recycler instance that belongs to the index column.
            clear.invoke(mRecyclerField.get(indexRecy));
            indexRecy.getRecycledViewPool().clear();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        updata2();
    }

    /**
     * Same reflective clearing as updata, applied only to the grid.
     */
    public void updata2() {
        try {
            //通过反射，获得RecyclerView中的mRecycler字段
            Field mRecyclerField = RecyclerView.class.getDeclaredField("mRecycler");
            //把这个字段的访问权给打开
            mRecyclerField.setAccessible(true);
            //通过反射，拿到mRecycler变量
            //然后让mRecycler这个对象给他移除掉
            Class<?> aClass = Class.forName(RecyclerView.Recycler.class.getName());
            Method clear = aClass.getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(mRecyclerField.get(cateRecy));
            cateRecy.getRecycledViewPool().clear();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
