/*
 * Builds a plain ListView in code each time the view is created. It searches the local works for
 * 春, keeps the matches in the works field and shows one text row per match. Rows are added in the
 * same order as works, so the click handler can use the tapped position to find the work and open
 * PoetryDetailAct with its local id.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.List;

/**
 * The "春" tab: poems about spring from the local library (title or text holding 春), most
 * discussed first; a tap opens the poem.
 */
public class SpringChunFragment extends Fragment {
    private final List<Works> works = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        List<Works> found = new WorksDao(getActivity()).searchWorks("春", 0, 50);
        // The field is cleared first, so a recreated view does not append a second copy of the
        // matches to the list the click handler reads.
        works.clear();
        // A null result leaves the list empty and the screen blank.
        if (found != null) works.addAll(found);
        List<String> rows = new ArrayList<>();
        for (Works w : works) {
            // Each row is the title, two spaces, the dynasty in brackets, then the author, for
            // example "X  [Y] Z".
            rows.add(w.getTitle() + "  [" + w.getDynasty() + "] " + w.getAuthor());
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes works directly, because rows were built from works in the
                // same order.
                startActivity(new Intent(getActivity(), PoetryDetailAct.class)
                        .putExtra("workId", works.get(position).getLocalWorkId()));
            }
        });
        return listView;
    }
}
