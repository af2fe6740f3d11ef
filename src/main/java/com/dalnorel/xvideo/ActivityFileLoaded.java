package com.dalnorel.xvideo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalnorel.xvideo.base.BaseActivity;
import com.dalnorel.xvideo.base.BaseFragment;
import com.dalnorel.xvideo.model.Constance;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The saved videos: the files in Constance.pathFolderSave by name. A tap opens one in the
 * device's video player.
 */
public class ActivityFileLoaded extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_loaded);
        final ArrayList<String> names = new ArrayList<>();
        // File.list() gives null when the folder is missing or cannot be read; the list then stays
        // empty and the screen shows no rows.
        String[] files = new File(Constance.pathFolderSave).list();
        if (files != null) {
            names.addAll(Arrays.asList(files));
            // Natural String order is case-sensitive, so "B.mp4" comes before "a.mp4".
            Collections.sort(names);
        }
        ListView listVideo = (ListView) findViewById(R.id.listVideo);
        listVideo.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(Constance.pathFolderSave,
                        names.get(position))), "video/*");
                startActivity(intent);
            }
        });
    }

    /**
     * This screen hosts no fragment, so it has none to report.
     */
    @Override public BaseFragment getCurrentFragment() {
        return null;
    }
}
