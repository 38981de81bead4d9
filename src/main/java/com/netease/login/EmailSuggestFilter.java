/*
 * Builds address suggestions by pairing the user's text with the activity's suffix list, then
 * hands the new list to the adapter. The Filter base class runs performFiltering off the UI thread
 * and publishResults on it.
 */
package com.netease.login;

import android.widget.Filter;

import java.util.ArrayList;

class EmailSuggestFilter extends Filter {

    final AccountSuggestAdapter adapter;

    EmailSuggestFilter(AccountSuggestAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();

        if (constraint != null) {
            ArrayList suggestions = new ArrayList(adapter.activity.emailSuffixes.length);

            String inp = constraint.toString();
            int atIndex = inp.indexOf("@");

            if (atIndex > 0) {
                String userPart = inp.substring(0, atIndex);
                String postfixPart = inp.substring(atIndex);
                for (String item : adapter.activity.emailSuffixes) {
                    if (item.startsWith(postfixPart)) {
                        suggestions.add(userPart + item);
                    }
                }

            } else {
                for (String item : adapter.activity.emailSuffixes) {
                    suggestions.add(inp + item);
                }
            }

            results.count = suggestions.size();
            results.values = suggestions;
        }

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.suggestions = (ArrayList) results.values;
        // A non-empty list refreshes the rows, while an empty one marks the data as invalidated.
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
