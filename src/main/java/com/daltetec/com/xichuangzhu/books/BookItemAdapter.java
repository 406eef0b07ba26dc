/*
 * Adapter for a book-collection purchase list with a fixed layout. Position 0 is a price row,
 * position 1 a header, and every later position is a book row. The price row reads its single-book
 * price and press name from datas.get(0), cast to Book. The collection's price and name come from
 * setBook, so those parts stay blank or keep layout text until it is called. The price row keeps a
 * single/all choice and reports changes, and the pay tap, to the PriceItemListener.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The raw adapter type means each holder casts its own item from datas.
 */
public class BookItemAdapter extends RecyclerView.Adapter {
    private List<Object> datas;
    private BookCollection mCollection;
    private Context context;
    private PriceItemListener mListener;

    public BookItemAdapter(Context context, List<Object> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setBook(BookCollection collection) {
        this.mCollection = collection;
        // The price row shows collection prices and the header row its name, so both are redrawn.
        notifyDataSetChanged();
    }

    /**
     * TYPE_PRICE and TYPE_TAG equal their positions, which getItemViewType relies on by returning
     * the position itself.
     */
    private final int TYPE_PRICE = 0;
    private final int TYPE_TAG = 1;
    private final int TYPE_BOOK = 2;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_PRICE) {
            return new PriceHolder(LayoutInflater.from(context).inflate(R.layout.book_price_item, parent, false));
        } else if (viewType == TYPE_TAG) {
            return new TagHolder(LayoutInflater.from(context).inflate(R.layout.book_tag_item, parent, false));
        } else {
            return new BookHolder(LayoutInflater.from(context).inflate(R.layout.book_coll_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BookHolder) {
            ((BookHolder) holder).doData(position);
        } else if (holder instanceof PriceHolder) {
            ((PriceHolder) holder).bindData(position);
        } else if (holder instanceof TagHolder) {
            ((TagHolder) holder).bindData();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows at all, not even the price and header rows.
        return datas == null ? 0 : datas.size();
    }

    private class BookHolder extends RecyclerView.ViewHolder {
        TextView title, size;

        public BookHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.book_name);
            size = itemView.findViewById(R.id.book_size);
        }

        public void doData(int position) {
            // Items from index 2 on must be Book instances, or this cast fails.
            Book book = (Book) datas.get(position);
            title.setText("《" + book.getTitle() + "》");
            size.setText(book.getArticlesCount()+"篇");
        }
    }

    private class TagHolder extends RecyclerView.ViewHolder {
        private TextView bcName, bcSize;
        public TagHolder(@NonNull View itemView) {
            super(itemView);
            bcName = itemView.findViewById(R.id.bc_name);
            bcSize = itemView.findViewById(R.id.bc_size);
        }

        public void bindData() {
            // The price and header rows are subtracted from the total, e.g. 7 items give "共5本".
            bcSize.setText("共"+(getItemCount() - 2)+"本");
            // Left empty until setBook supplies the collection.
            bcName.setText(mCollection == null ? "" : mCollection.getName());
        }
    }
    private class PriceHolder extends RecyclerView.ViewHolder {
        private TextView bookPrice, collectionPrice, oriCollPrice, coinTV;
        private ImageView checkSingle, checkAll;
        private LinearLayout singleLine, allLine;
        private TextView tipTv;
        /**
         * The coin balance is cached per holder. Once it is positive it is not fetched again, but
         * a zero balance triggers a new request on every bind.
         */
        private float coins;

