/*
 * Lists the audio entries saved in shared preferences under the key "LOACAL_AUDIO" and lets the
 * user play or remove them. onCreate wires the RecyclerView and its click callbacks, then loads
 * the saved list into audioModels. A tap hands the chosen model to the AudioPlayer singleton and
 * shows the floating player. A long press offers two removals: the entry alone, or the entry and
 * its local file. Both rewrite the whole remaining list back to the same key.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VipVoiceActivity extends XCZBaseFragmentActivity {

    private TextView title;

    private TextView empty;
    private RecyclerView recyclerView;
    private VipAudioAdapter adapter;
    /**
     * List shown on screen; filled once by getLocalAudios and saved back in full after each
     * removal.
     */
    private List<AudioModel> audioModels = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_voice);
        title = (TextView) findViewById(R.id.title_text);
        title.setText(getString(R.string.localvoice));
        empty = (TextView) findViewById(R.id.empty);

        recyclerView = (RecyclerView) findViewById(R.id.audiorecy);
        adapter = new VipAudioAdapter(this, audioModels);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider uses a 15dp value converted to pixels by Utils.dip2px.
        recyclerView.addItemDecoration(new DividerDecoration(this, Utils.dip2px(this, 15), 2));
        recyclerView.setAdapter(adapter);
        adapter.setOnClickAudio(new VipAudioAdapter.OnClickAudio() {
            @Override
            public void onClick(int position) {
                // The player receives the model at the tapped position; showFloatPlayer comes from
                // the base activity.
                AudioPlayer.getInstance().initPlayer(audioModels.get(position));
                showFloatPlayer();
            }

            @Override
            public void onLongClick(final int position) {
                // Dialog item 0 removes only the entry, item 1 also deletes the file on disk;
                // `which` is the index of the picked item.
                new AlertDialog.Builder(VipVoiceActivity.this)
                        .setItems(new String[]{"仅删除记录","删除文件"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case 0:
                                        audioModels.remove(position);
                                        adapter.notifyDataSetChanged();
                                        if (audioModels.isEmpty()) empty.setVisibility(View.VISIBLE);
                                        // The saved copy is overwritten with the shortened list,
                                        // so the removal is still in effect the next time the
                                        // screen opens.
                                        SharedPreferenceUtils.save(VipVoiceActivity.this, audioModels, "LOACAL_AUDIO");
                                        break;
                                    case 1:
                                        // The file path is read before remove(position), because
                                        // after removal that index no longer refers to this entry.
                                        FileUtils.deleteFile(audioModels.get(position).getLocalAudioUrl());

                                        audioModels.remove(position);
                                        adapter.notifyDataSetChanged();
                                        if (audioModels.isEmpty()) empty.setVisibility(View.VISIBLE);
                                        SharedPreferenceUtils.save(VipVoiceActivity.this, audioModels, "LOACAL_AUDIO");
                                        break;
                                }
                            }
                        }).show();
            }
        });

        // Runs last because it calls notifyDataSetChanged and toggles the empty view, so both must
        // already exist.
        getLocalAudios();
    }


    public void onComeBackForFinish(View v) {
       finish();
    }

    /**
     * The stored value is cast unchecked to List<AudioModel>; a null or empty result leaves the
     * list untouched and shows the empty view.
     */
    private void getLocalAudios() {
        List<AudioModel> saveAudios = (List<AudioModel>)SharedPreferenceUtils.get(this, "LOACAL_AUDIO");
        if (saveAudios != null && saveAudios.size() > 0){
            audioModels.addAll(saveAudios);
            adapter.notifyDataSetChanged();
            empty.setVisibility(View.GONE);
        }else {
            empty.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
