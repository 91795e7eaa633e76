/*
 * Builds one tab per day from DataHelper.getDays and, when a tab is selected, replaces the list's
 * items with that day's readings from getRecords, using the tab's text as the day key.
 */
package com.example.user.wave;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.user.wave.Helper.DataHelper;

import java.util.ArrayList;

/**
 * The saved readings, one tab per day, newest first.
 */
public class RecordWithTABActivity extends BackActivity {
    private DataHelper dataHelper;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_with_tab);
        initToolbar("睡眠记录");
        dataHelper = new DataHelper(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.list_record)).setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Added before the tabs so that the first addTab, which TabLayout selects because it is
        // the first tab, already loads the newest day.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                adapter.clear();
                adapter.addAll(dataHelper.getRecords(tab.getText().toString()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // No saved days means no tabs and an empty list.
        for (String day : dataHelper.getDays()) {
            tabLayout.addTab(tabLayout.newTab().setText(day));
        }
    }
}
