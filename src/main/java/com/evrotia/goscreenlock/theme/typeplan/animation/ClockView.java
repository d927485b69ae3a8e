/*
 * Lays out a right-aligned lock-screen clock using RelativeLayout rules keyed to fixed view ids
 * 1000–1003: the time on top, then date and weekday on one line, then an alarm row, then a
 * charging line. The constructor registers a receiver for ACTION_TIME_TICK built around this view,
 * and destroy must be called to unregister it. refreshTime rewrites the time, date and weekday
 * texts. updateAlarm re-reads the next alarm and posts an AlarmRefreshTask, which tears the alarm
 * row down and rebuilds it through buildAlarmRow. The weekday and charging texts start empty until
 * refreshTime or setBatteryLevel fills them.
 */
package com.evrotia.goscreenlock.theme.typeplan.animation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.typeplan.AppConfig;
import com.evrotia.goscreenlock.theme.typeplan.R;
import com.evrotia.goscreenlock.theme.typeplan.RootView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时钟控件, 包含日期与日程
 */
public final class ClockView extends RelativeLayout {

	// 提供 12 与 24 小时模式
	public static String[] timeFormats = new String[] { "hh:mm a", "kk:mm" };

	private Context context = null;
	private TextView timeView = null;
	/**
	 * Created with no looper argument, so it is bound to the looper of the thread running the
	 * constructor; updateAlarm posts the alarm rebuild through it so the view changes run there.
	 */
	Handler handler = null;

	private TextView dateView = null;
	private TextView weekdayView;
	//闹钟相关内容
	private ImageView alarmIcon = null;
	/**
	 * Package-private so AlarmRefreshTask can remove and null it; each buildAlarmRow call replaces
	 * it with a new TextView.
	 */
	TextView alarmText = null;
	/**
	 * Last value read by hasNextAlarm; it is shown after a leading space in alarmText.
	 */
	private String nextAlarm = null;
	/**
	 * Package-private for AlarmRefreshTask; each buildAlarmRow call creates and adds a new row
	 * with id 1003.
	 */
	RelativeLayout alarmLayout = null;

	private BroadcastReceiver timeTickReceiver = null;

	/**
	 * Gates view creation in the constructor and in buildAlarmRow; once setClockVisible sets it
	 * false, later rebuilds add an alarm row with no icon or text.
	 */
	private boolean visible = true;
	/**
	 * Selects index 1 ("kk:mm") or index 0 ("hh:mm a") of timeFormats in refreshTime.
	 */
	private boolean use24Hour = false;
	//充电状态时显示的类容
	private TextView chargingText = null;
	
	/**
	 * ARGB colour, default opaque white, replaced by the constructor argument; used for every text
	 * and as the tint of the alarm icon.
	 */
	private int textColor = 0xffffffff;

	public ClockView(Context context, int color) {
		super(context);
		this.context = context;
		handler = new Handler();
		this.textColor = color;
		timeTickReceiver = new TimeTickReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		// Registered on the passed context; destroy unregisters it from the same context.
		this.context.registerReceiver(timeTickReceiver, filter);
		
		// 设置时间
		if (visible) {
			RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			rp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			rp1.rightMargin = AppConfig.dp(12);
			timeView = new TextView(this.context);
			// Id 1000 is the anchor for the weekday line's BELOW rule.
			timeView.setId(1000);
			// The first text always uses the 12-hour pattern; setUse24Hour or the next refreshTime
			// applies the chosen mode.
			timeView.setText(AppConfig.formatPattern(timeFormats[0], this.context));
			timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
			timeView.setTextColor(textColor);
			timeView.setLayoutParams(rp1);
			addView(timeView);
		}

		// 设置日期星期
		if (visible) {
	
			this.weekdayView = new TextView(this.context);
			// Id 1001 anchors the date (LEFT_OF and ALIGN_BOTTOM) and the alarm row (BELOW).
			this.weekdayView.setId(1001);
			this.weekdayView.setTextSize(16);
			this.weekdayView.setTextColor(textColor);
	
			
			RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rp1.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			rp1.addRule(RelativeLayout.BELOW, 1000); // 时间
			rp1.rightMargin = AppConfig.dp(12);
			weekdayView.setLayoutParams(rp1);
			addView(weekdayView);
			
			
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
			// The date sits left of the weekday with bottom edges aligned, so both read as one
			// right-aligned line.
			rp.addRule(RelativeLayout.LEFT_OF, 1001); // 星期
			rp.addRule(RelativeLayout.ALIGN_BOTTOM, 1001); // 星期
			rp.topMargin = AppConfig.dp(3);
			rp.rightMargin = AppConfig.dp(12);
			String str = AppConfig.formatPattern(normalizeFormat(RootView.dateFormat), this.context);
			dateView = new TextView(this.context);
			dateView.setText(str);
			dateView.setTextSize(16);
			dateView.setTextColor(textColor);
			dateView.setLayoutParams(rp);
			addView(dateView);
		}

		// The alarm row gets id 1003, which the charging line's BELOW rule refers to.
		buildAlarmRow();

		chargingText = new TextView(this.context);
		chargingText.setTextSize(16);
		chargingText.setTextColor(textColor);

		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rp.addRule(RelativeLayout.BELOW, 1003); // 闹钟
		rp.rightMargin = AppConfig.dp(12);
		chargingText.setLayoutParams(rp);
		addView(chargingText);
	}