        public PriceHolder(@NonNull View itemView) {
            super(itemView);
            bookPrice = itemView.findViewById(R.id.single_price);
            collectionPrice = itemView.findViewById(R.id.all_price);
            oriCollPrice = itemView.findViewById(R.id.ori_price);
            coinTV = itemView.findViewById(R.id.coin_tv);
            tipTv = itemView.findViewById(R.id.book_tip);
            checkSingle = itemView.findViewById(R.id.single_check);
            checkAll = itemView.findViewById(R.id.all_check);
            // The single-book option starts selected, so a pay tap before any choice reports type
            // 0.
            checkSingle.setSelected(true);
            singleLine = itemView.findViewById(R.id.single_line);
            singleLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the option that is already selected returns early, so the listener
                    // hears only real changes.
                    if (checkSingle.isSelected()) {
                        return;
                    }
                    checkSingle.setSelected(true);
                    checkAll.setSelected(false);
                    if (mListener != null) {
                        mListener.clickOne();
                    }
                }
            });
            allLine = itemView.findViewById(R.id.all_line);
            allLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkAll.isSelected()) {
                        return;
                    }
                    checkSingle.setSelected(false);
                    checkAll.setSelected(true);
                    if (mListener != null) {
                        mListener.clickAll();
                    }
                }
            });
            itemView.findViewById(R.id.tip_buy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Pay type 0 means the single book and 1 means the whole collection.
                        mListener.onPay(checkSingle.isSelected() ? 0 : 1);
                    }
                }
            });
        }

        /**
         * Only position 0 reaches here. The item at index 0 is read as a Book and supplies the
         * single price and the press name for the tip.
         */
        public void bindData(int position) {
            Book book = (Book) datas.get(position);
            bookPrice.setText(Utils.getStringPrice(book.getPrice()));
            // The expiry date shown is one year from today, with the same month and day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            int year = calendar.get(Calendar.YEAR);
            calendar.set(Calendar.YEAR, year + 1);
            String yearNext = (new SimpleDateFormat("yyyy 年 MM 月 dd 日")).format(calendar.getTime());
            tipTv.setText(TIP0 + book.getPressName() + TIP1 + yearNext + TIP2);
            // A book with no collection hides the whole-collection option.
            if (book.getCollection() == null) {
                allLine.setVisibility(View.GONE);
            } else {
                allLine.setVisibility(View.VISIBLE);
                // Collection prices are filled only after setBook; its notifyDataSetChanged
                // rebinds this row.
                if (mCollection != null) {
                    collectionPrice.setText(Utils.getStringPrice(mCollection.getPrice()));
                    // The original collection price is shown struck through beside the current
                    // one.
                    oriCollPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    // A zero or negative original price leaves the text unchanged.
                    if (mCollection.getOriPrice() > 0) {
                        oriCollPrice.setText(mCollection.getOriPrice() + "");
                    }
                }
            }
            getMyCoins();
        }

        private void getMyCoins() {
            if (coins > 0) {
                coinTV.setText("我的西窗币：" + Utils.getStringPrice(coins));
                return;
            }
            // The balance is the sum of the androidCoins and tippedCoins values, each read as a
            // Number, so ints and doubles both work.
            AVCloudApiUtils.callFunctionInBackground("getMyCoins", null, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap object, AVException e) {
                    if (e == null && object != null) {
                        float androidCoins = ((Number) object.get("androidCoins")).floatValue();
                        float tippedCoins = ((Number) object.get("tippedCoins")).floatValue();
                        coins = androidCoins + tippedCoins;
                        if (coinTV != null) {
                            coinTV.setText("我的西窗币：" + Utils.getStringPrice(coins));
                        }
                    }
                }
            });
        }


    }

    /**
     * The tip is built as TIP0 + press name + TIP1 + expiry date + TIP2.
     */
    private String TIP0 = "根据版权方（", TIP1 = "）要求，书籍购买有时长限制，即从购买日期起 1 年内，可无限制阅读本书，到期后（", TIP2 = "后）需再次购买，才可继续阅读。";

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 get the price and header types; all others get TYPE_BOOK.
        return position < 2 ? position : TYPE_BOOK;
    }

    public interface PriceItemListener {
        void clickOne();

        void clickAll();

        void onPay(int type);
    }

    /**
     * With no listener set, option and pay taps still toggle the checks but notify nobody.
     */
    public void setListener(PriceItemListener listener) {
        this.mListener = listener;
    }
}
