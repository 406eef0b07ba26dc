/*
 * Shows the user's feed posts in a MyPostListView that onCreateView builds, loading page 1 of
 * "getUserFeeds2" with the parameter map from getMap. updata reloads from page 1 and scrollToTop
 * passes the call on; both do nothing before the view exists. refreshData needs onCreateView to
 * have run first. When the fragment is destroyed, the LikePost entries currently in the list are
 * saved as strings under the "attention" key.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.MyPostListView;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionPostFragment extends PostBaseFragment {

    private MyPostListView postListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent fragment's activity, so this fragment must be nested inside another
        // fragment.
        postListView = new MyPostListView(getParentFragment().getActivity(),
                true,true,true,
                "",null,true,"",true,"");
        postListView.initData(1, "getUserFeeds2", getMap());
        return postListView.getView();
    }

    @Override
    public Map<String, Object> getMap() {
        // An empty map means the request carries no extra parameters.
        Map<String, Object> map = new HashMap<>();
        return map;
    }

    public void updata() {
        if (postListView != null) {
            postListView.initData(1, "getUserFeeds2", getMap());
        }
    }

    public void refreshData() {
        postListView.refreshData();
    }

    public void scrollToTop(){
        if(postListView!=null){
            postListView.scrollToTop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any failure while saving is swallowed, so destruction goes on without persisting.
        try {
            if(postListView!=null){
                List<Object> resultL = postListView.getData();
                // An empty or null list leaves the stored "attention" value untouched.
                if(resultL!= null && resultL.size() > 0){
                    List<String> list = new ArrayList<>();
                    for(Object obj : resultL){
                        // Only LikePost entries are kept; items of any other type are skipped.
                        if(obj instanceof LikePost){
                            list.add(((LikePost)obj).toString());
                        }
                    }
                    SharedPreferenceUtils.save(getActivity(), list, "attention");
                }
            }
        }catch (Exception e){

        }
    }
}
