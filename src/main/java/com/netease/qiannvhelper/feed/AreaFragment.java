/*
 * Shows the area list screen. onAttach requires the host to implement AreaSelectListener, and
 * onViewCreated sets the title and back button, builds a RecyclerView with an AreaAdapter, and
 * starts a ServerListTask when no area data is held. The task, loading layout, adapter and areas
 * are public fields, and onDestroyView nulls all four, so each newly created view starts another
 * load.
 */
package com.netease.qiannvhelper.feed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.fetch.ServerListTask;

public class AreaFragment extends android.support.v4.app.Fragment {

	public AreaAdapter adapter;
	public String[][] areas = null;
	public FrameLayout loadingLayout;
	public ServerListTask task;
	AreaSelectListener listener;

	public static AreaFragment newInstance() {
		return new AreaFragment();
	}
	
	/**
	 * Each call replaces task with a new ServerListTask that is given this fragment. The thread
	 * pool executor lets it run alongside other AsyncTasks instead of waiting in the default
	 * serial queue.
	 */
	public void loadAreas() {
		task = new ServerListTask(this);

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_servers_list, container,
				false);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		// Fails at attach time: a host that is not an AreaSelectListener gets a RuntimeException,
		// so listener is never silently null while attached.
		if (activity instanceof AreaSelectListener) {
			listener = (AreaSelectListener) activity;
		} else {
			throw new RuntimeException(activity.toString() + " must implement OnServerListListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Cleared so the detached fragment holds no reference to its former host.
		listener = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((TextView)view.findViewById(R.id.top_bar_title)).setText(R.string.top_bar_title_select_area);
		view.findViewById(R.id.top_bar_button_back).setOnClickListener(new AreaBackClickListener(this));
		loadingLayout = (FrameLayout) view
				.findViewById(R.id.layout_view_loading);
		RecyclerView recyclerView = (RecyclerView) view
				.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new AreaAdapter(this);
		recyclerView.setAdapter(adapter);

		// areas starts as null and onDestroyView resets it to null, so the first view and every
		// recreated view trigger loadAreas.
		if (areas == null) {
			loadAreas();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Views, adapter, task and data are dropped together; with areas back to null, the next
		// onViewCreated loads the list again.
		task = null;
		loadingLayout = null;
		adapter = null;
		areas = null;
	}

}
