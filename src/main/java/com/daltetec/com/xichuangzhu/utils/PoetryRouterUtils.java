/*
 * Opens poetry screens and passes them data that calling screens leave in static fields. Both
 * entry points choose an activity class from the stored TRANS_LAYOUT setting, put the caller's
 * data into the Intent and start it. They then call clearData, which resets the shared fields and
 * finishes the stored activity.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;

import java.util.ArrayList;

public class PoetryRouterUtils {

    /**
     * Value of the TRANS_LAYOUT setting that selects the Sec variants of the detail and pager
     * screens; any other stored value selects the plain ones.
     */
    public static final int VP = 2;
    public static final int SINGLE = 1;

    /**
     * Callers set these before goPoetryVp so the pager knows where it was opened from; clearData
     * resets them to false after each navigation.
     */
    public static boolean fromCollect;
    public static boolean fromAuthor;
    public static ArrayList<String> tempIdList;
    public static int tempPosition;

    public static int tempWorkId;
    public static String tempQuote;
    public static Activity activity;


    public static void goPoetryVp(Context context, ArrayList<String> idList, int position){
        Intent intent;
        if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == VP) {
            intent = new Intent(context, PoetryVpSecActivity.class);
        } else {
            intent = new Intent(context, PoetryVpActivity.class);
        }
        intent.putExtra("workList", idList);
        intent.putExtra("position", position);
        intent.putExtra("fromCollect", fromCollect);
        intent.putExtra("fromAuthor", fromAuthor);
        context.startActivity(intent);
        clearData();
    }

    /**
     * Expects activity to hold the screen to close, since it is finished and then dropped; the
     * other fields go back to zero, null, false or empty.
     */
    public static void clearData(){
        tempIdList = null;
        tempPosition = 0;
        fromCollect = false;
        fromAuthor = false;
        tempWorkId = 0;
        tempQuote = "";
        activity.finish();
        activity = null;

    }


    public static void goPoetrySingle(Context context, int workId, String quote){
        Intent intent;
        if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == VP) {
            intent = new Intent(context, PoetryDetSecActivity.class);
        } else {
            intent = new Intent(context, PoetryDetailAct.class);
        }
        intent.putExtra("workId", workId);
        intent.putExtra("review", quote);
        context.startActivity(intent);
        clearData();
    }


}
