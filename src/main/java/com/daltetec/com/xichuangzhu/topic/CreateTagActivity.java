/*
 * Lets the user create a post tag. The screen opens with the "tag" intent extra as the name, and
 * the confirm button sends the trimmed name and description to the createPostTag cloud function.
 * On success the created tag's string form goes back to the caller as a RESULT_OK result under
 * "postTag" and the screen closes. On failure the error message is shown and the form stays open.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

public class CreateTagActivity extends XCZBaseFragmentActivity {

    private EditText titleEd;
    private EditText descEd;
    private TextView confirm;
    private String keyTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_tag);
        // This is null when the caller passes no "tag" extra, and the title field then starts
        // empty.
        keyTag = getIntent().getStringExtra("tag");
        initView();
    }

    private void initView() {
        titleEd = findViewById(R.id.tag_title);
        descEd = findViewById(R.id.tag_desc);
        confirm = findViewById(R.id.tag_confirm);
        titleEd.setText(keyTag);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleEd.getText().toString().trim();
                String desc = descEd.getText().toString().trim();
                // Only the name is required, and whitespace-only input is rejected after trim. An
                // empty description is still sent.
                if (TextUtils.isEmpty(title)){
                    showToastInfo("名称不能为空");
                    return;
                }
                Map<String,Object> map = new HashMap<>();
                map.put("name",title);
                map.put("desc",desc);
                AVCloudApiUtils.rpcFunctionInBackground("createPostTag", map, new FunctionCallback<PostTag>() {
                    @Override
                    public void done(PostTag object, AVException e) {
                        if (e == null){
                            showToastInfo("提交成功");
                            Intent intent = new Intent();
                            // This string form is the same one TagListView passes under "postTag",
                            // and TagPostsActivity turns it back into a PostTag with
                            // AVCloudApiUtils.convertAVObject.
                            intent.putExtra("postTag",object.toString());
                            setResult(RESULT_OK,intent);
                            finish();
                        }else {
                            showToastInfo(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * The public signature with a View parameter is what Android requires for a handler named in a
     * layout's onClick attribute.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

}
