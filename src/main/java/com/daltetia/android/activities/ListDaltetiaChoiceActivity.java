/*
 * Shows a two-entry list built from fixed title and detail arrays, and when an entry is tapped it
 * starts AddDaltetiaActivity and closes itself. The left icon and the home action also finish the
 * screen, and the community icon is hidden.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltetia.android.R;
import com.daltetia.android.adapters.DaltetiaChoiceAdapter;

/**
 * Picks which collection to add a device from, then hands off to AddDaltetiaActivity.
 */
public class ListDaltetiaChoiceActivity extends RequestPermissionBaseActivity {

    @Bind(R.id.toolbar)
    public Toolbar toolbar;

    @Bind(R.id.listChoiceDaltetia)
    public ListView listChoiceDaltetia;

    @Bind(R.id.left_icon)
    ImageButton leftIcon;

    @Bind(R.id.community_icon)
    ImageButton communityIcon;

    /**
     * Set by initChoiceList, so it stays null until onCreate has run.
     */
    DaltetiaChoiceAdapter choiceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_daltetia_choice);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // INVISIBLE keeps the icon's space in the toolbar, so the layout does not shift.
        communityIcon.setVisibility(View.INVISIBLE);
        initChoiceList();
    }

    public void initChoiceList() {


        // titles and details are parallel: index i of each fills list position i, so both arrays
        // must keep the same length and the order that the position check below expects.
        String titles[] = {"Trackly", "Sportelle"};

        String details[] = {"Notre Collection Traqueurs", "Life is a beautiful sport"};

        choiceAdapter = new DaltetiaChoiceAdapter(this, titles, details, null);
        listChoiceDaltetia.setAdapter(choiceAdapter);

        listChoiceDaltetia.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Only position 1 sets the boolean extra. Every other position starts
                // AddDaltetiaActivity without it.
                Intent intent = new Intent(ListDaltetiaChoiceActivity.this, AddDaltetiaActivity.class);

                // second entry opens the partner collection
                if (position == 1)
                    intent.putExtra("isLacoste", true);

                startActivity(intent);
                // Finishing after startActivity takes this chooser off the back stack, so going
                // back from AddDaltetiaActivity skips it.
                finish();
            }
        });

    }

    @OnClick(R.id.left_icon)
    public void onBackClick() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
