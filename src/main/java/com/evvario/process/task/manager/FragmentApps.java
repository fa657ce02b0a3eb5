/*
 * Shows the apps list inside a swipe-to-refresh layout. onCreateView inflates the view, adds a
 * footer, starts a GetRunningApps load at once, and makes each swipe start another load. setData
 * puts a new ListArrayAdapter over the given list on the list view. The view, list and adapter are
 * held in static fields, so other classes such as CommandExecutor reach them without a fragment
 * instance. setData needs onCreateView to have run first, since listView is only set there.
 */
package com.evvario.process.task.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvario.task.manager.R;

import java.util.ArrayList;

public class FragmentApps extends Fragment {
	public static SwipeRefreshLayout swipeLayout;
	private View rootView;
	private static ListView listView;
	public static ListArrayAdapter listAdapter;

	public static void setData(Context c, ArrayList<Appka> apps) {
		// The adapter is replaced on each call rather than updated, so earlier selection flags on
		// the old list are not carried over.
		listAdapter = new ListArrayAdapter(c, R.layout.main_item, apps, true);
		listView.setAdapter(listAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment, null);
		listView = (ListView) rootView.findViewById(R.id.list);

		// small footer at the end of the list
		TextView tv = new TextView(getActivity());
		tv.setLines(1);
		tv.setTextSize(5);
		listView.addFooterView(tv, null, true);

		// The task is kept so that the delayed check below can read its status.
		final AsyncTask<String, Void, String> load = new GetRunningApps(getActivity()).execute("");

		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		swipeLayout.setColorSchemeColors(
				getResources().getColor(R.color.best_blue),
				getResources().getColor(R.color.green_light), getResources()
						.getColor(R.color.best_blue), getResources().getColor(
						R.color.red));

		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			// manual swipe refresh
			@Override
			public void onRefresh() {
				swipeLayout.setRefreshing(true);
				// Every swipe starts a new task, even if an earlier load is still running.
				new GetRunningApps(getActivity()).execute("");
			}
		});

		// show the refresh indicator shortly after start
		Handler handler = new Handler();
		// The spinner is switched on one second after the view is created, unless loading has
		// finished by then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (load.getStatus() != AsyncTask.Status.FINISHED)
					swipeLayout.setRefreshing(true);

			}
		}, 1000);
		return rootView;
	}

}
