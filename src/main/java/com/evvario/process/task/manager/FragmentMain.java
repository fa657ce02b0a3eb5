/*
 * Drives the main summary screen, which shows a loading state and then a summary of the running
 * user tasks with boost, hibernate and kill actions. The inflated views live in static fields so
 * other classes can call startLoading, stopLoading and updateInfoImages without an instance. This
 * means onCreateView must have run before any of those static methods. stopLoading takes the task
 * list from FragmentTasksUser's adapter, totals its memory and shows the boost view. The three
 * mode buttons restyle the screen through changeInfoText and set mode, which the main button reads
 * to either offer the pro purchase or pass the tasks to CommandExecutor.
 */
package com.evvario.process.task.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvario.task.manager.R;

import java.util.ArrayList;

public class FragmentMain extends Fragment
{
	/**
	 * View references are assigned in initViews and kept static so the static loading and summary
	 * methods can reach them.
	 */
	static ImageButton button1, button2, button3, button4;
	static TextView cText1, cText2, cText3, cText4, mainText, text1title, text2title, text3title,
			text1, text2, text3, prgText3, selectText;
	public static Button btnBoost, btnKill, btnHiber, mainButton, settingsButton;
	public static ProgressWheel wheel1, wheel2, wheel3;
	static LinearLayout settingsLayout, infoLayout, controlLayout, confirmLayout, texts, moreLay;
	static ImageView prgImg1, prgImg2, prgImg3;
	static RelativeLayout prgLay1, prgLay2, prgLay3;
	static ImageButton settingsBack;

	private View rootView;
	/**
	 * Action chosen by the mode buttons: 1 boost, 2 hibernate, 3 kill. The main button reads it
	 * and passes it to CommandExecutor.preExecute.
	 */
	private static int mode = 1;
	/**
	 * Size of userTasks as of the last stopLoading. It selects singular or plural wording and how
	 * many icon slots are shown.
	 */
	static int selectedAmount = 0;
	/**
	 * False from startLoading until stopLoading. While it is false, the mode buttons ignore clicks
	 * and the main button shows a loading toast.
	 */
	public static Boolean isLoaded = false;
	/**
	 * Total memory text built by getMemory, for example "120 MB", appended to the headline.
	 */
	static String mainString;
	static ArrayList<Appka> userTasks;

	/**
	 * Tints the three wheels and the three section titles. spinWheels(true) then restarts the
	 * wheels with progress reset to 10.
	 */
	private static void changeColors(int color)
	{
		wheel1.setBarColor(color);
		wheel2.setBarColor(color);
		wheel3.setBarColor(color);
		text1title.setTextColor(color);
		text2title.setTextColor(color);
		text3title.setTextColor(color);

		spinWheels(true);
	}

	/**
	 * Builds the headline from selectedAmount and mainString. For 3 tasks and "120 MB", boost
	 * shows "Boost\n All 3 user tasks, 120 MB". For 1 task and "45 MB" it shows "Boost\n 1 user
	 * task, 45 MB".
	 */
	private static void changeInfoText(String which, Context c)
	{
		String s[] = null;
		String maxText = " user tasks, ";
		String all = " All ";
		if (selectedAmount == 1)
		{
			maxText = " user task, ";
			all = " ";
		}

		// Every mode button is reset to white and the label to CONFIRM before the chosen mode is
		// highlighted. The hibernate handler may then replace the label with UNLOCK.
		mainButton.setText("CONFIRM");
		btnBoost.setTextColor(c.getResources().getColor(R.color.white));
		btnKill.setTextColor(c.getResources().getColor(R.color.white));
		btnHiber.setTextColor(c.getResources().getColor(R.color.white));

		if (which.equals("boost"))
		{
			changeColors(c.getResources().getColor(R.color.best_blue));
			s = c.getResources().getStringArray(R.array.boost);
			mainText.setText("Boost\n" + all + selectedAmount + maxText + mainString);
			btnBoost.setTextColor(c.getResources().getColor(R.color.light_blue));
			mainButton.setBackgroundResource(R.drawable.material_button_blue);
		} else if (which.equals("hibernate"))
		{
			changeColors(c.getResources().getColor(R.color.green_light));
			s = c.getResources().getStringArray(R.array.hibernate);
			mainText.setText("Hibernate\n" + all + selectedAmount + maxText + mainString);
			btnHiber.setTextColor(c.getResources().getColor(R.color.green_light));
			mainButton.setBackgroundResource(R.drawable.material_button_green);
		} else if (which.equals("kill"))
		{
			changeColors(c.getResources().getColor(R.color.red));
			s = c.getResources().getStringArray(R.array.kill);
			mainText.setText("Kill\n" + all + selectedAmount + maxText + mainString);
			btnKill.setTextColor(c.getResources().getColor(R.color.red));
			mainButton.setBackgroundResource(R.drawable.material_button_red);
		}
		// The chosen string array is read by index, so it needs at least three items.
		text1.setText(s[0]);
		text2.setText(s[1]);
		text3.setText(s[2]);

		// An empty third item also blanks its section title, so no heading sits over empty text.
		if (s[2].equals(""))
			text3title.setText("");
		else
			text3title.setText(c.getResources().getString(R.string.changes));
		// This runs last because, with no tasks, it overwrites the headline with the "100%
		// optimized" text.
		updateInfoImages();
	}

