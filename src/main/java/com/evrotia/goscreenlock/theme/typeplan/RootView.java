/*
 * A full-screen lock-screen layout that stacks a background image, a ClockView and a
 * RadialDragView. The host drives it through onStart, onResume, onPause, onStop, onDestroy and
 * onMonitor. While it is built, it reads the random-background flag, the mark and the default
 * share app from the content provider. It then registers a receiver for the auto_upload action,
 * picks the background from the last plan mark or a cached random mark, and broadcasts
 * auto_upload. The static helpers take the view and work on its package-visible fields;
 * nextRandomBackground must run before applyRandomBackground so that randomBgMark holds the new
 * mark. The public static flags are shared by every instance.
 */
package com.evrotia.goscreenlock.theme.typeplan;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrotia.goscreenlock.theme.typeplan.animation.ClockView;
import com.evrotia.goscreenlock.theme.typeplan.animation.RadialDragView;
import com.evrotia.goscreenlock.theme.typeplan.animation.ShareTargetAdapter;
import com.evrotia.goscreenlock.theme.typeplan.data.DatabaseContentProvider;
import com.evrotia.goscreenlock.theme.typeplan.data.PlanRecordStore;
import com.evrotia.goscreenlock.theme.typeplan.update.UpdateScheduler;
import com.evrotia.goscreenlock.theme.typeplan.utils.ShareActivity;

public class RootView extends FrameLayout {
	/**
	 * Static and set from "isfullscreen" in onStart, but init passes it to RadialDragView earlier,
	 * so a new view starts with the value from an earlier onStart, or false.
	 */
	public static boolean fullScreen = false;

	public static boolean quakeEnabled = true;

	public static String dateFormat = "default";

	/**
	 * True only between onResume and the next onPause, onStop or onDestroy; init resets it to
	 * false.
	 */
	public static boolean resumed = false;

	private boolean displayDate = true;

	private DisplayMetrics displayMetrics = null;

	Context context = null;
	private int screenWidth = 480;
	private int screenHeight = 800;

	/**
	 * Holds 1 for 24-hour time, as tested by setUse24Hour(timeFormat24 == 1).
	 */
	private int timeFormat24 = 0;

	/**
	 * This and smsState are cached so onResume can replay them to the unlocker.
	 */
	private int callState = 0;

	private int smsState = 0;

	private int batteryState = 0;

	private int batteryLevel = 0;

	private int lockBackground = 0; // background being used.

	ClockView clockView = null;

	private RadialDragView unlockerView = null;
	ImageView backgroundView = null;

	private Handler handler = null;

	/**
	 * Stays -1 unless a stored plan font color is parsed in init; it is handed to both child views
	 * when they are built.
	 */
	private Integer themeColor = -1;

	private UpdateScheduler scheduler = null;

	private AutoUploadReceiver uploadReceiver = null;

	private boolean isUsedRandomBg = false;

	/**
	 * The random background mark, read from the provider in init, replaced by nextRandomBackground
	 * and loaded by applyRandomBackground.
	 */
	String randomBgMark = null;

	/**
	 * Sent as the "random_bg" extra when sharing, and shifted into previousBg on each random pick.
	 */
	String currentBg = "0_0";

	/**
	 * Inflated on the first startShare without a default app, then reused; onPause takes it off
	 * the screen.
	 */
	LinearLayout settingDialog = null;

	ShareTargetAdapter choiceAdapter = null;

	ImageButton moreButton;

	ImageButton cancelButton;

	boolean multiChoice = false;

	ImageView setAsDefaultView = null;

	/**
	 * Loaded in init; when this and defaultClsName are both non-blank, startShare skips the
	 * chooser.
	 */
	String defaultPkgName = null;

	String defaultClsName = null;

	/**
	 * Released with recycle() before each replacement, and the ImageView is cleared too, so a
	 * recycled bitmap is never left on screen.
	 */
	Bitmap backgroundBitmap = null;
	
	/**
	 * Set to true by setPendingRefresh; nothing in this class clears it.
	 */
	boolean pendingRefresh = false; 

	/**
	 * Passed with currentBg to getRandomBgName when the next random mark is picked.
	 */
	String previousBg = null;

	/**
	 * Both constructors build the whole view tree through init.
	 */
	public RootView(Context context) {
		super(context);
		init(context);
	}

