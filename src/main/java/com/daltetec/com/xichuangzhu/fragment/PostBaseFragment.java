package com.daltetec.com.xichuangzhu.fragment;

import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * Base of the post-feed fragments: each one gives the parameters of its feed's cloud function.
 */
public abstract class PostBaseFragment extends Fragment {

    public abstract Map<String, Object> getMap();
}
