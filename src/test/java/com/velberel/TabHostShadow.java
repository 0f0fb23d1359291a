/*
 * Starts a tab's activity when the TabHost first switches to that tab and moves the activity's
 * window into the host's tabcontent. One ActivityController per tag stays in tabs, so leaving a
 * tab pauses its activity and coming back resumes the same one; shown holds the tag on screen.
 */
package com.velberel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The host's part of MainActivity's tabs: Robolectric's TabHost only records the tabs, so this
 * starts the chosen tab's activity from its Intent, as Android does, and shows its window in the
 * tab content. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
	@RealObject
	private TabHost tabHost;
	private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<String, ActivityController<? extends Activity>>();
	private String shown;

	@Implementation
	@Override
	protected void setCurrentTab(int index) {
		// The recorded tab must change first, because show reads the new tag through
		// getCurrentTabTag.
		super.setCurrentTab(index);
		show();
	}

	@Implementation
	@Override
	protected void setCurrentTabByTag(String tag) {
		super.setCurrentTabByTag(tag);
		show();
	}

	/** The activity of the tab shown now. */
	public Activity getCurrentActivity() {
		return shown == null ? null : tabs.get(shown).get();
	}

	private void show() {
		String tag = getCurrentTabTag();
		// Reselecting the tab already shown does nothing, so its activity is not paused and
		// resumed again.
		if (tag == null || tag.equals(shown)) {
			return;
		}
		if (shown != null) {
			tabs.get(shown).pause();
		}
		ActivityController<? extends Activity> tab = tabs.get(tag);
		if (tab == null) {
			// On a tab's first visit, the activity class comes from its spec's Intent and is
			// driven through create, start, postCreate and resume.
			Intent intent = ((ShadowTabSpec) Shadow.extract(getCurrentTabSpec())).getContentAsIntent();
			try {
				tab = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
						.create().start().postCreate(null).resume();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			tabs.put(tag, tab);
		} else {
			tab.resume();
		}
		shown = tag;
		ViewGroup content = (ViewGroup) ((Activity) tabHost.getContext()).findViewById(android.R.id.tabcontent);
		View window = tab.get().getWindow().getDecorView();
		content.removeAllViews();
		// A view can have only one parent, so the decor view is detached from its old parent
		// before it is added.
		if (window.getParent() != null) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		content.addView(window);
	}
}
