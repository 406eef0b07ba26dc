// Stand-in for the Android-PickerView library's options picker (no registry serves it): one to three linked columns of options; returnData() hands the selected indexes to the listener.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * Draws one to three columns as platform NumberPicker views, not the library's wheel views.
 * setPicker sets the column count from which lists are non-null. Every value change re-runs
 * setSelectOptions, which relabels the second and third columns from the options under the current
 * choices. returnData reads the pickers directly.
 */
public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    /** Builder setters for looks the platform picker does not offer (divider, spacing, outer colour) are accepted and have no effect. */
    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private int bgColor;
        private int textColorCenter;
        private int contentTextSize;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        /**
         * Ignored here, while the library uses it for the text size of its default title bar's
         * cancel and submit buttons; setCancelColor and setSubmitColor are likewise ignored here,
         * though the library uses them to colour those buttons.
         */
        public Builder setSubCalSize(int size) {
            return this;
        }

        public Builder setCancelColor(int color) {
            return this;
        }

        public Builder setSubmitColor(int color) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setBgColor(int color) {
            bgColor = color;
            return this;
        }

        public Builder setTextColorOut(int color) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }

    private final OnOptionsSelectListener listener;
    private final NumberPicker[] pickers = new NumberPicker[3];
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    private OptionsPickerView(Builder builder) {
        super(builder.context, builder.layoutRes, builder.customListener, "optionspicker",
                builder.bgColor, builder.textColorCenter, builder.contentTextSize);
        listener = builder.listener;
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    /** options2Items.get(i) are the options under options1Items.get(i); options3Items likewise one level down. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options2Items == null ? null : options3Items;
        columns.removeAllViews();
        int count = items3 != null ? 3 : items2 != null ? 2 : 1;
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setSelectOptions(selected(0), selected(1), selected(2));
            }
        };
        for (int i = 0; i < 3; i++) {
            pickers[i] = i < count ? addColumn(onChange) : null;
        }
        setSelectOptions(0, 0, 0);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    /** Indexes beyond a column's options select its last option. */
    public void setSelectOptions(int option1, int option2, int option3) {
        if (items1 == null) {
            return;
        }
        setColumn(pickers[0], labels(items1), option1);
        if (pickers[1] != null) {
            setColumn(pickers[1], labels(items2.get(selected(0))), option2);
        }
        if (pickers[2] != null) {
            setColumn(pickers[2], labels(items3.get(selected(0)).get(selected(1))), option3);
        }
    }

    /** Hands the selected indexes (0 for absent columns) to the listener. */
    public void returnData() {
        listener.onOptionsSelect(selected(0), selected(1), selected(2), contentView);
    }

    private int selected(int column) {
        return pickers[column] == null ? 0 : pickers[column].getValue();
    }

    private static String[] labels(List<?> items) {
        String[] labels = new String[items == null ? 0 : items.size()];
        for (int i = 0; i < labels.length; i++) {
            Object item = items.get(i);
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return labels;
    }
}
