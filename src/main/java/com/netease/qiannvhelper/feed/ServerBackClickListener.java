/*
 * Click handler that goes back from a ServerListFragment by popping the top entry of that
 * fragment's manager back stack.
 */
package com.netease.qiannvhelper.feed;

import android.view.View;

class ServerBackClickListener implements View.OnClickListener {

    final ServerListFragment fragment;

    ServerBackClickListener(ServerListFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        fragment.getFragmentManager().popBackStack();
    }

}
