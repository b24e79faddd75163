/*
 * Lists the cities from a string-array resource and returns the tapped one to the calling screen.
 * onCreate reads the "type" extra, then setView binds the views and initView fills the ListView
 * and wires the clicks. A row tap may save the city to preferences, then sets the result and
 * finishes. The back icon finishes without setting a result, so the caller gets the default
 * canceled result.
 */
package com.example.lessonbike.Actviity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lessonbike.R;
import com.example.lessonbike.Tool.ActivityCollector;

/**
 * The app's city picker: lists the cities of R.array.city and returns the
 * chosen one as extra "revalue" with result code type × 100. From the home page (type "1") the
 * city is also stored in prefs "cityInfo" under "city".
 */
public class SelectCityActivity extends AppCompatActivity {

    private ImageView iv_fanhui;
    private ListView lv_city;
    /**
     * Mode string from the caller: "1" turns on saving, and its numeric value sets the result
     * code.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        ActivityCollector.addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        type = getIntent().getStringExtra("type");
        setView();
        initView();
    }

    private void initView() {
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Declared final so the listener indexes the same array the adapter shows, which keeps row
        // position and array index in step.
        final String[] cities = getResources().getStringArray(R.array.city);
        lv_city.setAdapter(new ArrayAdapter<>(this, R.layout.item_city, cities));
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                String city = cities[position];
                // Putting the literal first gives false instead of throwing when type is null.
                if ("1".equals(type)) {
                    SharedPreferences.Editor editor = getSharedPreferences("cityInfo", MODE_PRIVATE).edit();
                    editor.putString("city", city);
                    // commit writes synchronously, so the city is stored before the screen
                    // finishes.
                    editor.commit();
                }
                Intent intent = new Intent();
                intent.putExtra("revalue", city);
                // Precondition: type must be a numeric string, since Integer.parseInt throws on
                // null or on text. For example, "1" gives result code 100 and "2" gives 200.
                setResult(Integer.parseInt(type) * 100, intent);
                finish();
            }
        });
    }

    private void setView() {
        iv_fanhui = findViewById(R.id.iv_fanhui);
        lv_city = findViewById(R.id.lv_city);
    }
}
