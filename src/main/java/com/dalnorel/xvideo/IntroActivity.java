/*
 * Shows an intro pager with a dot indicator and then hands off to MenuActivity. A private
 * preferences flag, set to 1 when the start image is tapped, makes later launches finish this
 * screen and open the menu straight away. The flag is committed before the activity finishes, so
 * the skip takes effect from the next launch.
 */
package com.dalnorel.xvideo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dalnorel.xvideo.adapter.PagerIntro;
import com.dalnorel.xvideo.base.BaseActivity;
import com.dalnorel.xvideo.base.BaseFragment;

import me.relex.circleindicator.CircleIndicator;

public class IntroActivity extends BaseActivity {
    private ImageView imgStartMain;
    private SharedPreferences sharedPreferences;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        sharedPreferences = getSharedPreferences("name_share", MODE_PRIVATE);
        // finish() only schedules teardown and does not return, so the rest of onCreate still runs
        // and builds the pager before the activity closes.
        if (sharedPreferences.getInt("key_start_home", 0) == 1) {
            finish();
            Intent intent = new Intent(IntroActivity.this, MenuActivity.class);
            startActivity(intent);
        }
        imgStartMain = (ImageView)findViewById(R.id.imgStartMain);

        imgStartMain.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("key_start_home", 1);
                // commit() writes synchronously, so the flag is stored before this activity
                // finishes.
                editor.commit();
                finish();
                Intent intent = new Intent(IntroActivity.this, MenuActivity.class);
                startActivity(intent);
            }
        });
        PagerIntro pagerIntro = new PagerIntro(getSupportFragmentManager());
        ViewPager viewpager = (ViewPager)findViewById(R.id.pager);
        CircleIndicator indicator = (CircleIndicator)findViewById(R.id.indicator);
        viewpager.setAdapter(pagerIntro);
        indicator.setViewPager(viewpager);
    }

    @Override public BaseFragment getCurrentFragment() {
        return null;
    }
}
