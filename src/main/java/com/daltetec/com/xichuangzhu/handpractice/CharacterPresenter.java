/*
 * Turns a text into single characters for a practice screen, 50 text positions per page, and holds
 * the screen's slide and fade animations and colour pickers. `loadWord` must run first. It
 * replaces empty content with a default text and strips all whitespace, and `loadMore` reads
 * `content.length()` before any null check. Both methods add to two lists supplied by the caller.
 * A character that `Utils.isSpecialChar` accepts is not added as its own entry; it is attached to
 * the last entry of `characterList` after a "-", and it never enters `characters`. Loading
 * progress and colour choices reach the caller through `CharacterListener`.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CharacterPresenter {
    private CharacterListener characterListener;
    /**
     * Number of pages consumed; text positions below `perPage * page` have already been read.
     */
    private int page = 1;
    /**
     * Text positions read per page, counted before special characters are merged.
     */
    private int perPage = 50;
    private String content;

    public CharacterPresenter(CharacterListener characterListener, String content) {
        this.characterListener = characterListener;
        this.content = content;
    }

    /**
     * Reads positions from 0 up to `perPage * page`, so on the first call this is the first 50. It
     * adds to the lists without clearing them.
     */
    public void loadWord(List<String> characters, List<String> characterList) {
        if (TextUtils.isEmpty(content)) {
            content = "诗词之美";
        }
        try {
            // `\s*` also matches empty runs, which are replaced with nothing, so the net effect is
            // that every whitespace character is removed. For example, "AB C\nD" becomes "ABCD".
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
            Matcher matcher = pattern.matcher(content);
            content = matcher.replaceAll("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (content != null && content.length() > 0) {
            // The end is capped at the text length. A 120-character text reads 0..49, and a
            // 30-character text reads 0..29.
            int endIndex = perPage * page;
            if (endIndex >= content.length()) {
                endIndex = content.length();
            }
            for (int i = 0; i < endIndex; i++) {
                String str = content.substring(i, i + 1);
                // A special character with no earlier entry fails the size check and is added as
                // an ordinary entry in both lists.
                if (Utils.isSpecialChar(str) && characterList.size() > 0) {
                    String sc = characterList.get(characterList.size() - 1);
                    String tempStr = sc;
                    // The first special character after an entry adds "-" plus itself, and later
                    // ones append directly. An entry "A" followed by special characters x and y
                    // becomes "A-xy".
                    if (tempStr.contains("-")) {
                        tempStr = tempStr + str;
                        characterList.set(characterList.size() - 1, tempStr);
                    } else {
                        tempStr = tempStr + "-" + str;
                        characterList.set(characterList.size() - 1, tempStr);
                    }
                } else {
                    characterList.add(str);
                    // Only non-special characters enter `characters`, so it can be shorter than
                    // `characterList`.
                    characters.add(str);
                }
            }
        }
    }

    public void loadMore(List<String> characters, List<String> characterList) {
        L.i("more----" + page);
        // Stops once every position is read. For a 120-character text, page 1 gives 50 < 120 and
        // reads 50..99, page 2 gives 100 < 120 and reads 100..119, and page 3 gives 150 >= 120 and
        // returns.
        if (perPage * page >= content.length()) {
            return;
        }
        page++;
        int endIndex = perPage * page;
        if (content != null && content.length() > 0) {
            if (endIndex >= content.length()) {
                endIndex = content.length();
            }
            // Starts where the previous page ended, for example 50 when `page` has just become 2.
            for (int i = ((page - 1) * perPage); i < endIndex; i++) {
                String str = content.substring(i, i + 1);
                if (Utils.isSpecialChar(str) && characterList.size() > 0) {
                    String sc = characterList.get(characterList.size() - 1);
                    String tempStr = sc;
                    if (tempStr.contains("-")) {
                        tempStr = tempStr + str;
                        characterList.set(characterList.size() - 1, tempStr);
                    } else {
                        tempStr = tempStr + "-" + str;
                        characterList.set(characterList.size() - 1, tempStr);
                    }
                } else {
                    characterList.add(str);
                    characters.add(str);
                }
                // The listener is called once for each character read, inside the loop, not once
                // per page.
                if (characterListener != null) {
                    characterListener.loadMore();
                }

            }
        }
    }

    /**
     * Shifts the view 100 px right of its current offset and fades it to full opacity. It is made
     * visible at once, before the animation runs.
     */
    public void showRightAnimation(final View view) {
        ViewCompat.animate(view).setDuration(100)
                .translationXBy(100)
                .alpha(1)
                .start();
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Shifts 100 px left of the current offset with no fade or visibility change. Following
     * `showRightAnimation`, this brings the view back to its earlier offset.
     */
    public void showLeftAnimation(final View view) {
        ViewCompat.animate(view).setDuration(100)
                .translationXBy(-100)
                .start();
    }

    /**
     * Slides 100 px left while fading to half opacity, then sets the view to GONE when the
     * animation ends. The listener removes itself there, so a later animation on the same view
     * does not hide it again.
     */
    public void showLeftAlphaAnimation(final View view) {
        final ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(view).setDuration(100)
                .translationXBy(-100)
                .alpha(.5f);
        animatorCompat.setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
            }

            @Override
            public void onAnimationEnd(View view) {
                view.setVisibility(View.GONE);
                animatorCompat.setListener(null);
            }

            @Override
            public void onAnimationCancel(View view) {
            }
        }).start();
    }

    /**
     * Fades to transparent and then sets GONE; the listener is cleared at the end for the same
     * reason as above.
     */
    public void hideAlphaAnimation(final View view) {
        final ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(view).setDuration(100)
                .alpha(0);
        animatorCompat.setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
            }

            @Override
            public void onAnimationEnd(View view) {
                view.setVisibility(View.GONE);
                animatorCompat.setListener(null);
            }

            @Override
            public void onAnimationCancel(View view) {
            }
        }).start();
    }

    /**
     * Fades to full opacity. Visibility is set to VISIBLE only when the animation ends.
     */
    public void showAlphaAnimation(final View view) {
        final ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(view).setDuration(100)
                .alpha(1);
        animatorCompat.setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
            }

            @Override
            public void onAnimationEnd(View view) {
                view.setVisibility(View.VISIBLE);
                animatorCompat.setListener(null);
            }

            @Override
            public void onAnimationCancel(View view) {
            }
        }).start();
    }

    /**
     * Fills both pickers from `ColorModel` lists. Each child is added at its list index, so a
     * clicked position maps directly back to its model.
     */
    public void initColorMenu(Context context, FlowLayout penColorsFlow, FlowLayout canvasColorsFlow){
        final List<ColorModel> colorModels = ColorModel.getPenColors();
        for (int i =0 ;i < colorModels.size(); i++) {
            ColorModel colorModel = colorModels.get(i);
            View view = LayoutInflater.from(context).inflate(R.layout.color_menu_view, penColorsFlow, false);
            FrameLayout outer = view.findViewById(R.id.outer);
            ImageView inner = view.findViewById(R.id.inner_iv);
            // The int -1 is 0xFFFFFFFF, white. White gets a grey ring and a white inner image so
            // it stays visible, while other colours fill the ring and hide the inner image.
            if (colorModel.getColor() == -1) {
                // The cast requires the layout's outer background to be a `GradientDrawable`; it
                // is recoloured in place.
                GradientDrawable drawable = (GradientDrawable) outer.getBackground();
                drawable.setColor(context.getResources().getColor(R.color.c_d6d6d6));
                inner.setImageResource(R.color.color_white);
            } else {
                GradientDrawable drawable = (GradientDrawable) outer.getBackground();
                drawable.setColor(colorModel.getColor());
                inner.setVisibility(View.GONE);
            }
            penColorsFlow.addChildView(view, i);
        }
        penColorsFlow.setOnItemClick(new FlowLayout.OnItemClickListener() {
            @Override
            public void onItenClick(int position) {
                if (characterListener != null) {
                    // `position` indexes the same list the pickers were built from.
                    characterListener.onSelectPenColor(colorModels.get(position));
                }
            }
        });

        final List<ColorModel> canvaColorModels = ColorModel.getCancasColors();
        for (int i =0 ;i < canvaColorModels.size(); i++) {
            ColorModel colorModel = canvaColorModels.get(i);
            View view = LayoutInflater.from(context).inflate(R.layout.color_canvas_view, canvasColorsFlow, false);
            FrameLayout outer = view.findViewById(R.id.outer);
            ImageView inner = view.findViewById(R.id.inner_iv);
            // Same white check as the pen list, but this layout colours the background directly
            // and needs no drawable cast.
            if (colorModel.getColor() == -1) {
                outer.setBackgroundColor(context.getResources().getColor(R.color.c_d6d6d6));
                inner.setImageResource(R.color.color_white);
            } else {
                outer.setBackgroundColor(colorModel.getColor());
                inner.setVisibility(View.GONE);
            }
            canvasColorsFlow.addChildView(view, i);
        }
        canvasColorsFlow.setOnItemClick(new FlowLayout.OnItemClickListener() {
            @Override
            public void onItenClick(int position) {
                if (characterListener != null) {
                    characterListener.onSelectCanvasColor(canvaColorModels.get(position));
                }
            }
        });

    }
    /**
     * If the colour menu is visible, it slides out and is hidden. Otherwise any open pen or canvas
     * sub-menu slides out and hides first, and then the menu slides in. Each hide moves a view
     * -100 px and the show moves it +100 px, so the offsets cancel out.
     */
    public void toggleColorMenu(View colorMenuLayout,View penColorLayout,View canvasColorLayout){

        if (colorMenuLayout.getVisibility() == View.VISIBLE) {
            showLeftAlphaAnimation(colorMenuLayout);
        } else {
            if (penColorLayout.getVisibility() == View.VISIBLE) {
                showLeftAlphaAnimation(penColorLayout);
            }
            if (canvasColorLayout.getVisibility() == View.VISIBLE) {
                showLeftAlphaAnimation(canvasColorLayout);
            }
            showRightAnimation(colorMenuLayout);

        }

    }
}
