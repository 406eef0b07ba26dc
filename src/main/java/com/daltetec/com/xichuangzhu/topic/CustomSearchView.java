/*
 * A search box widget that inflates search_layout into itself, takes its hint from the first
 * attribute of the search_view styleable, and watches its edit field. After every text change the
 * clear icon is shown only while the text is non-empty, and the trimmed text is passed to the
 * registered OnTextChangeListener. Tapping the clear icon empties the field, which runs the same
 * path.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;

public class CustomSearchView extends LinearLayout implements View.OnClickListener, TextWatcher {

    private Context context;
    private ImageView clear;
    private EditText editText;
    private OnTextChangeListener listener;
    private String hint;

    public CustomSearchView(Context context) {
        this(context,null);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Index 0 is the only attribute read. getString returns null when that attribute is not
        // set, which leaves the field without a hint.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.search_view);
        hint = typedArray.getString(0);
        typedArray.recycle();
        initView();
    }

    private void initView() {
        inflate(context, R.layout.search_layout,this);
        clear = findViewById(R.id.search_clear);
        clear.setOnClickListener(this);
        editText = findViewById(R.id.search_edit);
        editText.addTextChangedListener(this);
        editText.setHint(hint);
    }

    /**
     * Setting text from code also fires afterTextChanged, so the listener hears this change too.
     */
    public void setEditText(String str){
        editText.setText(str);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_clear){
            editText.setText("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String str = editable.toString();
        // Visibility is decided on the untrimmed text, so spaces alone still show the clear icon
        // while the listener receives an empty string.
        if (str.length() > 0){
            clear.setVisibility(VISIBLE);
        }else {
            clear.setVisibility(GONE);
        }
        if (listener != null)
            listener.onChange(str.trim());

    }

    /**
     * Returns the raw text, unlike the trimmed value given to the listener.
     */
    public String getText(){
        return editText.getText().toString();
    }

    public void setChangeListener(OnTextChangeListener onTextChangeListener){
        listener = onTextChangeListener;
    }

    public interface OnTextChangeListener{
        void onChange(String str);
    }
}
