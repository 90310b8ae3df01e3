/*
 * Shows a notification for a schedule alarm when a broadcast arrives with the "type" extra set to
 * "alarm"; any other broadcast is only logged. The notification carries the received extras into
 * an intent that opens AtvIntro with action "ACTION_NOTIFY". schedule_id is both the PendingIntent
 * request code and the notification id. So a second alarm for the same schedule replaces the
 * earlier notification and updates its extras, while different schedules show side by side.
 */
package com.calledor.dongast.start;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvIntro;
import com.calledor.dongast.util.LogUtil;

/**
 * 알람 수신
 * - type "alarm" : 나의 일정 알림 (AtvIntro.alarmDeleteAddProcess 에서 등록) → 알림 표시
 * - extra 없음 : AtvIntro.setAlarm 의 50분 주기 알람. 호출하는 쪽에 처리할 일이 드러나 있지 않아 아무것도 하지 않는다.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Registered again on every notification from Android O on; the platform allows creating a
	 * channel whose id already exists.
	 */
	private static final String CHANNEL_ID = "schedule_alarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra("type");
		LogUtil.d("AlarmReceiver onReceive type : " + type);

		if ("alarm".equals(type)) {
			// A missing schedule_id falls back to 0, so all such alarms share notification id 0
			// and replace one another.
			int schedule_id = intent.getIntExtra("schedule_id", 0);
			String message = intent.getStringExtra("message");
			showNotification(context, intent, schedule_id, message);
		}
	}

	/**
	 * 일정 알림 표시, 누르면 ACTION_NOTIFY 로 앱(AtvIntro) 실행
	 */
	private void showNotification(Context context, Intent received, int schedule_id, String message) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, AtvIntro.class);
		intent.setAction("ACTION_NOTIFY");
		// Copies type, schedule_id and message, so AtvIntro can tell which schedule was tapped.
		intent.putExtras(received.getExtras());
		// NEW_TASK is needed because a receiver's context is not an Activity; CLEAR_TOP reuses an
		// AtvIntro already on the stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_UPDATE_CURRENT swaps in the new extras when a PendingIntent with the same request
		// code already exists; FLAG_IMMUTABLE only exists from API 23.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pending = PendingIntent.getActivity(context, schedule_id, intent, flags);

		Notification.Builder builder;
		// Channels exist only from O; before that, DEFAULT_ALL supplies the sound, vibration and
		// lights that the high-importance channel gives later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.alarm_channel_name), NotificationManager.IMPORTANCE_HIGH);
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
			builder.setDefaults(Notification.DEFAULT_ALL);
		}

		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setStyle(new Notification.BigTextStyle().bigText(message))
				.setContentIntent(pending)
				.setAutoCancel(true);

		manager.notify(schedule_id, builder.build());
	}
}
