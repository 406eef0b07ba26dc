/*
 * Shows one book collection: a header row with its name, its publisher and a premium-member claim
 * button, followed by its books, plus a bar for buying the whole collection. The collection comes
 * either as a serialized extra or, when that is absent, from a cloud call by id. Once it is known,
 * initBook loads the books, the user's coin balance and whether the user already has every book.
 * That last check sets receivedOrBought and mChecked, which updateBookStatus applies to the buy
 * bar and the header row. A purchase event, a successful claim and a purchase refresh all set
 * receivedOrBought and redraw the same way.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookCollectionActivity extends BookBuyBaseAct {
    private BookCollection bookCollection;
    private RecyclerView mRec;
    private List<Book> bookList = new ArrayList<>();
    private Adapter adapter;
    private LinearLayout buyLIne;
    private String bookId;
    private TextView priceTv,priceOriTv,coinTv;
    /**
     * True once the user is known to own or have claimed every book in the collection; it hides
     * the buy bar and the claim button.
     */
    private boolean receivedOrBought = false;
    /**
     * Set once the ownership check has finished or been skipped for a logged-out user; until then
     * the header keeps the claim button hidden.
     */
    private boolean mChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_collection);
        // The extra may be absent, as when BookGalleryFragment opens this screen with only
        // collectionId; a null result selects the fetch by id.
        bookCollection = (BookCollection) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("collection"));
        bookId = getIntent().getStringExtra("collectionId");
        // Views and the adapter are set up before any data arrives so the async callbacks have
        // something to fill.
        initRec();
        if (bookCollection==null) {
            getBookCollection(bookId);
        } else {
            initBook();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks ownership each time the screen returns, such as after visiting the VIP screen;
        // before the collection is loaded the check returns at once.
        checkReceivedOrBuy();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel eventModel) {
        L.i("onEvent","collection event"+eventModel);
        // Type 100 sets the global hasBuyBook flag and runs the purchase refresh; type 101 shows a
        // failure toast with the event's object, which must be a String. Other types are ignored.
        switch (eventModel.type) {
            case 100:
                Constant.hasBuyBook=true;
                refreshBookBuyStatus();
                break;
            case 101:
                ToastUtils.shortShowToast("购买失败，"+(String)eventModel.object);
                break;
        }
    }

    private void initRec() {
        priceTv = findViewById(R.id.price);
        priceOriTv = findViewById(R.id.price_ori);
        coinTv = findViewById(R.id.coin);
        buyLIne = findViewById(R.id.buy_line);
        buyLIne.setOnClickListener(l->{
            // Payment starts only when Utils.hasLogin reports a logged-in user.
            if (Utils.hasLogin(BookCollectionActivity.this))
                disPayCollection(bookCollection);
        });
        mRec = findViewById(R.id.rec);
        mRec.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Adapter();
        mRec.setAdapter(adapter);
    }


    private void getBookCollection(String bookCollectionId) {
        // Dismissed in getBookList's callback, or directly if the fetch returns no collection.
        loadingDialog.show();
        Map<String,Object> map = new HashMap<>();
        map.put("id",bookCollectionId);
        AVCloudApiUtils.rpcFunctionInBackground("getBookCollectionById", map, new FunctionCallback<BookCollection>() {
            @Override
            public void done(BookCollection collection, AVException e) {
                if (collection!=null) {
                    bookCollection = collection;
                    initBook();
                } else {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void initBook() {
        L.i("isSupportPremiumMemberReceive()"+ bookCollection.isSupportPremiumMemberReceive());
        // The strike-through marks the original price beside the current one.
        priceOriTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Concatenating with an empty string turns the numeric price into text.
        priceOriTv.setText(""+bookCollection.getOriPrice());
        priceTv.setText("购买全系列一年 • "+Utils.getPriceTxtForXCB(bookCollection.getPrice()));
        getBookList();
        getMyCoins();
        // onResume also runs this check, but it returns early there until the collection is set,
        // so this call covers the first check after a fetch.
        checkReceivedOrBuy();
    }

    private void getBookList() {
        Map<String,Object> map = new HashMap<>();
        map.put("bookCollectionId",bookCollection.getObjectId());
        AVCloudApiUtils.rpcFunctionInBackground("getAllBooksByBookCollection", map, new FunctionCallback<List<Book>>() {
            @Override
            public void done(List<Book> books, AVException e) {
                if (books!=null&&books.size()>0) {
                    // Books are appended rather than replaced, so this callback is expected to run
                    // once per collection.
                    bookList.addAll(books);
                    adapter.notifyDataSetChanged();
                }
                // The loading dialog is closed whether or not any books arrived.
                loadingDialog.dismiss();
            }
        });
    }

    private void getMyCoins() {
        if (!Utils.isLogin()){
            coinTv.setVisibility(View.GONE);
            return;
        }
        AVCloudApiUtils.callFunctionInBackground("getMyCoins", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, AVException e) {
                // The balance shown is the sum of androidCoins and tippedCoins, e.g. 12.5 + 3
                // gives 15.5 passed to getStringPrice. Both keys must hold numbers, and nothing
                // changes on error.
                if (e==null&&map!=null) {
                    float coins = ((Number)map.get("androidCoins")).floatValue();
                    float tippedCoins = ((Number)map.get("tippedCoins")).floatValue();
                    float allMyXcb = coins+tippedCoins;
                    coinTv.setText("我的西窗币："+Utils.getStringPrice(allMyXcb));
                }
            }
        });
    }

    private void checkReceivedOrBuy() {
        if (bookCollection==null) return;
        // A logged-out user owns nothing, so the buy bar is shown and the check counts as done
        // without a cloud call.
        if (!Utils.isLogin()) {
            mChecked = true;
            receivedOrBought = false;
            updateBookStatus();
            return;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("bookCollectionId",bookCollection.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("checkIsAllBooksAvailableToUserInBookCollection", map, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                // The cloud result is cast to boolean. On error, receivedOrBought keeps its
                // previous value, but mChecked is still set so the header can show the claim
                // button.
                if (e==null) {
                    receivedOrBought = (boolean)o;
                    updateBookStatus();
                }
                mChecked = true;
            }
        });
    }

    private View inflate(int resId,ViewGroup viewGroup) {
        // The view is inflated without attaching it, leaving RecyclerView to add it.
        return LayoutInflater.from(this).inflate(resId,viewGroup,false);
    }

    private void receiveBook() {
        // Claims the collection by its object id through the base class's receiveBook.
        receiveBook(bookCollection.getObjectId());
    }

    @Override
    protected void receiveSuccess() {
        // The base handling runs first, then the flag is set and the bar and header redraw.
        super.receiveSuccess();
        receivedOrBought = true;
        updateBookStatus();
    }

    @Override
    public void refreshBookBuyStatus() {
        // The base refresh runs first, then a success dialog is shown and the bar and header
        // redraw as owned.
        super.refreshBookBuyStatus();
        showSuccessDialog("购买成功");
        receivedOrBought = true;
        updateBookStatus();
    }

    private void updateBookStatus(){
        if (receivedOrBought) {
            buyLIne.setVisibility(View.GONE);
        } else {
            buyLIne.setVisibility(View.VISIBLE);
        }
        // Only the header at position 0 depends on receivedOrBought; it is redrawn when the list
        // holds the header and at least one book.
        if (adapter!=null&&adapter.getItemCount()>1)
            adapter.notifyItemChanged(0);
    }

    class Adapter extends RecyclerView.Adapter{
        private final int HEAD = 0;
        private final int ITEM = 1;
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            switch (i) {
                case HEAD:
                    return new HeadHolder(inflate(R.layout.bc_head_layout,viewGroup));
                case ITEM:
                    return new BookHolder(inflate(R.layout.bc_item_layout,viewGroup));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof HeadHolder) 
                ((HeadHolder)viewHolder).bind();
             else if (viewHolder instanceof BookHolder) 
                ((BookHolder)viewHolder).bind(i);
        }

        @Override
        public int getItemCount() {
            // The header row exists only once bookCollection is set, so a loaded collection with 5
            // books gives 6 rows.
            return bookList.size()+(bookCollection==null?0:1);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the header and every later position is a book.
            if (position==0) {
                return HEAD;
            } else {
                return ITEM;
            }
        }
    }



     class HeadHolder extends RecyclerView.ViewHolder {
        TextView name, desc,superVip;

        public HeadHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            desc = itemView.findViewById(R.id.desc);
            superVip = itemView.findViewById(R.id.super_vip_buy);
        }

        void bind() {
            boolean isPremiumVip = Utils.isPremiumVip(AVUser.currentUser());
            // The label differs for premium members and for other users.
            superVip.setText(isPremiumVip?"您已是高级会员，点击领取 >":"成为高级会员，免费领取 >");
            // Before the ownership check finishes, the claim button stays hidden. After it,
            // collections that allow premium claiming show the button only to users who have
            // neither bought nor claimed, while other collections leave its visibility untouched.
            if (mChecked) {
                if (bookCollection.isSupportPremiumMemberReceive()){
                    superVip.setVisibility(receivedOrBought?View.GONE:View.VISIBLE);
                }
            } else {
                superVip.setVisibility(View.GONE);
            }
            name.setText(bookCollection.getName());
            desc.setText(bookCollection.getPressName());
            superVip.setOnClickListener(l->{
                // Non-premium users are sent to the VIP screen instead of claiming; membership is
                // read again at click time rather than taken from bind time.
                if (!Utils.isPremiumVip(AVUser.currentUser())) {
                    ActivityRouterUtils.goVipActivity(l.getContext(),false,1);
                    return;
                }
                receiveBook();
            });
        }
    }

    class BookHolder extends RecyclerView.ViewHolder{
        TextView name,desc;
        ImageView cover;
        public BookHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.book_title);
            desc = itemView.findViewById(R.id.book_desc);
            cover = itemView.findViewById(R.id.book_cover);
        }

        void bind(int index) {
            // Positions are shifted by the header: row 1 shows bookList[0], and row 5 shows
            // bookList[4].
            Book book = bookList.get(index-1);
            name.setText(book.getTitle());
            desc.setText(book.getPressName());
            // The cover URL is built for a width of 60 dp converted to pixels.
            ImageUtils.loadImage(Utils.getImgUrl(book.getCover(), ScreenUtils.dip2px(itemView.getContext(),60)),cover);
            itemView.setOnClickListener(l-> {
                // Opens the book's intro page, passing the Book's toString() text under "book".
                startActivity(new Intent(itemView.getContext(), BookIntroActivity.class).putExtra("book", book.toString()));
            });
        }
    }

}
