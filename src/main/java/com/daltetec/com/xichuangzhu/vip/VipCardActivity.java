/*
 * Redeems an activation code: the trimmed text is sent to the cloud function "usePromotionCode",
 * and on success VipSuccessActivity is opened for a result. Whatever that screen returns, this one
 * then reports RESULT_OK to its caller and finishes, so the caller learns the code was accepted.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用激活码开通会员
 */
public class VipCardActivity extends XCZBaseFragmentActivity {
    private Button button;
    private EditText editText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_card);
        TextView back = findViewById(R.id.back_text);
        back.setText(getString(R.string.vipcenter));
        TextView title = findViewById(R.id.title_text);
        title.setText(getString(R.string.vip_activate));
        button = findViewById(R.id.vip_btn);
        editText = findViewById(R.id.vip_edit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doActivate();
            }
        });
    }

    private void doActivate() {
        String s = editText.getText().toString().trim();
        // Blank or whitespace-only input is rejected locally without a server call.
        if (TextUtils.isEmpty(s)){
            showToastInfo("请输入激活码");
            return;
        }
        Map<String,Object> p = new HashMap<>();
        p.put("code",s);
        AVCloudApiUtils.callFunctionInBackground("usePromotionCode", p, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // A null exception means the server accepted the code; any error shows its message
                // as a toast and keeps the screen open for another try.
                if (e == null){
                    showToastInfo("激活成功");
                    startActivityForResult(new Intent(VipCardActivity.this,VipSuccessActivity.class),109);
                }else{
                    showToastInfo(e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request code and result, including a back press from the success screen.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Closes without setting a result; the View parameter fits Android's layout onClick handler
     * signature.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }
}
