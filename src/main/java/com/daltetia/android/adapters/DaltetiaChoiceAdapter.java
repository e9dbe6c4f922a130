package com.daltetia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetia.android.R;

/**
 * This adapter defines the list items of the Daltetia choices, each with a title, details and an icon
 */
public class DaltetiaChoiceAdapter extends BaseAdapter {
    // Resources
    Context context;
    String[] titles;
    String[] details;
    Integer[] icons;


    /**
     * Constructor
     *
     * @param context used to inflate the rows
     * @param titles  List of the titles
     * @param details List of the explanations
     * @param icons   List of the icons
     */
    public DaltetiaChoiceAdapter(Context context, String[] titles, String[] details, Integer[] icons) {
        // The arrays are kept as given. titles sets the count, so details must be at least as
        // long.
        this.context = context;
        this.titles = titles;
        this.details = details;
        this.icons = icons;
    }


    /**
     * Usual ListView Adapter override
     */
    @Override
    public int getCount() {
        return titles.length;
    }

    /**
     * No item object or id is exposed; callers act on the position alone.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every call inflates a new row; convertView is never reused.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.item_list_daltetia_choice, parent, false);
        TextView titleTextView = (TextView) rowView.findViewById(R.id.title);
        TextView detailsTextView = (TextView) rowView.findViewById(R.id.details);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);

        //Set the view elements depending on the position
        if (position == 1) {
            imageView.setImageResource(R.drawable.lacoste_icon_border);
        } else {
            imageView.setImageResource(R.drawable.daltetia_pairing_icon);
        }
        titleTextView.setText(titles[position]);
        detailsTextView.setText(details[position]);
        return rowView;
    }
}
