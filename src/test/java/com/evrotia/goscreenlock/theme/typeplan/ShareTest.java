/*
 * Robolectric tests for the share picker that opens when the lock screen's unlocker is dragged
 * onto its upper target, `dragOnto(root, 0, -1)`. Each test starts with three share apps
 * registered in the shadow package manager. The tests read the picker's rows by asking
 * `root.choiceAdapter` for fresh row views, then click the More, Set as default, Cancel and row
 * views. They check the picker's state after each click, the `ShareActivity` intent that is
 * started, and the default app written to the provider's random-background row. The last test
 * checks how `HiWorldUtil` orders the default share apps ahead of the others.
 */
package com.evrotia.goscreenlock.theme.typeplan;

import static com.evrotia.goscreenlock.theme.typeplan.Screens.dragOnto;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.installShareApp;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.rootView;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.startLockScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.text.SpannableString;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.typeplan.data.DatabaseContentProvider;
import com.evrotia.goscreenlock.theme.typeplan.utils.ShareActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Before
	public void installApps() throws Exception {
		// The caches are cleared before the installs, so each test lists only the apps registered
		// here and in the test itself.
		HiWorldUtil.clearCaches();
		installShareApp("com.example.notes");
		installShareApp("com.android.email");
		installShareApp("com.sina.weibo");
	}

	/**
	 * Builds every row through `getView`, with no view to recycle and the dialog's list as parent,
	 * and reads each row's `text_value` label. The result follows adapter positions, so it shows
	 * both which apps are listed and their order.
	 */
	private static List<String> rows(RootView root) {
		ListView list = (ListView) root.settingDialog.findViewById(R.id.list_view);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < root.choiceAdapter.getCount(); i++) {
			View row = root.choiceAdapter.getView(i, null, list);
			labels.add(((TextView) row.findViewById(R.id.text_value)).getText().toString());
		}
		return labels;
	}

	/**
	 * Returns a new view for one position; its click listener runs the picker's row handler just
	 * as a tap would.
	 */
	private static View row(RootView root, int position) {
		return root.choiceAdapter.getView(position, null, (ListView) root.settingDialog.findViewById(R.id.list_view));
	}

	/** An app whose share filter carries a styled label. */
	private static void installStyledShareApp(String pkg, String label) {
		// This intent must equal the share query the app makes (`ACTION_SEND`, default category,
		// `image/png`), because the shadow package manager resolves only intents registered this
		// way.
		Intent send = new Intent(Intent.ACTION_SEND, null);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.setType("image/png");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Share";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		// The label is a `SpannableString` rather than a `String`, so the picker has to cope with
		// a styled `CharSequence`; rows read it back with `toString()` as "Draw".
		info.nonLocalizedLabel = new SpannableString(label);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
	}

	@Test
	public void pickerShowsDefaultAppsMoreAndCancel() throws Exception {
		// Draw is not one of the default apps, so it shows up only after More is pressed.
		installStyledShareApp("com.example.draw", "Draw");
		RootView root = rootView(startLockScreen());
		dragOnto(root, 0, -1);
		assertSame(root, root.settingDialog.getParent());
		// Of the three apps from `installApps`, only Weibo and Email are defaults, and they are
		// listed in default order; the notes app is held back until More is pressed.
		assertEquals(List.of("Sina Weibo", "Email"), rows(root));

		root.moreButton.performClick();
		// Four rows: the three apps from `installApps` plus Draw.
		assertEquals(4, rows(root).size());
		assertTrue(rows(root).contains("Draw"));
		assertEquals(View.GONE, root.moreButton.getVisibility());

		// Ticking "set as default" switches the picker to multi-choice and swaps the icon to
		// `mult_on`.
		root.settingDialog.findViewById(R.id.set_as_default_layout).performClick();
		assertTrue(root.multiChoice);
		assertEquals(R.drawable.mult_on, shadowOf(root.setAsDefaultView.getDrawable()).getCreatedFromResId());

		root.cancelButton.performClick();
		assertNull(root.settingDialog.getParent());

		// Reopening after Cancel must reset multi-choice, the icon and the More button, so none of
		// the last opening's state carries over.
		dragOnto(root, 0, -1);
		assertSame(root, root.settingDialog.getParent());
		assertFalse(root.multiChoice);
		assertEquals(R.drawable.mult_off, shadowOf(root.setAsDefaultView.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, root.moreButton.getVisibility());
	}

	@Test
	public void pickingAnAppStartsItsShare() throws Exception {
		RootView root = rootView(startLockScreen());
		dragOnto(root, 0, -1);
		// Row 1 is Email, given the order checked in the previous test.
		row(root, 1).performClick();
		assertNull(root.settingDialog.getParent());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("com.android.email", started.getStringExtra("share_package_name"));
		assertEquals("com.android.email.Share", started.getStringExtra("share_class_name"));
		// A fresh lock screen sends "0_0" as its background mark.
		assertEquals("0_0", started.getStringExtra("random_bg"));
		// Without "set as default" ticked, picking an app stores no default.
		assertNull(root.defaultPkgName);
	}

	@Test
	public void setAsDefaultSharesStraightAway() throws Exception {
		RootView root = rootView(startLockScreen());
		dragOnto(root, 0, -1);
		// Ticks "set as default" before picking row 0 (Weibo), so the choice is saved to the
		// provider as well as shared.
		root.settingDialog.findViewById(R.id.set_as_default_layout).performClick();
		row(root, 0).performClick();
		Context context = RuntimeEnvironment.getApplication();
		try (Cursor row = context.getContentResolver().query(DatabaseContentProvider.randomBgQueryUri, null, null, null, null)) {
			row.moveToFirst();
			assertEquals("com.sina.weibo", row.getString(row.getColumnIndexOrThrow("default_pkgname")));
			assertEquals("com.sina.weibo.Share", row.getString(row.getColumnIndexOrThrow("default_clsname")));
		}
		// Clears the record of started activities so the next lookup returns only what the second
		// lock screen starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		RootView next = rootView(startLockScreen());
		dragOnto(next, 0, -1);
		// Once a default is stored, dragging up opens no picker and starts the share with the
		// stored app right away.
		assertNull(next.settingDialog);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("com.sina.weibo", started.getStringExtra("share_package_name"));
	}

	@Test
	public void defaultAppsComeFirstInTheirOrder() throws Exception {
		installShareApp("com.android.mms");
		installShareApp("com.tencent.mm");
		installShareApp("com.tencent.WBlog");
		Context context = RuntimeEnvironment.getApplication();
		List<String> defaults = new ArrayList<>();
		// `getDefaultShareApps` returns the installed default apps in its own fixed order, not in
		// install order; the notes app is not in this list.
		for (Object info : HiWorldUtil.getDefaultShareApps(context)) {
			defaults.add(((ResolveInfo) info).activityInfo.packageName);
		}
		assertEquals(List.of("com.sina.weibo", "com.tencent.WBlog", "com.tencent.mm", "com.android.mms", "com.android.email"), defaults);
		// All six installed apps are returned: the five defaults first in the order above, and the
		// non-default notes app last.
		List all = HiWorldUtil.getAllShareApps(context, true);
		assertEquals(6, all.size());
		assertEquals(defaults.get(0), ((ResolveInfo) all.get(0)).activityInfo.packageName);
		assertEquals("com.example.notes", ((ResolveInfo) all.get(5)).activityInfo.packageName);
	}
}