	public RootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * State 1 shows the charging indicator; states 0, 2 and 3 hide it; any other value changes
	 * nothing.
	 */
	private void updateBatteryState(int state) {
		switch (state) {
		case 0:
			if (clockView != null) {
				clockView.hideCharging();
			}
			break;
		case 1:
			// power connected
			if (unlockerView != null) {
				clockView.showCharging();
			}
			break;
		case 2:
			// power disconnected
			if (unlockerView != null) {
				clockView.hideCharging();
			}
			break;
		case 3:
			if (unlockerView != null) {
				clockView.hideCharging();
			}
			break;
		default:
			break;
		}
	}

	private void init(Context context) {
		this.context = context;
		resumed = false;
		displayMetrics = context.getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		// AppConfig gets the screen size before AppConfig.init runs.
		AppConfig.screenWidth = screenWidth;
		AppConfig.screenHeight = screenHeight;
		AppConfig.init(context);

		// The backgroundView child draws the background, so the layout's own drawable is cleared.
		setBackgroundDrawable(null);

		// Only the first row of this query is used.
		Cursor cursor = context.getContentResolver().query(DatabaseContentProvider.randomBgQueryUri, null, null, null, null);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// A missing column throws and is caught below. Fields read before the failure
					// keep their values, and the rest stay at their defaults.
					int index = cursor.getColumnIndexOrThrow("is_used_random_bg");
					int isUsed = cursor.getInt(index);
					if (AppConfig.DEBUG) {
						Log.d("random", "index : " + index + " " + isUsed);
					}
					// The mark is read only when the flag is 1.
					if (isUsed == 1) {
						isUsedRandomBg = true;
						index = cursor.getColumnIndexOrThrow("mark");
						randomBgMark = cursor.getString(index);
					}

					// The default share app is read whatever the random flag says.
					index = cursor.getColumnIndexOrThrow("default_pkgname");
					defaultPkgName = cursor.getString(index);
					index = cursor.getColumnIndexOrThrow("default_clsname");
					defaultClsName = cursor.getString(index);

				}
			}
			if (AppConfig.DEBUG) {
				Log.d("random", "isUsed :" + isUsedRandomBg + " mark : " + randomBgMark);
				Log.d("random", "mDefaultShareAppPkgName :" + defaultPkgName + " mDefaultShareAppClsName : " + defaultClsName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// This handler is passed to RadialDragView below.
		handler = new RootViewHandler(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evrotia.typeplan.intent.action.auto_upload");
		// The receiver is registered before the auto_upload broadcast at the end of init, so this
		// view can receive that broadcast.
		if (uploadReceiver == null) {
			uploadReceiver = new AutoUploadReceiver(this);
		}
		this.context.registerReceiver(uploadReceiver, intentFilter);

		// A height-to-width ratio below 1.6 counts as phone type. For example, 480x800 gives
		// 1.667, so it is not phone type, and 720x1080 gives 1.5, so it is.
		boolean isPhoneType = (screenHeight + 0.0f) / screenWidth < 1.6f;

		backgroundView = new ImageView(this.context);
		LayoutParams params;
		if (!isPhoneType) {
			// The view is sized to an 800:1280 frame with integer math, multiplying before
			// dividing. At 480x800 the width is 800*800/1280 = 500 and the height 800, fitted and
			// centered.
			params = new LayoutParams((screenHeight * 800 / 1280), screenHeight);
			backgroundView.setScaleType(ScaleType.FIT_CENTER);
		} else {
			// At 720x1080 the width is 720 and the height 720*1280/800 = 1152, center-cropped past
			// the screen edges.
			params = new LayoutParams(screenWidth, (screenWidth * 1280 / 800));
			backgroundView.setScaleType(ScaleType.CENTER_CROP);
		}
		params.gravity = Gravity.CENTER;
		backgroundView.setLayoutParams(params);
		addView(backgroundView);

		PlanRecordStore planStore = new PlanRecordStore(this.context);

		String currentePlan = planStore.getLastMark();

		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
			if (backgroundView != null) {
				backgroundView.setImageBitmap(null);
			}
		}
		// A null result means no image could be loaded for the last plan mark.
		backgroundBitmap = HiWorldUtil.getDrawable(this.context, currentePlan);

		if (AppConfig.DEBUG) {
			Log.d("random", "sIsUsedRandomBg : " + isUsedRandomBg);
		}

		if (backgroundBitmap == null) {
			if (isUsedRandomBg) {
				if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
					backgroundBitmap.recycle();
					backgroundBitmap = null;
					if (backgroundView != null) {
						backgroundView.setImageBitmap(null);
					}
				}
				backgroundBitmap = HiWorldUtil.getCachedBitmap(this.context, randomBgMark);
				currentBg = randomBgMark;
				if (backgroundBitmap != null) {
					backgroundView.setImageBitmap(backgroundBitmap);
				} else {
					// The bundled bg drawable is the fallback when no cached random bitmap exists.
					backgroundView.setImageResource(R.drawable.bg);
				}
			} else {
				backgroundView.setImageResource(R.drawable.bg);
			}
			// BackgroundLoadTask runs on a new thread only in this branch, where no plan bitmap
			// was found.
			Thread t = new Thread(new BackgroundLoadTask(this));
			t.start();
		} else {
			if (!isUsedRandomBg) {
				currentBg = currentePlan;

				// The plan's stored font color becomes themeColor only when the plan bitmap exists
				// and random backgrounds are off.
				String color = HiWorldUtil.getStoredFontColor(this.context, currentePlan);

				StringBuffer colorbuffer = new StringBuffer();

				// The stored color must start with "0x" (rewritten as "#", e.g. "0xFF112233"
				// becomes "#FF112233") or "#". Any other value leaves the default color.
				if (!(color == null || "".equals(color))) {
					if (color.startsWith("0x")) {
						colorbuffer.append("#");
						colorbuffer.append(color.substring(2));
					} else if (color.startsWith("#")) {
						colorbuffer.append(color);
					}
					if (colorbuffer.length() > 0) {
						// Color.parseColor accepts #RRGGBB or #AARRGGBB and throws on any other
						// string.
						themeColor = Color.parseColor(colorbuffer.toString());
					}
				}

				backgroundView.setImageBitmap(backgroundBitmap);
			} else {
				// When random backgrounds are on, they win over a found plan bitmap: that bitmap
				// is released and the cached random one is loaded in its place.
				if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
					backgroundBitmap.recycle();
					backgroundBitmap = null;
					if (backgroundView != null) {
						backgroundView.setImageBitmap(null);
					}
				}
				backgroundBitmap = HiWorldUtil.getCachedBitmap(this.context, randomBgMark);
				currentBg = randomBgMark;
				if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
					backgroundView.setImageBitmap(backgroundBitmap);
				} else {
					backgroundView.setImageResource(R.drawable.bg);
				}

			}

		}

		// themeColor must be settled by this point, because both child views take it in their
		// constructors.
		clockView = new ClockView(this.context, themeColor);
		LayoutParams param1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		clockView.setLayoutParams(param1);
		addView(clockView);

		// Added after clockView, so it is drawn above the clock and gets touches before it.
		unlockerView = new RadialDragView(this.context, handler, fullScreen, themeColor);
		LayoutParams param2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		unlockerView.setLayoutParams(param2);
		
		addView(unlockerView);

		// Sent once per construction, after the receiver above is registered.
		Intent bgAutoLoadTask = new Intent("com.evrotia.typeplan.intent.action.auto_upload");

		this.context.sendBroadcast(bgAutoLoadTask);
		
	}

	/**
	 * Only the provider row _id=1 changes, and nothing happens unless both names are non-null. The
	 * view's defaultPkgName and defaultClsName keep their old values until the next init.
	 */
	static void saveDefaultShareApp(RootView view, String pkgName, String clsName) {
		if (pkgName != null && clsName != null) {
			ContentValues values = new ContentValues();
			values.put("default_pkgname", pkgName);
			values.put("default_clsname", clsName);
			view.context.getContentResolver().update(DatabaseContentProvider.randomBgUpdateUri, values, "_id=1", null);
		}
	}

	private void updateBatteryLevel(int level) {
		if (clockView != null) {
			clockView.setBatteryLevel(level);
		}
	}

	static void launchCamera(RootView view) {
		HiWorldUtil.sendUnlockIntent(view.context, "camera", null);
	}

	/**
	 * A name made only of whitespace counts as missing. Without both names, the chooser dialog is
	 * shown over the view.
	 */
	static void startShare(RootView view) {
		boolean hasDefault = view.defaultPkgName != null && view.defaultClsName != null
				&& !view.defaultPkgName.trim().equals("") && !view.defaultClsName.trim().equals("");
		if (hasDefault) {
			// share directly with the saved default app
			shareWith(view, view.defaultPkgName, view.defaultClsName);
		} else {
			// let the user pick an app to share with
			if (view.settingDialog == null) {
				view.settingDialog = (LinearLayout) inflate(view.context,
						R.layout.golocker_setting_dialog_for_singleormulti_choice, null);
			} else {
				// On reuse, multi-choice is reset to off. The dialog is also removed first,
				// because addView at the end throws for a view that already has a parent.
				view.multiChoice = false;
				view.setAsDefaultView.setImageResource(R.drawable.mult_off);
				view.removeView(view.settingDialog);
			}
			// New listeners and a new adapter are made each time the chooser opens.
			ShareCancelListener cancelListener = new ShareCancelListener(view);
			GetMoreClickListener moreListener = new GetMoreClickListener(view);
			view.moreButton = (ImageButton) view.settingDialog.findViewById(R.id.get_more);
			view.cancelButton = (ImageButton) view.settingDialog.findViewById(R.id.cancel);
			view.cancelButton.setOnClickListener(cancelListener);
			view.cancelButton.setImageResource(R.drawable.btn_back);
			view.cancelButton.setBackgroundResource(R.drawable.button_selector_right);
			view.moreButton.setOnClickListener(moreListener);
			view.moreButton.setVisibility(VISIBLE);
			ListView listView = (ListView) view.settingDialog.findViewById(R.id.list_view);
			view.choiceAdapter = new ShareTargetAdapter(view.context);
			view.choiceAdapter.setItems(HiWorldUtil.getDefaultShareApps(view.context));
			RelativeLayout setAsDefaultLayout = (RelativeLayout) view.settingDialog.findViewById(R.id.set_as_default_layout);
			view.setAsDefaultView = (ImageView) view.settingDialog.findViewById(R.id.set_as_default);
			setAsDefaultLayout.setOnClickListener(new SetAsDefaultClickListener(view));
			ShareItemListener itemListener = new ShareItemListener(view);
			view.choiceAdapter.setClickListener(itemListener);
			listView.setAdapter(view.choiceAdapter);
			// A transparent cache color hint keeps the list see-through while it scrolls.
			listView.setCacheColorHint(0);
			// Added last, so the chooser sits above the unlocker.
			view.addView(view.settingDialog);
		}
	}

	/**
	 * Starts ShareActivity for the given app with the current background.
	 */
	static void shareWith(RootView view, String pkgName, String clsName) {
		Intent intent = new Intent(view.context, ShareActivity.class);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("share_package_name", pkgName);
		intent.putExtra("share_class_name", clsName);
		intent.putExtra("random_bg", view.currentBg);
		try {
			view.context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This only picks and stores the mark; the image does not change until applyRandomBackground
	 * runs.
	 */
	static void nextRandomBackground(RootView view) {
		view.randomBgMark = HiWorldUtil.getRandomBgName(view.context, view.currentBg, view.previousBg);
		// try once more when no mark was returned
		if (view.randomBgMark == null) {
			view.randomBgMark = HiWorldUtil.getRandomBgName(view.context, view.currentBg, view.previousBg);
		}
		// The new mark is saved to the provider with the random flag set to 1, so the next init
		// loads it.
		ContentValues values = new ContentValues();
		values.put("is_used_random_bg", Integer.valueOf(1));
		values.put("mark", view.randomBgMark);
		view.context.getContentResolver().update(DatabaseContentProvider.randomBgUpdateUri, values, "_id=1", null);
		if (AppConfig.DEBUG) {
			Log.d("random", "random mark :" + view.randomBgMark);
		}
		// The history shifts forward. With currentBg "a" and previousBg "b", a new mark "c" leaves
		// previousBg "a" and currentBg "c".
		view.previousBg = view.currentBg;
		view.currentBg = view.randomBgMark;
	}

	static void applyRandomBackground(RootView view) {
		// Does nothing after onDestroy has cleared backgroundView, or when no mark has been
		// picked.
		if (view.backgroundView != null && view.randomBgMark != null) {
			if (view.backgroundBitmap != null && !view.backgroundBitmap.isRecycled()) {
				view.backgroundBitmap.recycle();
				view.backgroundBitmap = null;
				if (view.backgroundView != null) {
					view.backgroundView.setImageBitmap(null);
				}
			}
			// Falls back to the bundled bg drawable when no cached bitmap exists for the mark.
			view.backgroundBitmap = HiWorldUtil.getCachedBitmap(view.context, view.randomBgMark);
			if (view.backgroundBitmap != null) {
				view.backgroundView.setImageBitmap(view.backgroundBitmap);
			} else {
				view.backgroundView.setImageResource(R.drawable.bg);
			}
		}
	}

	static void refreshAlarm(RootView view) {
		if (view.clockView != null) {
			view.clockView.updateAlarm();
		}
	}

	static void setPendingRefresh(RootView view) {
		view.pendingRefresh = true;
	}

	/**
	 * Releases receivers, bitmaps, child resources and caches, then detaches every child.
	 */
	public void onDestroy() {
		// Only the receiver registered in init is unregistered.
		resumed = false;
		if (scheduler != null) {
			scheduler.unregister();
		}
		if (uploadReceiver != null) {
			context.unregisterReceiver(uploadReceiver);
			// Nulling it keeps a second onDestroy from unregistering again, which would throw.
			uploadReceiver = null;
		}

		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
		}
		backgroundBitmap = null;
		displayMetrics = null;
		if (clockView != null) {
			clockView.clearAlarmIcon();
			clockView.destroy();
		}
		if (unlockerView != null) {
			unlockerView.destroy();
		}
		HiWorldUtil.clearCaches();
		if (choiceAdapter != null) {
			choiceAdapter.release();
			choiceAdapter = null;
		}

		if (setAsDefaultView != null) {
			setAsDefaultView.setImageDrawable(null);
			setAsDefaultView = null;
		}

		if (moreButton != null) {
			moreButton.setImageDrawable(null);
			moreButton = null;
		}

		if (cancelButton != null) {
			cancelButton.setImageDrawable(null);
			cancelButton = null;
		}

		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView = null;
		}

		// Children are detached only after their resources have been released.
		removeAllViews();
	}

	/**
	 * A non-null msg must carry a non-null "type", or the equals calls throw. Unknown types are
	 * ignored, and each known state is cached before it is applied.
	 */
	public void onMonitor(Bundle msg) {
		if (msg != null) {
			String type = msg.getString("type");
			int state = msg.getInt("param");
			if (type.equals("call")) {
				callState = state;
				updateCall(state);
			} else if (type.equals("sms")) {
				smsState = state;
				updateSMS(state);
			} else if (type.equals("batterystate")) {
				batteryState = state;
				updateBatteryState(state);
			} else if (type.equals("batterylevel")) {
				batteryLevel = state;
				updateBatteryLevel(state);
			}
		}
	}

	public void onPause() {
		resumed = false;
		// Closes any open share chooser when the view leaves the screen.
		if (settingDialog != null) {
			removeView(settingDialog);
		}

	}

	public void onResume() {
		resumed = true;
		if (AppConfig.DEBUG) {
			Log.d("random", "rootview onResume");
		}

		// Clears the global unlocking flag and replays the cached call and SMS states before the
		// delayed work starts.
		AppConfig.unlocking = false;
		updateCall(callState);
		updateSMS(smsState);
		resetUnlockerView();
		invalidate();
			
		// DelayTask runs on its own thread, and the unlocker's delayed start follows it.
		Thread t = new Thread(new DelayTask(this));
		t.start();
		if (unlockerView != null) {
			unlockerView.startDelayed();
		}
	}

	/**
	 * A null bundle leaves every setting unchanged. A missing key reads as false, 0 or null; for
	 * example, a bundle without "lockbg" and "isfullscreen" gives 0 and false.
	 */
	public void onStart(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		displayDate = bundle.getBoolean("isdisplaydate");
		dateFormat = bundle.getString("dateformat");
		bundle.getBoolean("islocksound");
		// Sound lock and unlocked sound will not be used currently.
		bundle.getBoolean("isunlocksound");
		quakeEnabled = bundle.getBoolean("isquake");
		bundle.getString("name");
		timeFormat24 = bundle.getInt("istime24");
		callState = bundle.getInt("call");
		smsState = bundle.getInt("sms");
		batteryState = bundle.getInt("batterystate");
		batteryLevel = bundle.getInt("batterylevel");
		lockBackground = bundle.getInt("lockbg");
		// The unlocker already exists by now, so this value reaches it through setBottomMode
		// below.
		fullScreen = bundle.getBoolean("isfullscreen");
		updateBG(lockBackground);
		if (clockView != null) {
			clockView.setClockVisible(displayDate);
			clockView.refreshTime();
			clockView.updateAlarm();
			// The clock uses 24-hour time only when "istime24" was 1.
			clockView.setUse24Hour(timeFormat24 == 1);
		}
		if (unlockerView != null) {
			// The battery state and level are applied only once the unlocker exists.
			updateBatteryState(batteryState);
			updateBatteryLevel(batteryLevel);
			unlockerView.setBottomMode(fullScreen);
		}
	}

	public void onStop() {
		resumed = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the root, so it does not pass on to the parent.
		return true;
	}

	public void resetUnlockerView() {
		if (unlockerView != null) {
			unlockerView.resetDrag();
		}
	}

	public void updateBG(int index) {
		// Only the layout's own drawable is cleared; the backgroundView child keeps the shown
		// image.
		setBackgroundDrawable(null);
	}

	public void updateCall(int state) {
		if (unlockerView != null) {
			unlockerView.noopEnd();
		}
	}

	public void updateSMS(int state) {
		if (unlockerView != null) {
			unlockerView.noopBegin();
		}
	}
}
