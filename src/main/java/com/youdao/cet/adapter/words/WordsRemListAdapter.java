/*
 * Displays memory-aid entries for words in a ListView, each row showing an entry's name as its
 * type and its content as the method text, from the list given to setRemItems.
 */
package com.youdao.cet.adapter.words;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.model.words.WordsRememberItem;

import java.util.ArrayList;

public class WordsRemListAdapter extends BaseAdapter {

    private ArrayList<WordsRememberItem> mWordsRememberItems;
    private Context mContext;

    public WordsRemListAdapter(Context context){
        mContext = context;
    }

    /**
     * Keeps the given list by reference and does not notify, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setRemItems(ArrayList<WordsRememberItem> wordsRememberItems){
        mWordsRememberItems = wordsRememberItems;
    }
    @Override
    public int getCount() {
        return mWordsRememberItems == null ? 0 : mWordsRememberItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list return null instead of throwing.
        return (position >= mWordsRememberItems.size() || position < 0)? null : mWordsRememberItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // New rows store a Holder as their tag so recycled rows skip the findViewById lookups.
        if (convertView == null){
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_words_remember,null);
            holder.remType = (TextView) convertView.findViewById(R.id.tv_rem_type);
            holder.remMethod = (TextView) convertView.findViewById(R.id.tv_rem_method);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        WordsRememberItem item = mWordsRememberItems.get(position);
        holder.remMethod.setText(item.getContent());
        holder.remType.setText(item.getName());
        return convertView;
    }

    private class Holder {
        TextView remType;
        TextView remMethod;
    }
}
