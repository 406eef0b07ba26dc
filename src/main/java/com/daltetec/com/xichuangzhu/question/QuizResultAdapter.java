/*
 * Feeds a ranking RecyclerView for one quiz: position 0 is a header and each later position shows
 * one entry of quizResults with its rank. The header holds the quiz cover, title, counts, date and
 * collapsible description, plus the current user's own result. View type equals position, so
 * onCreateViewHolder builds the header only for type 0 and item holders for every other type. Each
 * holder's initData then binds from the fields set in the constructor. The user's own row opens
 * MyResultActivity, passing result and quiz as strings, once that result is finished.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.List;

public class QuizResultAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Ranked entries in display order; row i shows entry i - 1 and the number i as its rank.
     */
    private List<QuizResult> quizResults;
    /**
     * May be null when the user has no result, which hides the own-result block in the header.
     */
    private QuizResult myResult;
    private Quiz quiz;

    public QuizResultAdapter(Context context, List<QuizResult> quizResults, QuizResult myResult, Quiz quiz) {
        this.context = context;
        this.quizResults = quizResults;
        this.myResult = myResult;
        this.quiz = quiz;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Type 0 means the header only because getItemViewType returns the position itself.
        if (i == 0) {
            return new QHeadVh(LayoutInflater.from(context).inflate(R.layout.qu_head, viewGroup, false));
        } else {

            return new QItemVh(LayoutInflater.from(context).inflate(R.layout.qu_item, viewGroup, false));
        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (i == 0) {
            ((QHeadVh) viewHolder).initData();
        } else {
            ((QItemVh) viewHolder).initData(i);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still shows it.
        return quizResults.size() + 1;
    }

    private class QHeadVh extends RecyclerView.ViewHolder {
        private FontTextView quIco;
        private TextView qdesc;
        private TextView name;
        private TextView title;
        private TextView info;
        private ImageView iv;
        private View quMy;
        private View qu_vd;
        private TextView rank;
        private TextView date;
        private TextView count;
        private ImageView cover;
        private TextView descInfo;

        public QHeadVh(View view) {
            super(view);
            quIco = view.findViewById(R.id.qu_ico);
            qdesc = view.findViewById(R.id.qu_des);
            name = view.findViewById(R.id.qu_name);
            title = view.findViewById(R.id.qu_title);
            info = view.findViewById(R.id.qu_userinfo);
            iv = view.findViewById(R.id.qu_iv);
            quMy = view.findViewById(R.id.qu_my);
            qu_vd = view.findViewById(R.id.qu_vd);
            rank = view.findViewById(R.id.qu_rank);
            descInfo = view.findViewById(R.id.qu_desc);
            cover = view.findViewById(R.id.qu_cover);
            date = view.findViewById(R.id.qu_date);
            count = view.findViewById(R.id.qu_count);
        }


        public void initData() {

            quIco.setText(quiz.getTitle());
            quIco.setTypeface();
            ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();
            int width = Utils.getScreenWidth(context) - Utils.dip2px(context, 30);
            // Keeps the cover at 600:1400 of the screen width minus 30 dp; e.g. a width of 1050 px
            // gives a height of 450 px.
            int height = (int) (width * 600.0F / 1400.0F);
            layoutParams.height = height;
            ImageUtils.loadImage(quiz.getCover(), cover);
            qdesc.setText(quiz.getQuCount() + " 道题， " + quiz.getUserCount() + " 人参与");
            date.setText(DateTimeFormat.dateFormat(quiz.getCreatedAt()));
            count.setText(quiz.getQuCount() + " 题  " + quiz.getUserCount() + " 人参与");
            descInfo.setText(quiz.getDesc());
            descInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout is null before the text is measured, so an early tap does
                    // nothing. Showing exactly three lines counts as collapsed and expands to all
                    // lines; any other line count collapses back to three.
                    if (descInfo.getLayout() != null) {
                        if (descInfo.getLayout()
                                .getLineCount() == 3) {
                            descInfo.setMaxLines(Integer.MAX_VALUE);
                        } else {
                            descInfo.setMaxLines(3);
                        }
                    }
                }
            });

            // Name and avatar come from the signed-in user, not from myResult; when logged out
            // both stay as the layout has them.
            if (AVUser.getCurrentUser() != null) {
                name.setText(AVUser.getCurrentUser().getUsername());
                try {
                    ImageUtils.loadImage(Utils.getImgUrl(AVUser.getCurrentUser()
                                    .getAVFile("avatar")
                                    .getUrl(), 200)
                            , iv);

                } catch (Exception e) {
                }

            }
            // With no result, both quMy and qu_vd are hidden.
            if (myResult == null) {
                quMy.setVisibility(View.GONE);
                qu_vd.setVisibility(View.GONE);
            } else {
                // An unfinished attempt shows a fixed invalid label, the default title in grey and
                // a no-rank label instead of the score.
                if (myResult.getFinish() == null) {
                    info.setText("答题无效");
                    title.setText("考生");
                    title.setTextColor(context.getResources().getColor(R.color.color_8b));
                    rank.setText("暂无");
                } else {
                    info.setText("答对 " + myResult.getCorrectCount() + " 道     用时 " + getDuration(myResult.getDuration()));
                    rank.setText(myResult.getRank() + "");
                    String titleStr = myResult.getTitle() == null ? "" : myResult.getTitle();
                    title.setText(titleStr);
                    // Only the three top titles listed here get the theme colour; every other
                    // title, the empty one included, is grey.
                    if (titleStr.equals("状元") || titleStr.equals("榜眼") || titleStr.equals("探花")) {
                        title.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                    } else {
                        title.setTextColor(context.getResources().getColor(R.color.color_8b));
                    }
                }
            }
            quMy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked again at click time, so a missing or unfinished result makes the row
                    // do nothing.
                    if (myResult != null && myResult.getFinish() != null) {
                        context.startActivity(new Intent(context, MyResultActivity.class).putExtra("quizResult", myResult.toString()).putExtra("quiz", quiz.toString()));
                    }
                }
            });

        }
    }

    private class QItemVh extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView title;
        private TextView info;
        private ImageView iv;
        private TextView rank;

        public QItemVh(View view) {
            super(view);
            name = view.findViewById(R.id.qu_name);
            title = view.findViewById(R.id.qu_title);
            info = view.findViewById(R.id.qu_userinfo);
            iv = view.findViewById(R.id.qu_iv);
            rank = view.findViewById(R.id.qu_rank);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

        public void initData(int position) {
            // Position 1 maps to the first entry, since position 0 is the header.
            QuizResult quizResult = quizResults.get(position - 1);
            AVUser user = quizResult.getUser();

            // A result without a linked user leaves the name and avatar unset.
            if (user != null) {

                name.setText(quizResult.getUser().getUsername());
                try {
                    ImageUtils.loadImage(Utils.getImgUrl(user.getAVFile("avatar").getUrl(), 200), iv);
                } catch (Exception e) {

                }
            }

            info.setText("答对 " + quizResult.getCorrectCount() + " 道     用时 " + getDuration(quizResult.getDuration()));
            String titleStr;
            if (quizResult.getTitle() == null) {
                titleStr = "";
            } else {
                titleStr = quizResult.getTitle();
            }
            title.setText(titleStr);
            if (titleStr.equals("状元") || titleStr.equals("榜眼") || titleStr.equals("探花")) {
                title.setTextColor(context.getResources().getColor(R.color.app_theme_color));
            } else {
                title.setTextColor(context.getResources().getColor(R.color.color_8b));
            }
            // The rank shown is the row position, not getRank, so quizResults has to be in rank
            // order already.
            rank.setText(position + "");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, which is how onCreateViewHolder tells the header
        // from the items.
        return position;
    }

    /**
     * Whole minutes print with no seconds part: 120 gives "2 分 ". Any other value up to 60 prints
     * as seconds only (45 gives "45 秒"), and longer ones print as minutes and seconds (125 gives
     * "2 分 5 秒"). Zero falls into the first case and prints "0 分 ".
     */
    private String getDuration(int duration) {
        String text;
        int s = duration % 60;
        if (s == 0) {
            text = duration / 60 + " 分 ";
        } else {
            if (duration <= 60) {
                text = duration + " 秒";
            } else {
                text = duration / 60 + " 分 " + (duration % 60) + " 秒";
            }
        }
        return text;
    }

}
