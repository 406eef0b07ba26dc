// Stand-in for LeanCloud ChatKit (no registry serves it): the conversation screen, which says that chat is not available here.
package cn.leancloud.chatkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKit;

public class LCIMConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(LCChatKit.UNAVAILABLE);
        setContentView(text);
    }
}
