/*
 * Builds a main tab view from an attribute set and checks two things: that it shows the text and
 * icon given by those attributes, and that setChecked toggles the icon's selected state and
 * switches the label between its normal colour and nav_blue.
 */
package com.daltetec.com.xichuangzhu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabViewTest {

    @Test
    public void readsItsNameAndIconByIndexAndShowsTheCheckedState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The index, icon and label come only from these attributes; the icon reference must
        // resolve to a real drawable.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tab_index, "2")
                .addAttribute(R.attr.tab_res, "@drawable/xcz_splash")
                .addAttribute(R.attr.tab_text, "诗词")
                .build();
        MainTabView tab = new MainTabView(activity, attrs);
        TextView name = tab.findViewById(R.id.main_txt);
        ImageView icon = tab.findViewById(R.id.main_rad);
        assertEquals("诗词", name.getText().toString());
        assertNotNull(icon.getDrawable());
        // The unchecked colour is kept so the test can check that unchecking restores it.
        int normal = name.getCurrentTextColor();
        tab.setChecked(true);
        assertTrue(icon.isSelected());
        assertEquals(activity.getResources().getColor(R.color.nav_blue), name.getCurrentTextColor());
        tab.setChecked(false);
        assertEquals(normal, name.getCurrentTextColor());
    }
}
