/*
 * Shows the servers of one area. newInstance stores the area name and the server name and id
 * arrays as arguments, onCreate reads them back, and onViewCreated titles the top bar with the
 * area name and attaches a ServerAdapter built on this fragment. As in AreaFragment, the host must
 * implement a select listener, here ServerSelectListener, and the reference is dropped on detach.
 */
package com.netease.qiannvhelper.feed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.qiannvhelper.R;

public class ServerListFragment extends android.support.v4.app.Fragment {

    String areaName;
    String[] serverNames;
    String[] serverIds;
    ServerSelectListener listener;

    /**
     * The values go into the arguments Bundle rather than fields so that the framework keeps them
     * across fragment recreation. onCreate reads them back under these same three keys.
     */
    public static ServerListFragment newInstance(String areaName, String[] serverNames, String[] serverIds) {
        ServerListFragment instance = new ServerListFragment();
        Bundle args = new Bundle();
        args.putString("area_server_name", areaName);
        args.putStringArray("server_names", serverNames);
        args.putStringArray("server_ids", serverIds);
        instance.setArguments(args);
        return instance;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_servers_list, container, false);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ServerSelectListener gets a RuntimeException at attach
        // instead of a null listener later.
        if (context instanceof ServerSelectListener) {
            listener = (ServerSelectListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnServerListListener");
        }
    }

    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the host.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the fragment is not made through newInstance,
        // areaName and both arrays stay null.
        if (getArguments() != null) {
            areaName = getArguments().getString("area_server_name");
            serverNames = getArguments().getStringArray("server_names");
            serverIds = getArguments().getStringArray("server_ids");
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)view.findViewById(R.id.top_bar_title)).setText(areaName);
        // The top bar shows the area name passed in, not a fixed title, and its back button pops
        // the back stack.
        view.findViewById(R.id.top_bar_button_back).setOnClickListener(new ServerBackClickListener(this));
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is built with this fragment; unlike AreaFragment, no adapter reference is
        // kept on the fragment.
        recyclerView.setAdapter(new ServerAdapter(this));
    }

}
