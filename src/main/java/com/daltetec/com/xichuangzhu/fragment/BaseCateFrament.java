/*
 * Base for category fragments: it keeps the attached Context in mContext for subclasses and makes
 * them supply a doChange hook.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public abstract class BaseCateFrament extends Fragment {

    /**
     * Null until onAttach runs.
     */
    Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    abstract void doChange();
}
