package com.youdao.cet.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

/**
 * Mail address suggestions. The screen fills the list itself as the user types, so the filter
 * shows every item it holds.
 */
public class LoginMailFilterAdapter extends ArrayAdapter<String> {

    private final Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Counted here, on the main thread, after the screen has refilled the list.
            results.count = getCount();
            notifyDataSetChanged();
        }
    };

    public LoginMailFilterAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }
}
