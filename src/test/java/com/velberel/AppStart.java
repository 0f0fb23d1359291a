package com.velberel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.velberel.android.activity.WelcomeActivity;
import com.velberel.android.data.CacheSetting;
import com.velberel.server.ApiServer;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (see README), with Robolectric as the host: starts the stub API server, opens the
 * launcher, lets the app's own timers route on, opens each activity the app starts from the Intent it
 * started, and prints the screen it ends on with its texts. -Dprefs=key=value,... seeds the YPT prefs
 * first ("true"/"false" as booleans); -DserverVersion=d.d.d is the version the server offers.
 * -Dinput=... is what the user does, in order, whenever the app waits: "id" taps the view with that
 * id, "id=text" types the text into it, "id#n" taps row n of the list with that id and "id#n/inner"
 * the view "inner" in that row ("id#n" shows and taps a pager's page n, or taps tab n of a strip);
 * "!text" taps the button with that text in the popup or dialog shown now, "!#n" row n of its list.
 * -Dlaunch=<class> has the host start that declared activity instead of the launcher, for the screens
 * that no other screen starts, with -Dextras=key=value;... in its Intent. Tests share its server and
 * its waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private static ApiServer server;

	/** Starts a stub server with fresh seed data (each test class calls it) and points the app at it. */
	@BeforeClass
	public static void startServer() throws Exception {
		if (server != null) {
			server.stop();
		}
		server = ApiServer.start(0);
		// before the app starts: MyApplication asks for the newest version as it starts
		server.version = System.getProperty("serverVersion", server.version);
		CacheSetting.server_url = "http://localhost:" + server.getPort() + "/api";
		CacheSetting.img_url = "http://localhost:" + server.getPort() + "/img/";
	}

	public static ApiServer server() {
		return server;
	}

	/** Points the app at the server, or (false) at a port where nothing listens, as with no network. */
	public static void network(boolean up) throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		CacheSetting.server_url = "http://localhost:" + (up ? server.getPort() : closed.getLocalPort()) + "/api";
	}

	/** Runs the main looper until the condition holds; false when it still doesn't after millis. */
	public static boolean waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** Runs the main looper and waits until the app starts another activity; null when it doesn't. */
	public static Intent waitForNextActivity(long millis) throws InterruptedException {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
		return next[0];
	}

	@Test
	public void start() throws Exception {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("YPT", Context.MODE_PRIVATE).edit();
		for (String pref : System.getProperty("prefs", "").split(",")) {
			String[] kv = pref.split("=", 2);
			if (kv.length < 2) {
				continue;
			}
			if ("true".equals(kv[1]) || "false".equals(kv[1])) {
				editor.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
			} else {
				editor.putString(kv[0], kv[1]);
			}
		}
		editor.commit();
		// the WeChat account's avatar is served by this server
		if (UMSocialService.weixinUser != null) {
			UMSocialService.weixinUser[2] = UMSocialService.weixinUser[2].replaceFirst("^http://[^/]+/", "http://localhost:" + server.getPort() + "/");
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<String> input = new ArrayList<String>(Arrays.asList(System.getProperty("input", "").split(",")));
		input.remove("");
		Deque<Activity> screens = new ArrayDeque<Activity>();
		Class<? extends Activity> launch = Class.forName(System.getProperty("launch", WelcomeActivity.class.getName())).asSubclass(Activity.class);
		Intent launchIntent = new Intent(RuntimeEnvironment.getApplication(), launch);
		for (String extra : System.getProperty("extras", "").split(";")) {
			String[] kv = extra.split("=", 2);
			if (kv.length == 2) {
				launchIntent.putExtra(kv[0], kv[1]);
			}
		}
		screens.push(Robolectric.buildActivity(launch, launchIntent).setup().get());
		Activity activity;
		while (true) {
			Intent next = waitForNextActivity(6000);
			while (screens.size() > 1 && screens.peek().isFinishing()) {
				screens.pop();
			}
			activity = screens.peek();
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				System.out.println("started service " + service.getComponent().getShortClassName());
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
						.create().startCommand(0, 1);
				continue;
			}
			if (next != null && next.getComponent() == null) {
				// another app's screen (the installer, the dialer): the host only shows what was asked
				System.out.println("started " + next.getAction() + " " + next.getData());
			} else if (next != null) {
				System.out.println("started " + next.getComponent().getShortClassName() + " " + next.getExtras());
				screens.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get());
			} else if (!input.isEmpty()) {
				String[] action = input.remove(0).split("[=#]", 2);
				System.out.println("user: " + input.size() + " left, " + action[0] + (action.length > 1 ? " " + action[1] : ""));
				View view;
				if (action[0].startsWith("!")) {
					// in the popup or dialog shown now: its list, or the button with that text
					final String text = action[0].substring(1);
					PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
					View dialog = popup != null && popup.isShowing() ? popup.getContentView()
							: ShadowDialog.getLatestDialog().getWindow().getDecorView();
					view = find(dialog, v -> text.isEmpty() ? v instanceof AdapterView
							: v instanceof TextView && text.equals(((TextView) v).getText().toString()));
				} else {
					int id = activity.getResources().getIdentifier(action[0], "id", activity.getPackageName());
					view = activity.findViewById(id);
					if (view == null && activity instanceof TabActivity) {
						view = ((TabHostShadow) Shadow.extract(((TabActivity) activity).getTabHost())).getCurrentActivity().findViewById(id);
					}
				}
				if (view instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) view;
					String[] rowAndView = action[1].split("/");
					int row = Integer.parseInt(rowAndView[0]);
					View rowView = list.getChildAt(row - list.getFirstVisiblePosition());
					rowView = rowView != null ? rowView : list.getAdapter().getView(row, null, list);
					if (rowAndView.length > 1) {
						final int inner = activity.getResources().getIdentifier(rowAndView[1], "id", activity.getPackageName());
						find(rowView, v -> v.getId() == inner).performClick();
					} else {
						list.performItemClick(rowView, row, row);
					}
				} else if (view instanceof ViewPager) {
					// a pager: page n is brought up and its view, the child laid out at n page widths, tapped
					ViewPager pager = (ViewPager) view;
					pager.setCurrentItem(Integer.parseInt(action[1]), false);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					find(pager, v -> v.getParent() == pager && v.getLeft() == pager.getCurrentItem() * pager.getWidth()).performClick();
				} else if (view instanceof ViewGroup && action.length > 1) {
					// a strip of tabs: tab n
					((ViewGroup) view).getChildAt(Integer.parseInt(action[1])).performClick();
				} else if (action.length > 1) {
					((TextView) view).setText(action[1]);
				} else {
					view.performClick();
				}
			} else {
				break;
			}
		}
		System.out.println("screen: " + activity.getClass().getName());
		printTexts(activity.getWindow().getDecorView());
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The first view in the tree that matches, not looking into lists, or null. */
	private static View find(View view, Predicate<View> match) {
		if (match.test(view)) {
			return view;
		}
		// a list nested in a row has its own rows, with their own views
		for (int i = 0; view instanceof ViewGroup && !(view instanceof AdapterView) && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
