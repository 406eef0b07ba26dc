/*
 * A form for creating or editing a couplet made of an upper line, a lower line and a horizontal
 * scroll. If the "couplet" intent extra parses to an object, the screen starts in edit mode with
 * the fields prefilled, and saving updates that object and returns its serialized form as the
 * result. Otherwise saving creates a new couplet through the createCouplet cloud function. Either
 * path sets the static Constant.hasAddCouplet flag on success before finishing.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

public class AddCoupletActivity extends XCZBaseFragmentActivity {

    private FontTextView title;
    private EditText top;
    private EditText bot;
    private EditText hor;
    private TextView add;
    /**
     * Null in create mode, and set to the parsed couplet in edit mode. Its being null or not
     * decides which save path addCou takes.
     */
    private Couplet couplet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_couplet);
        String str = getIntent().getStringExtra("couplet");
        couplet = ((Couplet) AVObject.parseAVObject(str));
        title = findViewById(R.id.add_title);
        title.setTypeface();
        top = findViewById(R.id.cou_top);
        bot = findViewById(R.id.cou_bot);
        hor = findViewById(R.id.cou_hor);
        add = findViewById(R.id.add);
        findViewById(R.id.spring_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCou();
            }
        });
        if (couplet != null){
            add.setText("编辑");
            top.setText(couplet.getUp());
            bot.setText(couplet.getDown());
            hor.setText(couplet.getHorizon());
            // Places the cursor at the end of the upper line, whose length comes from the same
            // stored text.
            top.setSelection(couplet.getUp().length());
        }
    }

    /**
     * Checks the trimmed fields in order: upper, lower, then horizontal. The first empty one shows
     * its own toast and stops the save. For example, a horizontal field holding only spaces trims
     * to "" and counts as missing.
     */
    private void addCou() {
        String s1 = top.getText().toString().trim();
        String s2 = bot.getText().toString().trim();
        String sh = hor.getText().toString().trim();
        if (TextUtils.isEmpty(s1)){
            showToastInfo("请添加上联");
            return;
        }

        if (TextUtils.isEmpty(s2)){
            showToastInfo("请添加下联");
            return;
        }
        if (TextUtils.isEmpty(sh)){
            showToastInfo("请添加横批");
            return;
        }
        if (couplet != null){
            couplet.put("up",s1);
            couplet.put("down",s2);
            couplet.put("horizon",sh);
            // Both paths save with secret set to false.
            couplet.put("secret",false);
            AVCloudApiUtils.saveInBackground(couplet, new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null){
                        showToastInfo("编辑成功");
                        Intent i = new Intent();
                        // Sends the updated couplet back under the same "couplet" key, and
                        // SpringLianActivity reads it for request 101.
                        i.putExtra("couplet", couplet.toString());
                        setResult(RESULT_OK,i);
                        Constant.hasAddCouplet = true;
                        finish();
                    }else{
                        showToastInfo("编辑失败");
                    }
                }
            });
        }else{
            Map<String,Object> params = new HashMap<>();
            params.put("up",s1);
            params.put("down",s2);
            params.put("horizon",sh);
            params.put("secret",false);

            // The create path finishes without setting a result.
            AVCloudApiUtils.rpcFunctionInBackground("createCouplet", params, new FunctionCallback<Couplet>() {
                @Override
                public void done(Couplet avObject, AVException e) {
                    if (e == null && avObject != null){
                        showToastInfo("添加成功");
                        Constant.hasAddCouplet = true;
                        finish();
                    }else{
                        showToastInfo("添加失败");
                    }
                }
            });
        }
    }
}
