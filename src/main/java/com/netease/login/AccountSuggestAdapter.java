/*
 * Supplies the account field's drop-down with full email address suggestions. The suggestions list
 * starts empty and is replaced wholesale by the filter from getFilter on each filter pass. getView
 * renders each entry as a single text row.
 */
package com.netease.login;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.netease.qiannvhelper.R;

import java.util.ArrayList;

public class AccountSuggestAdapter extends BaseAdapter implements Filterable {

    /**
     * Serves as the context for inflating rows, and the filter reads its email suffixes through
     * this field.
     */
    final URSLoginActivity activity;

    /**
     * Raw list of String values, so getSuggestion casts each item on the way out.
     */
    ArrayList suggestions;

    private EmailSuggestFilter filter;

    public AccountSuggestAdapter(URSLoginActivity activity) {
        this.activity = activity;
        this.suggestions = new ArrayList();
    }

    public String getSuggestion(int position) {
        return (String) suggestions.get(position);
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Filter getFilter() {
        // Created once on first use and reused, so every call returns the same filter.
        if (filter == null) {
            filter = new EmailSuggestFilter(this);
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return getSuggestion(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // A recycled row is reused when the list view offers one; a new row is inflated only when
        // none is given.
        if (convertView == null) {
            view = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_single_text, parent, false);
        } else {
            view = (TextView) convertView;
        }
        view.setText(getSuggestion(position));
        return view;
    }

}
