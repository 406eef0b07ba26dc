// Stand-in for the Android-PickerView library (no registry serves it): shows the app's picker layout in a bottom dialog, with platform NumberPicker columns.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

abstract class BasePickerView {
    protected final Context context;
    protected final View contentView;
    /** The columns go into the layout's LinearLayout with the given id name, else below the layout. */
    protected final LinearLayout columns;
    private final Dialog dialog;
    private final int textColor;
    private final int textSizeSp;

    BasePickerView(Context context, int layoutRes, CustomListener customListener, String columnsIdName,
                   int bgColor, int textColor, int textSizeSp) {
        this.context = context;
        this.textColor = textColor;
        this.textSizeSp = textSizeSp;
        contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        if (bgColor != 0) {
            contentView.setBackgroundColor(bgColor);
        }
        String pkg = context.getResources().getResourcePackageName(layoutRes);
        int columnsId = context.getResources().getIdentifier(columnsIdName, "id", pkg);
        View found = columnsId == 0 ? null : contentView.findViewById(columnsId);
        if (found instanceof LinearLayout) {
            columns = (LinearLayout) found;
        } else {
            columns = new LinearLayout(context);
            ((ViewGroup) contentView).addView(columns, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (customListener != null) {
            customListener.customLayout(contentView);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    protected NumberPicker addColumn(NumberPicker.OnValueChangeListener onChange) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Below Android 10 this stub leaves text color and size at the platform defaults, whereas
        // Android-PickerView draws its own wheel and applies them on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (textColor != 0) {
                picker.setTextColor(textColor);
            }
            if (textSizeSp > 0) {
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                        context.getResources().getDisplayMetrics()));
            }
        }
        picker.setOnValueChangedListener(onChange);
        columns.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /** Shows the labels in the column and selects the given index, kept within the labels. */
    protected static void setColumn(NumberPicker picker, String[] labels, int selected) {
        if (labels.length == 0) {
            labels = new String[]{""};
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(Math.max(0, Math.min(selected, labels.length - 1)));
        picker.setWrapSelectorWheel(false);
    }
}