	/**
	 * Maps null and the literal "default" to "yyyy-MM-dd"; any other pattern passes through
	 * unchanged, e.g. "MM/dd" stays "MM/dd".
	 */
	private static String normalizeFormat(String fmt) {
        if (fmt == null) {
        	fmt = "yyyy-MM-dd";
        } else if(fmt.equals("default")) {
        	fmt = "yyyy-MM-dd";
        }
        return fmt;
    }

	/**
	 * Creates and adds a new row on every call, so a caller that rebuilds must first remove the
	 * old one, as AlarmRefreshTask does, or two rows with id 1003 are present. While visible, the
	 * icon and text are always added, but they only get the tinted drawable and the alarm text
	 * when hasNextAlarm is true; with no alarm the row holds empty views.
	 */
	void buildAlarmRow() {
		alarmLayout = new RelativeLayout(context);
		alarmLayout.setId(1003);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rp.addRule(RelativeLayout.BELOW, 1001); // 星期
		rp.topMargin = AppConfig.dp(3);
		rp.rightMargin = AppConfig.dp(12);
		alarmLayout.setLayoutParams(rp);
		addView(alarmLayout);

		// 闹钟图标
		if (context != null && visible) {
			alarmIcon = new ImageView(context);
			RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rp1.addRule(RelativeLayout.CENTER_VERTICAL);
			alarmIcon.setLayoutParams(rp1);
			// Id 1002 lets the text's RIGHT_OF rule place it beside the icon.
			alarmIcon.setId(1002);

			alarmText = new TextView(context);
			alarmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rp2.addRule(RelativeLayout.CENTER_VERTICAL);
			rp2.addRule(RelativeLayout.RIGHT_OF, 1002);
			alarmText.setLayoutParams(rp2);

			if (hasNextAlarm()) {
				Drawable alarmDrawable = this.getResources().getDrawable(R.drawable.alarm);
				// SRC_IN keeps the drawable's shape and replaces its colours with textColor.
				alarmDrawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
				alarmIcon.setBackgroundDrawable(alarmDrawable);
				alarmText.setText(" " + nextAlarm);
				alarmText.setTextColor(textColor);
				// When an alarm exists, this replaces the 12sp size set above with 16 in the
				// default sp unit.
				alarmText.setTextSize(16);
			}

			alarmLayout.addView(alarmIcon);
			alarmLayout.addView(alarmText);
		}
	}

	/**
	 * Reads the system's formatted next-alarm string into nextAlarm. When AppConfig.isDigits
	 * accepts the value, it is taken as epoch milliseconds and reformatted as an abbreviated
	 * weekday plus 24-hour time. The method returns true only for a non-null string longer than
	 * two characters, so "" or "7" count as no alarm. With a null context, nextAlarm keeps its
	 * previous value.
	 */
	private boolean hasNextAlarm() {
		if (context != null) {
			nextAlarm = Settings.System.getString(context
					.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED); // "next_alarm_formatted"
			if (AppConfig.isDigits(nextAlarm)) {
				nextAlarm = new SimpleDateFormat("EE HH:mm").format(new Date(Long.parseLong(nextAlarm)));
			}
		}
		return nextAlarm != null && nextAlarm.equals("") == false && nextAlarm.length() > 2;
	}