	/**
	 * Adds each task's getMemory into an int. An empty list gives "0 MB", and userTasks must
	 * already be set by stopLoading.
	 */
	private static String getMemory()
	{
		int mem = 0;
		for (Appka app : userTasks)
		{
			mem += app.getMemory();
		}
		return (mem + " MB");
	}

	/**
	 * The panel is set to GONE only in onAnimationEnd, so it stays visible while it slides out.
	 */
	private static void hideSettings(Context c)
	{
		Animation up = AnimationUtils.loadAnimation(c, R.anim.up_bottom_total);
		settingsLayout.startAnimation(up);
		up.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				settingsLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});
	}

	/**
	 * Looks up every view in rootView, so it must run after inflation. It also wires the click
	 * handlers that change mode and run the main action.
	 */
	private void initViews()
	{
		mainText = (TextView) rootView.findViewById(R.id.circleText);
		prgText3 = (TextView) rootView.findViewById(R.id.progres_text3);
		infoLayout = (LinearLayout) rootView.findViewById(R.id.infoLayout);
		controlLayout = (LinearLayout) rootView.findViewById(R.id.controlLayout);
		confirmLayout = (LinearLayout) rootView.findViewById(R.id.confirmLayout);
		texts = (LinearLayout) rootView.findViewById(R.id.texts);
		wheel1 = (ProgressWheel) rootView.findViewById(R.id.progress_wheel1);
		wheel2 = (ProgressWheel) rootView.findViewById(R.id.progress_wheel2);
		wheel3 = (ProgressWheel) rootView.findViewById(R.id.progress_wheel3);
		prgImg1 = (ImageView) rootView.findViewById(R.id.progress_image1);
		prgImg2 = (ImageView) rootView.findViewById(R.id.progress_image2);
		prgImg3 = (ImageView) rootView.findViewById(R.id.progress_image3);
		prgLay1 = (RelativeLayout) rootView.findViewById(R.id.progress_layout1);
		prgLay2 = (RelativeLayout) rootView.findViewById(R.id.progress_layout2);
		prgLay3 = (RelativeLayout) rootView.findViewById(R.id.progress_layout3);
		text1title = (TextView) rootView.findViewById(R.id.text1title);
		text2title = (TextView) rootView.findViewById(R.id.text2title);
		text3title = (TextView) rootView.findViewById(R.id.text3title);
		text1 = (TextView) rootView.findViewById(R.id.text1);
		text2 = (TextView) rootView.findViewById(R.id.text2);
		text3 = (TextView) rootView.findViewById(R.id.text3);
		selectText = (TextView) rootView.findViewById(R.id.selectText);
		cText1 = (TextView) rootView.findViewById(R.id.cText1);
		cText2 = (TextView) rootView.findViewById(R.id.cText2);
		cText3 = (TextView) rootView.findViewById(R.id.cText3);
		cText4 = (TextView) rootView.findViewById(R.id.cText4);
		button1 = (ImageButton) rootView.findViewById(R.id.button1);
		button2 = (ImageButton) rootView.findViewById(R.id.button2);
		button3 = (ImageButton) rootView.findViewById(R.id.button3);
		button4 = (ImageButton) rootView.findViewById(R.id.button4);
		moreLay = (LinearLayout) rootView.findViewById(R.id.moreLay);
		settingsLayout = (LinearLayout) rootView.findViewById(R.id.settingsLayout);
		btnBoost = (Button) rootView.findViewById(R.id.btnBoost);
		btnKill = (Button) rootView.findViewById(R.id.btnKill);
		btnHiber = (Button) rootView.findViewById(R.id.btnHiber);
		mainButton = (Button) rootView.findViewById(R.id.mainButton);

		settingsButton = (Button) rootView.findViewById(R.id.settingsButton);
		settingsBack = (ImageButton) rootView.findViewById(R.id.settingsBack);

		btnBoost.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicks that arrive before loading finishes are ignored.
				if (isLoaded)
				{
					changeInfoText("boost", getActivity());
					mode = 1;
				}
			}
		});

		btnHiber.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isLoaded)
				{
					changeInfoText("hibernate", getActivity());
					mode = 2;

					// Reads the "pro" flag from the "prefs" preferences. Without it, the main
					// button offers an unlock instead of a confirm.
					SharedPreferences pref = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
					Boolean isPro = pref.getBoolean("pro", false);
					if (!isPro)
					{
						mainButton.setText("UNLOCK");
					}
				}
			}
		});

		btnKill.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isLoaded)
				{
					changeInfoText("kill", getActivity());
					mode = 3;
				}
			}
		});

		mainButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferences pref = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
				Boolean isPro = pref.getBoolean("pro", false);

				// Hibernate without pro always goes to the purchase flow, whatever the load state.
				if ((mode == 2) && (!isPro))
				{
					MainActivity.BuyPro();

				} else
				{
					// The action runs only once loading is done and at least one task is listed;
					// otherwise a toast says which condition failed.
					if (userTasks != null && userTasks.size() > 0 && isLoaded)
                        CommandExecutor.preExecute(getActivity(), mode, userTasks);
					else
					{
						if (!isLoaded)
							Toast.makeText(getActivity(), "Loading...", Toast.LENGTH_SHORT).show();
						else if (userTasks.size() == 0)
							Toast.makeText(getActivity(), "No user tasks running...", Toast.LENGTH_SHORT)
									.show();
					}
				}
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showSettings(getActivity());
			}
		});

		settingsBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideSettings(getActivity());
			}
		});
	}

	/**
	 * With reset true, progress is also set to 10 on all three wheels; with false, the wheels only
	 * start spinning.
	 */
	static void spinWheels(boolean reset)
	{
		wheel1.spin();
		wheel2.spin();
		wheel3.spin();
		if (reset)
		{
			wheel1.setProgress(10);
			wheel2.setProgress(10);
			wheel3.setProgress(10);
		}
	}

	/**
	 * The panel is made visible at once so the slide-in animation is seen.
	 */
	private static void showSettings(Context c)
	{
		Animation up = AnimationUtils.loadAnimation(c, R.anim.bottom_up_total);
		settingsLayout.startAnimation(up);
		settingsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows only the first icon slot with its image cleared while the list is being gathered.
	 */
	public static void startLoading()
	{
		isLoaded = false;
		spinWheels(false);
		mainText.setText("Loading...");
		prgLay1.setVisibility(View.VISIBLE);
		prgLay2.setVisibility(View.GONE);
		prgLay3.setVisibility(View.GONE);
		prgImg1.setImageBitmap(null);

	}

	/**
	 * Requires FragmentTasksUser.listAdapter to be set. The count and the memory total must be
	 * computed before changeInfoText, because its headline uses both.
	 */
	public static void stopLoading(Context con)
	{
		isLoaded = true;
		userTasks = FragmentTasksUser.listAdapter.getUserTasksList();
		selectedAmount = userTasks.size();

		mainString = getMemory();
		changeInfoText("boost", con);
	}

	/**
	 * Shows one icon slot per task, up to three. For 5 tasks all three slots show, the third icon
	 * is hidden and "+3" (5 minus 2) is shown instead. The loop then puts the icons of the first
	 * three tasks into the slots in order.
	 */
	public static void updateInfoImages()
	{
		prgLay2.setVisibility(View.GONE);
		prgLay3.setVisibility(View.GONE);
		prgImg3.setVisibility(View.VISIBLE);
		prgText3.setVisibility(View.INVISIBLE);

		if (selectedAmount == 0)
		{
			mainText.setText("100% optimized\nNo user tasks running...");
			prgImg1.setImageResource(R.drawable.tick);
		} else if (selectedAmount == 1)
		{

		} else if (selectedAmount == 2)
		{
			prgLay2.setVisibility(View.VISIBLE);
		} else if (selectedAmount == 3)
		{
			prgLay2.setVisibility(View.VISIBLE);
			prgLay3.setVisibility(View.VISIBLE);
		} else
		{
			prgLay2.setVisibility(View.VISIBLE);
			prgLay3.setVisibility(View.VISIBLE);
			prgImg3.setVisibility(View.INVISIBLE);
			prgText3.setVisibility(View.VISIBLE);
			prgText3.setText("+" + (selectedAmount - 2));
		}

		int a = 0;
		for (Appka app : userTasks)
		{
			if (a == 0)
			{
				prgImg1.setImageDrawable(app.getIcon());
			} else if (a == 1)
			{
				prgImg2.setImageDrawable(app.getIcon());
			} else if (a == 2)
			{
				prgImg3.setImageDrawable(app.getIcon());
				break;
			}
			a++;
		}
	}

	/**
	 * ViewSettings receives the same root view, so the settings panel found by initViews shares
	 * this layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.main_fragment, null);
		initViews();
		ViewSettings.initSettings(getActivity(), rootView);
		return rootView;
	}
}
