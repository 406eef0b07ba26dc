// Stand-in for LeanCloud ChatKit (no registry serves it): the conversation list, which says that chat is not available here.
package cn.leancloud.chatkit.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.leancloud.chatkit.LCChatKit;

public class LCIMConversationListFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(LCChatKit.UNAVAILABLE);
        return text;
    }
}
