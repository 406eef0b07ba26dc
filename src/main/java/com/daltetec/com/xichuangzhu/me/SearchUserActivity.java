/*
 * Searches users by username through the searchUsers cloud function. The search starts from text
 * passed in the "search" extra and repeats on every edit of the field. The key field tracks the
 * latest text, and a response for older text is dropped. When the "type" extra is "at", tapping a
 * result returns that user to the caller with RESULT_OK and closes the screen. In any other mode,
 * taps do nothing.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.MyAttentionAdapter;
import com.daltetec.com.xichuangzhu.utils.SoftkeyboardUtils;
import com.daltetec.com.xichuangzhu.widget.AutoClearEditText;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function:@人
 */
public class SearchUserActivity extends MyBaseActivity {
    private ImageView close;
    private AutoClearEditText searchEditText;
    private ListView listView;
    /**
     * Shared by reference with MyAttentionAdapter, so it is cleared and refilled in place.
     */
    private List<AVUser> userList = new ArrayList<AVUser>();
    private MyAttentionAdapter userAdapter;
    /**
     * key always holds the latest search text; type is the mode from the Intent.
     */
    private String key, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        key = getIntent().getStringExtra("search");
        type = getIntent().getStringExtra("type");
        close = (ImageView) findViewById(R.id.search_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEditText = (AutoClearEditText) findViewById(R.id.search_edit_text);
        listView = (ListView) findViewById(R.id.search_list_view);
        userAdapter = new MyAttentionAdapter(this, userList, false);
        listView.setAdapter(userAdapter);
        // The text watcher is added only after this, so setText does not search by itself; the
        // explicit searchUser call at the end of onCreate runs the first search.
        if (!TextUtils.isEmpty(key)) {
            searchEditText.setText(key);
            // Places the cursor after the prefilled text.
            searchEditText.setSelection(key.length());
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("at".equals(type)) {//选中用户 返回
                    Intent intent = new Intent();
                    // The user is returned as its AVUser toString form under "user"; the caller
                    // must parse that form.
                    intent.putExtra("user", userList.get(position).toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        setSearchEditTextChangedListener();
        searchUser(key);
    }

    private void setSearchEditTextChangedListener() {
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                // The keyboard is shown only when the field gains focus, not when it loses it.
                SoftkeyboardUtils.showSoftWareInput(searchEditText);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every keystroke issues a request. Responses may come back out of order, so
                // responses for text that is no longer current are ignored.
                key = s.toString();
                searchUser(key);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The parameter shadows the field. The callback compares this captured value with the field to
     * drop old responses: typing "li" then "lin" sets the field to "lin", so a late reply for "li"
     * is ignored.
     */
    private void searchUser(String key) {
        // Empty text sends no request and clears the previous results.
        if (TextUtils.isEmpty(key)) {
            userList.clear();
            userAdapter.notifyDataSetChanged();
            return;
        }
        Map<String, Object> reds = new HashMap<>();
        // The cloud function receives the raw text under "username", untrimmed.
        reds.put("username", key);
        AVCloudApiUtils.rpcFunctionInBackground("searchUsers", reds, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> objects, AVException e) {
                // Responses for text that is no longer current are ignored. An empty result or an
                // error clears the previous matches.
                if (!key.equals(SearchUserActivity.this.key)) return;
                userList.clear();
                if (objects != null) {
                    userList.addAll(objects);
                }
                userAdapter.notifyDataSetChanged();

            }
        });

    }

}