	/**
	 * Rewrites the time, date and weekday texts from the current clock; TimeRefreshTask and
	 * setUse24Hour call it.
	 */
	public void refreshTime() {
		// update clock
		String str = AppConfig.formatPattern(timeFormats[use24Hour ? 1 : 0], context);
		if (timeView != null) {
			timeView.setText(str);
		}
		
		if(dateView != null) {
			str = AppConfig.formatPattern(normalizeFormat(RootView.dateFormat), context);
			dateView.setText(str);
		}
		
		if(weekdayView != null) {
			Calendar calendar = Calendar.getInstance();
			// Calendar numbers Sunday 1 through Saturday 7; this shifts the value to Monday 1
			// through Sunday 7, e.g. Wednesday 4 becomes 3 and Sunday 1 becomes 7.
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			
			if (dayOfWeek == Calendar.SUNDAY) {
				dayOfWeek = 7;
			} else {
				dayOfWeek = dayOfWeek - 1;
			}
			
			switch (dayOfWeek) {
			case 1:
				weekdayView.setText(R.string.day_of_week_long_monday);
				break;
			case 2:
				weekdayView.setText(R.string.day_of_week_long_tuesday);
				break;
			case 3:
				weekdayView.setText(R.string.day_of_week_long_wednesday);
				break;
			case 4:
				weekdayView.setText(R.string.day_of_week_long_thursday);
				break;
			case 5:
				weekdayView.setText(R.string.day_of_week_long_friday);
				break;
			case 6:
				weekdayView.setText(R.string.day_of_week_long_saturday);
				break;
			case 7:
				weekdayView.setText(R.string.day_of_week_long_sunday);
				break;
			}
		}
	}

	//充电状态相关信息
	public void setBatteryLevel(int level) {
		// E.g. level 85 shows the charging string followed by "(85%)".
		String str = getResources().getString(R.string.charging);
		if(chargingText != null) {
			chargingText.setText(str + "(" + level + "%)");
		}
	}

	public void setUse24Hour(boolean use) {
		use24Hour = use;
		if(timeView != null) {
			refreshTime();
		}
	}

	/**
	 * A rebuild is posted only when an alarm is present and the row exists; with no alarm the old
	 * row stays as it was. The rebuild calls hasNextAlarm again through buildAlarmRow.
	 */
	public void updateAlarm() {
		if (hasNextAlarm() && alarmLayout != null && context != null) {
			
			if (AppConfig.isDigits(nextAlarm)) {
				Date date = new Date();
				date.setTime(Long.parseLong(nextAlarm));
				SimpleDateFormat sdf = new SimpleDateFormat("EE HH:mm");
				nextAlarm = sdf.format(date);
			}

			if(handler != null) {
				// Posted rather than run inline, so the removal and re-adding of views happens on
				// the handler's thread.
				handler.post(new AlarmRefreshTask(this));
			}
		}
	}

	/**
	 * Hidden views are set to INVISIBLE rather than GONE, so they keep their layout space and the
	 * alarm and charging rows positioned below them do not move; those two rows are not touched
	 * here.
	 */
	public void setClockVisible(boolean visible) {
		this.visible = visible;
		if (visible) {
			if(timeView != null) {
				timeView.setVisibility(VISIBLE);
			}
			if(dateView != null) {
				dateView.setVisibility(VISIBLE);
			}
			if(weekdayView != null) {
				weekdayView.setVisibility(VISIBLE);
			}
		} else {
			if(timeView != null) {
				timeView.setVisibility(INVISIBLE);
			}
			if(dateView != null) {
				dateView.setVisibility(INVISIBLE);
			}
			if(weekdayView != null) {
				weekdayView.setVisibility(INVISIBLE);
			}
		}
	}

	/**
	 * GONE takes the charging line out of layout; no other view is anchored to it.
	 */
	public void hideCharging() {
		if(chargingText != null) {
			chargingText.setVisibility(View.GONE);
		}
	}

	public void showCharging() {
		if(chargingText != null) {
			chargingText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Drops the icon's drawable and the field; the ImageView stays in the alarm row until the next
	 * rebuild replaces the row.
	 */
	public void clearAlarmIcon() {
		if(alarmIcon != null) {
			alarmIcon.setBackgroundDrawable(null);
			alarmIcon = null;
		}
	}

	/**
	 * Stops the time ticks registered in the constructor.
	 */
	public void destroy() {
		// The null check turns any call after the first into a no-op.
		if (timeTickReceiver != null) {
			context.unregisterReceiver(timeTickReceiver);
			timeTickReceiver = null;
		}
	}
	

}
