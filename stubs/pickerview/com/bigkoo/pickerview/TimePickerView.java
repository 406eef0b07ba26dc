// Stand-in for the Android-PickerView library's date picker (no registry serves it): year/month/day/hour/minute/second columns, solar or lunar (the platform's ICU Chinese calendar); returnData() hands the chosen date to the listener.
package com.bigkoo.pickerview;

import android.content.Context;
import android.icu.util.Calendar;
import android.icu.util.ChineseCalendar;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Draws up to six platform NumberPicker columns instead of the library's wheel views and keeps the
 * chosen moment as epoch milliseconds in time. Each column change builds a new date from the shown
 * columns plus the old time's fields for hidden columns, then stores it, and refresh relabels
 * every column from it. Switching to lunar reads the same instant through ICU's ChineseCalendar,
 * leap months included.
 */
public class TimePickerView extends BasePickerView {
    private static final int START_YEAR = 1900;
    /**
     * The year column always spans these years, whereas the library's builder lets the range be
     * chosen with setRangDate, which this stub's builder does not offer.
     */
    private static final int END_YEAR = 2100;
    /** ICU's Chinese extended year minus this is the solar year in which the lunar year begins. */
    private static final int CHINESE_YEAR_OFFSET = 2637;
    private static final String[] LUNAR_MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] LUNAR_TENS = {"初", "十", "廿"};
    private static final String[] LUNAR_DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};
    private static final int[] TIME_FIELDS = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /** Builder setters for looks the platform picker does not offer (divider, outer colour, centre label) are accepted and have no effect. */
    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private java.util.Calendar date;
        private boolean[] type = {true, true, true, true, true, true};
        private int bgColor;
        private int textColorCenter;
        private int contentSize;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setContentSize(int size) {
            contentSize = size;
            return this;
        }

        public Builder setDate(java.util.Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        /** Which of year, month, day, hour, minute and second are shown. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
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

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final OnTimeSelectListener listener;
    private final NumberPicker[] pickers = new NumberPicker[6];
    private long time;
    private boolean lunar;
    /** The months of the shown year: {MONTH, IS_LEAP_MONTH}. */
    private List<int[]> months;

    private TimePickerView(Builder builder) {
        super(builder.context, builder.layoutRes, builder.customListener, "timepicker",
                builder.bgColor, builder.textColorCenter, builder.contentSize);
        listener = builder.listener;
        time = builder.date != null ? builder.date.getTimeInMillis() : System.currentTimeMillis();
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readSelection();
            }
        };
        for (int i = 0; i < pickers.length; i++) {
            if (i < builder.type.length && builder.type[i]) {
                pickers[i] = addColumn(onChange);
            }
        }
        refresh();
    }

    public void setDate(java.util.Calendar date) {
        time = date.getTimeInMillis();
        refresh();
    }

    public boolean isLunarCalendar() {
        return lunar;
    }

    /** Shows the same date in the other calendar. */
    public void setLunarCalendar(boolean lunar) {
        this.lunar = lunar;
        refresh();
    }

    /** Hands the chosen date to the listener. */
    public void returnData() {
        listener.onTimeSelect(new Date(time), contentView);
    }

    private Calendar newCalendar() {
        return lunar ? new ChineseCalendar() : Calendar.getInstance();
    }

    private int yearOffset() {
        return lunar ? CHINESE_YEAR_OFFSET : 0;
    }

    private void refresh() {
        Calendar c = newCalendar();
        c.setTimeInMillis(time);
        months = monthsOf(c.get(Calendar.EXTENDED_YEAR));
        int leap = lunar ? c.get(Calendar.IS_LEAP_MONTH) : 0;
        int monthIndex = 0;
        String[] monthLabels = new String[months.size()];
        for (int i = 0; i < monthLabels.length; i++) {
            int[] m = months.get(i);
            monthLabels[i] = lunar ? (m[1] == 1 ? "闰" : "") + LUNAR_MONTHS[m[0]] + "月" : (m[0] + 1) + UNITS[1];
            if (m[0] == c.get(Calendar.MONTH) && m[1] == leap) {
                monthIndex = i;
            }
        }
        String[] yearLabels = new String[END_YEAR - START_YEAR + 1];
        for (int i = 0; i < yearLabels.length; i++) {
            yearLabels[i] = (START_YEAR + i) + UNITS[0];
        }
        String[] dayLabels = new String[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
        for (int i = 0; i < dayLabels.length; i++) {
            dayLabels[i] = lunar ? LUNAR_TENS[i / 10] + LUNAR_DIGITS[i % 10] : (i + 1) + UNITS[2];
        }
        if (lunar && dayLabels.length >= 20) {
            dayLabels[19] = "二十";
        }
        if (lunar && dayLabels.length >= 30) {
            dayLabels[29] = "三十";
        }
        setIfShown(0, yearLabels, c.get(Calendar.EXTENDED_YEAR) - yearOffset() - START_YEAR);
        setIfShown(1, monthLabels, monthIndex);
        setIfShown(2, dayLabels, c.get(Calendar.DAY_OF_MONTH) - 1);
        for (int i = 0; i < TIME_FIELDS.length; i++) {
            String[] labels = new String[TIME_FIELDS[i] == Calendar.HOUR_OF_DAY ? 24 : 60];
            for (int v = 0; v < labels.length; v++) {
                labels[v] = v + UNITS[3 + i];
            }
            setIfShown(3 + i, labels, c.get(TIME_FIELDS[i]));
        }
    }

    private void setIfShown(int column, String[] labels, int selected) {
        if (pickers[column] != null) {
            setColumn(pickers[column], labels, selected);
        }
    }

    /** Builds the date from the columns (hidden ones keep their value); a day past the month's end becomes its last day. */
    private void readSelection() {
        Calendar old = newCalendar();
        old.setTimeInMillis(time);
        int extendedYear = pickers[0] != null ? START_YEAR + pickers[0].getValue() + yearOffset() : old.get(Calendar.EXTENDED_YEAR);
        int[] month = pickers[1] != null ? months.get(pickers[1].getValue())
                : new int[]{old.get(Calendar.MONTH), lunar ? old.get(Calendar.IS_LEAP_MONTH) : 0};
        int day = pickers[2] != null ? pickers[2].getValue() + 1 : old.get(Calendar.DAY_OF_MONTH);

        Calendar c = newCalendar();
        c.clear();
        c.set(Calendar.EXTENDED_YEAR, extendedYear);
        c.set(Calendar.MONTH, month[0]);
        if (lunar) {
            c.set(Calendar.IS_LEAP_MONTH, month[1]);
        }
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        for (int i = 0; i < TIME_FIELDS.length; i++) {
            c.set(TIME_FIELDS[i], pickers[3 + i] != null ? pickers[3 + i].getValue() : old.get(TIME_FIELDS[i]));
        }
        time = c.getTimeInMillis();
        refresh();
    }

    /** The months of a year in order; a lunar year may have a leap month. */
    private List<int[]> monthsOf(int extendedYear) {
        List<int[]> list = new ArrayList<>();
        Calendar m = newCalendar();
        m.clear();
        m.set(Calendar.EXTENDED_YEAR, extendedYear);
        m.set(Calendar.MONTH, 0);
        m.set(Calendar.DAY_OF_MONTH, 1);
        while (m.get(Calendar.EXTENDED_YEAR) == extendedYear) {
            list.add(new int[]{m.get(Calendar.MONTH), lunar ? m.get(Calendar.IS_LEAP_MONTH) : 0});
            m.add(Calendar.MONTH, 1);
        }
        return list;
    }
}
