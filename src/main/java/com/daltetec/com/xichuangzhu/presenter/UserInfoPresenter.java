/*
 * Builds three picker dialogs, for a date with a lunar toggle, a sex option and a three-level
 * region, and reports each selection to a UserInfoListener. The constructor builds the date and
 * sex pickers synchronously. Region data is parsed from "province.json" on a new thread through
 * RxJava, and the region picker is built on the main thread only after that finishes, so
 * showRegionPicker does nothing until then. During loading an "未知" entry is put first at every
 * region level, and the tree is flattened into three index-aligned lists that the selection
 * callback and the preselect logic both index with the same positions. The show methods preselect
 * the user's current values before opening a dialog.
 */
package com.daltetec.com.xichuangzhu.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.bean.JsonBean;
import com.bigkoo.pickerview.listener.CustomListener;
import com.google.gson.Gson;
import com.daltetec.com.xichuangzhu.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class UserInfoPresenter {
    private Context context;
    /**
     * Receives every picker result through checkDate, checkRegion and checkSex.
     */
    private UserInfoListener homeListener;
    private TimePickerView pvCustomLunar;
    private OptionsPickerView pvOptions;
    private OptionsPickerView pvCustomOptions;

    /**
     * The three lists are parallel. options2Items.get(p) holds the city names of province p, and
     * options3Items.get(p).get(c) holds the area names of city c in that province, so all three
     * must be filled in the same loop order.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * initRegionPicker only starts background loading, so on return the sex and date pickers exist
     * while pvOptions may still be null.
     */
    public UserInfoPresenter(Context context, UserInfoListener listener){
        this.context = context;
        this.homeListener = listener;
        initRegionPicker();
        initSexPicker();
        initDatePicker();
    }


    private void initRegionPicker(){
        // Reads the file on a fresh thread and builds the picker views on the main thread. If
        // parsing throws, the error consumer only prints it and the region picker is never built.
        Observable.create(new ObservableOnSubscribe<Integer>(){

            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {

                initJsonData(emitter);

            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer aBoolean) throws Exception {
                        // The emitted value is ignored; receiving it only means the option lists
                        // are complete.
                        initRegionPickerView();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });

    }

    private void initDatePicker(){
        //选择日期
        Calendar selectedDate = Calendar.getInstance();
        // 时间选择器 ，自定义布局
        pvCustomLunar = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Reports the chosen date together with whether the picker is currently in lunar
                // mode.
                homeListener.checkDate(date,pvCustomLunar.isLunarCalendar());
            }
        })
                .setContentSize(16)
                .setDate(selectedDate)//默认选中当前时间
                .setLayoutRes(R.layout.pickerview_custom_lunar, new CustomListener() {

                    @Override
                    public void customLayout(final View v) {

                        final TextView tvSubmit = (TextView)v. findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.iv_cancel);

                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData() passes the wheels' current value to the
                                // OnTimeSelectListener above, and dismiss() then closes the
                                // dialog; cancel only dismisses.
                                pvCustomLunar.returnData();
                                pvCustomLunar.dismiss();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomLunar.dismiss();
                            }
                        });

                        final CheckBox cb_lunar=(CheckBox) v.findViewById(R.id.cb_lunar);
                        cb_lunar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                // Flips the picker's own lunar state instead of using isChecked,
                                // so the two stay in step only while this checkbox is the only
                                // thing that changes lunar mode.
                                pvCustomLunar.setLunarCalendar(!pvCustomLunar.isLunarCalendar());

                                // The year column gets weight 0.8, and every other column gets 1.0
                                // when the box is checked or 1.1 when it is not.
                                setTimePickerChildWeight(v, 0.8f, isChecked ? 1.0f : 1.1f);
                            }

                            // Expects the first child of R.id.timepicker to be the year column and
                            // every child to use LinearLayout params; other params would make the
                            // casts throw.
                            private void setTimePickerChildWeight(View v, float yearSize, float monthSize) {
                                final ViewGroup timePickerParent = (ViewGroup)v. findViewById(R.id.timepicker);

                                View yearView = timePickerParent.getChildAt(0);
                                LinearLayout.LayoutParams yearParams = (LinearLayout.LayoutParams) yearView.getLayoutParams();
                                yearParams.weight = yearSize;
                                yearView.setLayoutParams(yearParams);

                                for(int i = 1; i < timePickerParent.getChildCount(); i++) {
                                    View childAt = timePickerParent.getChildAt(i);
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childAt.getLayoutParams();
                                    params.weight = monthSize;
                                    childAt.setLayoutParams(params);
                                }
                            }

                        });
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .setDividerColor(context.getResources().getColor(R.color.c_d6d6d6))
                .setBgColor(context.getResources().getColor(R.color.color_white))
                .setTextColorOut(context.getResources().getColor(R.color.color_8b))
                .setTextColorCenter(context.getResources().getColor(R.color.color_black))
                .build();
    }

    private void initRegionPickerView(){
        // The three selected positions index the parallel lists directly, so they must match the
        // data passed to setPicker below.
        pvOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                homeListener.checkRegion(
                        options1Items.get(options1).getPickerViewText(),
                        options2Items.get(options1).get(option2),
                        options3Items.get(options1).get(option2).get(options3));
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_region, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.iv_cancel);

                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions.returnData();
                                pvOptions.dismiss();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions.dismiss();
                            }
                        });
                    }
                })
                .setSubCalSize(16)
                .setCancelColor(context.getResources().getColor(R.color.color_51))
                .setSubmitColor(context.getResources().getColor(R.color.app_theme_color))
                .setDividerColor(context.getResources().getColor(R.color.c_d6d6d6))
                .setBgColor(context.getResources().getColor(R.color.color_white))
                .setTextColorOut(context.getResources().getColor(R.color.color_8b))
                .setTextColorCenter(context.getResources().getColor(R.color.color_black))
                .setContentTextSize(16)
                .setLineSpacingMultiplier(1.6f)
                .build();

        // Links the three levels, so the second and third wheels follow the selected province and
        // city.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
    }

    private void initJsonData(ObservableEmitter<Integer> emitter) {//解析数据
        // parseData returns an empty or partial list on bad JSON, in which case the picker offers
        // only the "未知" province or fewer provinces.
        ArrayList<JsonBean> jsonBean = parseData(JsonBean.class, new GetJsonDataUtil().getJson(context, "province.json"));//用Gson 转成实体

        // One "未知" area list and one "未知" city are built and shared: the same cityBean instance is
        // inserted into every real province.
        ArrayList<String> strArea = new ArrayList<>();
        strArea.add("未知");
        JsonBean.CityBean cityBean = new JsonBean.CityBean();
        cityBean.setArea(strArea);
        cityBean.setName("未知");
        ArrayList<JsonBean.CityBean> strCity = new ArrayList<>();
        strCity.add(cityBean);
        JsonBean unknownBean = new JsonBean();
        unknownBean.setCityList(strCity);
        unknownBean.setName("未知");
        options1Items = jsonBean;
        // The unknown province goes at index 0, so position 0 at each level means "unknown".
        options1Items.add(0,unknownBean);

        for (JsonBean bean : options1Items){
            List<JsonBean.CityBean> cityList = bean.getCityList();
            // Example: a province with cities [A] becomes ["未知", A], and A's areas [x, y] become
            // ["未知", x, y].
            if(!bean.getName().equals("未知")){
                cityList.add(0,cityBean);
            }else{
                bean.setCityList(strCity);
            }
            for(JsonBean.CityBean ct : cityList){
                List<String> area = ct.getArea();
                if(!ct.getName().equals("未知")){
                    area.add(0,"未知");
                }else{
                    ct.setArea(strArea);
                }
            }
        }

        // Flattens the bean tree into the string lists the picker displays, one entry in
        // options2Items and one in options3Items per province.
        for (int i=0;i<options1Items.size();i++){//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c=0; c<options1Items.get(i).getCityList().size();c++){//遍历该省份的所有城市
                String CityName = options1Items.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (options1Items.get(i).getCityList().get(c).getArea() == null
                        || options1Items.get(i).getCityList().get(c).getArea().size()==0) {
                    City_AreaList.add("");
                }else {
                    for (int d=0; d<options1Items.get(i).getCityList().get(c).getArea().size(); d++){//该城市对应地区所有数据
                        String AreaName = options1Items.get(i).getCityList().get(c).getArea().get(d);
                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            /**
             * 添加城市数据
             */
            options2Items.add(CityList);
            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }

        // A single emission signals that the lists are ready; no onComplete is sent.
        emitter.onNext(0);
    }

    /**
     * Each array element is turned back into JSON text and parsed on its own by Gson.
     */
    private <E> ArrayList<E> parseData(Class<E> clz,String result) {//Gson 解析
        ArrayList<E> mGson = new ArrayList<>();
        JSONArray data = null;
        try {
            data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                // A non-object element makes optJSONObject return null, so toString() throws, and
                // the catch below keeps only the entities parsed before it.
                E entity = gson.fromJson(data.optJSONObject(i).toString(), clz);
                mGson.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mGson;
    }

    // 条件选择器 ，自定义布局
    private void initSexPicker() {
        //选项1
        final ArrayList<String> cardItem = new ArrayList<>();
        // The order fixes the indexes: 0 is 保密, 1 is 男 and 2 is 女. showSexPicker passes curSex
        // straight in as this index.
        cardItem.add("保密");
        cardItem.add("男");
        cardItem.add("女");

        pvCustomOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = cardItem.get(options1);
                // Reports the label text rather than its index.
                homeListener.checkSex(tx);
            }
        })

                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit =(TextView) v.findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.iv_cancel);

                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomOptions.dismiss();
                            }
                        });

                    }
                })
                .setDividerColor(context.getResources().getColor(R.color.c_d6d6d6))
                .setBgColor(context.getResources().getColor(R.color.color_white))
                .setTextColorOut(context.getResources().getColor(R.color.color_8b))
                .setTextColorCenter(context.getResources().getColor(R.color.color_black))
                .setLineSpacingMultiplier(1.3f)
                .setContentTextSize(22)
                .build();

        pvCustomOptions.setPicker(cardItem);
    }

    public void showDatePicker(Date date){
        if(pvCustomLunar != null){
            // A null date keeps the picker's earlier selection, which starts as the current time
            // from initDatePicker.
            if(date != null){
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.setTime(date);
                pvCustomLunar.setDate(selectedDate);
            }
            pvCustomLunar.show();
        }
    }
    public void showSexPicker(int curSex){
        if(pvCustomOptions != null) {
            // curSex must be 0, 1 or 2 to match cardItem.
            pvCustomOptions.setSelectOptions(curSex);
            pvCustomOptions.show();
        }
    }

    public void showRegionPicker(String province, String city, String district){
        if(pvOptions != null)  {
            // Each level defaults to 0, which is "未知". Example: an unknown province keeps p = 0,
            // its city list is just ["未知"], so indexOf(city) gives -1 and c falls back to 0, and d
            // does the same.
            int p = 0,c=0,d=0;
            for(int i = 0; i< options1Items.size(); i++){
                String curProName = options1Items.get(i).getName();
                if(curProName.equals(province)) {
                    p = i;
                    break;
                }
            }
            if(p == -1) p = 0;
            c = options2Items.get(p).indexOf(city);
            if(c == -1) c = 0;
            // Uses c after the -1 correction, so the lookup stays within province p's city list.
            d = options3Items.get(p).get(c).indexOf(district);
            if(d == -1) d = 0;
            pvOptions.setSelectOptions(p,c,d);
            pvOptions.show();
        }
    }

    public void detachListener() {
        // Only the listener reference is cleared; the picker dialogs built in the constructor
        // remain in place.
        if(homeListener != null) homeListener = null;
    }
}
