/*
 * Shows the user tasks in a pull-to-refresh list. onCreateView starts a GetRunningTasks load and
 * starts it again on each pull. The static setData installs a new ListArrayAdapter, which
 * FragmentMain.stopLoading reads. A background thread can tick once per second, rewriting the
 * elapsed-time text of each visible row on the UI thread.
 */
package com.evvario.process.task.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvario.task.manager.R;

import java.util.ArrayList;

public class FragmentTasksUser extends Fragment
{
	private View v;
	public static ListArrayAdapter listAdapter;
	private static ListView listView;
	public static SwipeRefreshLayout swipeLayout;

	/**
	 * Replaces the adapter on every call. listView must already exist from onCreateView.
	 */
	public static void setData(Context c, ArrayList<Appka> mList)
	{
		listAdapter = new ListArrayAdapter(c, R.layout.main_item, mList, false);
		listView.setAdapter(listAdapter);
	}

	private void startThreadUpdater()
	{
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// The loop ends when the thread is interrupted, because sleep then throws
					// InterruptedException, which exits run.
					while (!isInterrupted())
					{
						Thread.sleep(1000);
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (listAdapter != null)
								{
									for (int pos = 0; pos < listAdapter.getCount(); pos++)
									{
										updateTime(pos);
									}
								}
							}
						});
					}
				} catch (InterruptedException e)
				{
				}
			}
		};

		t.start();
	}

	/**
	 * getChildAt indexes the rows currently on screen, so positions without a child view are
	 * skipped. The shown value is the raw difference from elapsedRealtime, for example 50000 minus
	 * 20000 shows "30000".
	 */
	private void updateTime(int position)
	{
		if (listAdapter.getList().size() == 0) return;

		View v = listView.getChildAt(position);
		if (v == null) return;

		Long mTime = SystemClock.elapsedRealtime() - listAdapter.getList().get(position).getStartTime();
		TextView textViewTitle = (TextView) v.findViewById(R.id.time_text);
		textViewTitle.setText(mTime + "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// get Tasks for list
		GetRunningTasks obj = new GetRunningTasks(getActivity());
		obj.execute("");

		v = inflater.inflate(R.layout.fragment, null);
		listView = (ListView) v.findViewById(R.id.list);
		// The footer is a one-line, 5sp empty TextView that adds a small gap after the last row.
		TextView bottom = new TextView(getActivity());
		bottom.setLines(1);
		bottom.setTextSize(5f);
		listView.addFooterView(bottom, null, true);

		// SwipeRefreshLayout
		swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		swipeLayout.setColorSchemeColors(getResources().getColor(R.color.best_blue),
				getResources().getColor(R.color.green_light), getResources().getColor(R.color.best_blue),
				getResources().getColor(R.color.red));
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				swipeLayout.setRefreshing(true);
				// A fresh task is created on each refresh because an AsyncTask instance can
				// execute only once.
				GetRunningTasks obj = new GetRunningTasks(getActivity());
				obj.execute("");
			}
		});

		// Show the refresh indicator shortly after start, if the first load is still running
		new Handler().postDelayed(new Runnable()
		{
			@Override public void run()
			{
				// The indicator is forced on only if the first load has not finished within one
				// second.
				if (obj.getStatus() != AsyncTask.Status.FINISHED)
					swipeLayout.setRefreshing(true);
			}
		}, 1000);

		return v;
	}
}
