/*
 * Shows a book's table of contents in a bottom sheet and opens the reader either at a tapped
 * chapter or from the start button. At construction the view is built, the catalog is parsed into
 * catalogList, and then the saved reading record is read to find the current chapter, which row
 * binding highlights. Tapping a row stores that chapter as the reading record, under the same
 * preferences key the record is read from, and then hands the book to the reader. Chapters past
 * the trial limit are refused unless the book was bought.
 */
package com.daltetec.com.xichuangzhu.books;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.json.JSON;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.reader.ReaderUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.mitv.reader.model.BookRecordBean;
import com.mitv.reader.utils.SharedPreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookCatalogDialog extends BottomSheetDialog {
    private Context context;
    private final Book book;
    private boolean hasBought = false;
    private PldAdapter adapter;
    private RecyclerView recyclerView;
    private List<BookCatalog> catalogList = new ArrayList<>();
    private TextView startRead;
    /**
     * Chapter index from the saved reading record, or -1 when there is none; the row at this index
     * is drawn bold in the theme color.
     */
    private int curRecord = -1;

    public BookCatalogDialog(Context context, Book book, boolean hasBought) {
        super(context);
        this.context = context;
        this.book = book;
        this.hasBought = hasBought;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.book_list_dialog, null);
        setContentView(view);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View)view.getParent());
        // The sheet first shows 400 dp of its content and can then be dragged further open.
        bottomSheetBehavior.setPeekHeight(ScreenUtils.dip2px(context,400));
        startRead = findViewById(R.id.start_read);
        recyclerView = findViewById(R.id.book_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PldAdapter();
        recyclerView.setAdapter(adapter);
        startRead.setOnClickListener(l->{
            // -1 means no chapter was chosen, so goBook writes no record before opening the
            // reader.
            goBook(-1);
        });
        // Catalogs must load before the record: getRecord only highlights a chapter below the
        // adapter's item count, which stays zero until catalogList is filled.
        getCatalogs();
        getRecord();
    }

    private void getCatalogs() {
        // The catalog is serialized with LeanCloud's JSON and read back by Gson so it arrives as
        // typed BookCatalog entries.
        String json = JSON.toJSONString(book.getCatalog());
        List<BookCatalog> catalogs  = new Gson().fromJson(json,new TypeToken<List<BookCatalog>>(){}.getType());
        // A catalog that parsed to null leaves the list empty.
        if (catalogs != null) catalogList.addAll(catalogs);
        adapter.notifyDataSetChanged();
    }

    private void getRecord() {
        File file = new File(ReaderUtils.getBookDir(), ReaderUtils.encodeFileName(book.getTitle()));
        // Reads the record that goBook writes; the key is "record" plus the book file's absolute
        // path, so both methods must build the file the same way.
        String json = SharedPreUtils.getInstance().getString("record" + file.getAbsolutePath());
        BookRecordBean recordBean = new Gson().fromJson(json,BookRecordBean.class);
        // With no stored string, Gson returns null and curRecord stays at -1.
        if (recordBean == null) return;
        curRecord = recordBean.getChapter();
        L.i("chapter==" + curRecord);
        // A record pointing past the catalog's end, e.g. chapter 12 in a 10-entry list, is kept in
        // curRecord but matches no row and is not scrolled to.
        if (curRecord < adapter.getItemCount()) {
            adapter.notifyItemChanged(curRecord);
            recyclerView.scrollToPosition(curRecord);
        }
    }

    private void goBook(int chapter) {
        // Unbought books allow chapters up to and including getTrialChap: with a trial limit of 3,
        // chapter 3 opens and chapter 4 shows a toast asking the user to buy the book first.
        if (!hasBought() && chapter > book.getTrialChap()) {
            ToastUtils.shortShowToast("请先购买书籍");
            return;
        }
        // Only a real chapter overwrites the record, pointing it at page 0 of that chapter; the
        // start button's -1 leaves any existing record as it is.
        if (chapter >= 0) {
            File file = new File(ReaderUtils.getBookDir(), ReaderUtils.encodeFileName(book.getTitle()));
            BookRecordBean recordBean = new BookRecordBean();
            recordBean.setBookId(file.getAbsolutePath());
            recordBean.setChapter(chapter);
            recordBean.setPagePos(0);
            Gson gson = new Gson();
            String json = gson.toJson(recordBean);
            SharedPreUtils.getInstance().putString("record" + recordBean.getBookId(), json);
        }
        // The dialog must have been built with an Activity context, since it is cast here.
        ReaderUtils.getInstance().goBook((Activity)context, book,hasBought);
    }
    private boolean hasBought() {
        return hasBought;
    }

    private class PldAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new PldHolder(LayoutInflater.from(context).inflate(R.layout.book_cat_item,viewGroup,false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            ((PldHolder)viewHolder).initData(i);
        }

        @Override
        public int getItemCount() {
            return catalogList.size();
        }
    }

    private class PldHolder extends RecyclerView.ViewHolder {
        private TextView name;
        int paddingLeft;
        int paddingV;
        public PldHolder(@NonNull View itemView) {
            super(itemView);
            name = (TextView)itemView;
            // Paddings are converted once per holder: 15 dp for the left indent and 10 dp for the
            // other sides.
            paddingLeft = ScreenUtils.dip2px(getContext(),15);
            paddingV = ScreenUtils.dip2px(getContext(),10);
            itemView.setOnClickListener(l->{
                // The position is read at click time so it matches the row's current place; the
                // sheet closes before the reader opens.
                int position = getAdapterPosition();
                dismiss();
                goBook(position);
            });
        }

        public void initData(int i) {
            BookCatalog catalog = catalogList.get(i);
            name.setText(catalog.name);
            // Level 0 entries are black with one indent; any other level is gray with double the
            // left indent, e.g. 30 dp instead of 15 dp.
            if (catalog.level == 0) {
                name.setTextColor(name.getResources().getColor(R.color.color_black));
                name.setPadding(paddingLeft,paddingV,paddingV,paddingV);
            } else {
                name.setTextColor(name.getResources().getColor(R.color.color_8b));
                name.setPadding(paddingLeft*2,paddingV,paddingV,paddingV);
            }
            // This runs after the level styling so the current chapter's theme color overrides it;
            // the else branch resets bold because holders are reused across rows.
            if (curRecord==i) {
                name.getPaint().setFakeBoldText(true);
                name.setTextColor(name.getResources().getColor(R.color.app_theme_color));
            } else {
                name.getPaint().setFakeBoldText(false);
            }
        }
    }
}
