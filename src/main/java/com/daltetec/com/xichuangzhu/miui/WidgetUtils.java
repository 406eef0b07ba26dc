package com.daltetec.com.xichuangzhu.miui;

import android.content.Context;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.L;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Data of the MIUI widgets: a random quote or work from the widget API (a JSON object with
 * WidgetModel's fields), and the bundled entry shown when its picture can't be loaded.
 */
class WidgetUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public interface WorksCallBack {
        /** Called on a background thread, only when the answer was read. */
        void callSource(WidgetModel source);
    }

    public static int[] toIntArr(List<Integer> list) {
        int[] arr = new int[list.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = list.get(i);
        }
        return arr;
    }

    public static void getRandomQW(Context context, String url, final WorksCallBack callBack) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e("WidgetUtils", "getRandomQW " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                WidgetModel model = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        model = new Gson().fromJson(response.body().string(), WidgetModel.class);
                    }
                } catch (Exception e) {
                    L.e("WidgetUtils", "getRandomQW " + e);
                } finally {
                    response.close();
                }
                if (model != null) {
                    callBack.callSource(model);
                } else {
                    L.e("WidgetUtils", "getRandomQW no data, code " + response.code());
                }
            }
        });
    }

    /** 静夜思's quote from the bundled library. */
    public static WidgetModel buildQuoteDef() {
        WidgetModel model = new WidgetModel();
        model.bmp = R.drawable.widget_def_quote;
        model.workLocalId = 1;
        model.quoteLocalId = 1;
        return model;
    }

    /** 静夜思 from the bundled library, by 李白 (local author 1, two works). */
    public static WidgetModel buildWorkDef() {
        WidgetModel model = new WidgetModel();
        model.bmp = R.drawable.widget_def_work;
        model.workLocalId = 1;
        model.authorId = "1";
        model.worksCount = 2;
        return model;
    }
}
