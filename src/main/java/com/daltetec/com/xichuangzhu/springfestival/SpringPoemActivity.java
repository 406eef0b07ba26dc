/*
 * Reads the "workId" extra and looks up the matching Works through CollectionKindListDao, then
 * goes on to showData only when a record is found.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.app.Activity;
import android.os.Bundle;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

public class SpringPoemActivity extends Activity {

    private Works works;
    private String workId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spring_poem);
        workId=getIntent().getStringExtra("workId");
        getWorks();
    }

    private void getWorks(){
        CollectionKindListDao dao = new CollectionKindListDao(this);
        works =dao.getWorksById(workId);
        // An unknown or missing id yields no Works, so the activity keeps just its inflated
        // layout.
        if(works==null){
            return;
        }
        showData();
    }

    private void showData(){

    }
}
