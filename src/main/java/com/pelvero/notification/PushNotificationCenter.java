/*
 * Collects local notifications requested through static calls and hands them to a background
 * service. Each request method needs setContext to have run first with an Activity, then posts its
 * work to that activity's UI thread. The add methods give every entry the next value of the shared
 * notificationId counter and store its message and trigger time through NotificationInfoUtil.
 * active writes the entry count and starts AlarmService with the push action, and
 * removeAllNotificationForLua starts it with the stop action. The notify flag gates both: adding
 * and pushing run only while it is false, stopping only while it is true.
 */
package com.pelvero.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvero.LogUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxPushInterface;

public class PushNotificationCenter implements NotificationConfig,Cocos2dxPushInterface {

	/**
	 * -1 means nothing has been added: the first entry gets id 0, and active treats id + 1 as the
	 * number of entries.
	 */
	protected static int notificationId = -1;
	
	private static PushNotificationCenter sInstance = null;
	
	private static NotificationInfoUtil notificationInfoUtil;
	
	protected static long triggerMilliSecond;
	
	private static Context sContext;
	/**
	 * The default window starts at midnight with length 0, so getPlantTriggerTime leaves trigger
	 * times unchanged until setInvalidNotificationTimeInterval sets a real window.
	 */
	private static String invalidStartTime = "00:00:00";
	private static int invalidLength = 0;

	public static PushNotificationCenter getInstance() {
		if (sInstance == null) {
			sInstance = new PushNotificationCenter();
			return sInstance;
		} else {
			return sInstance;
		}
	}
	
	/**
	 * Must be called before any static request method; until then those methods return without
	 * doing anything. The context is cast to Activity, and to Cocos2dxActivity in
	 * switchToBackstage.
	 */
	public void setContext(Context activity) {
		sContext = activity;
		notificationInfoUtil = NotificationInfoUtil.shareNotificationInfoUtil(sContext);
	}
	/**
	 * 设置通知推送
	 * @param delay 多少秒后
	 */
	public static void addLocalNotificationSinceTime(final int delay,final String message){
		if(sContext == null){
			return;
		}
		((Activity) sContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (!notificationInfoUtil.getNotifyFlag()) {
					LogUtil.LOGE("==addLocalNotificationSinceTime==");
					// Example: a delay of 3600 gives now plus one hour, moved to the end of the
					// quiet window if it falls inside it.
					triggerMilliSecond = TimeUtil.getPlantTriggerTime(System.currentTimeMillis()+ delay * 1000, invalidStartTime, invalidLength);
					notificationId++;
					notificationInfoUtil.setNotificationInfo(notificationId, message, triggerMilliSecond, false);
				}
			}
		});
	}
	/**
	 * 设置每天多少点 推送
	 * @param time 时间字符串，格式为 kk:mm:ss
	 * @param weekDays 星期数集合
	 */
	public static void addLocalNotificationAtNextTime(final String time, final String message, final String weekDays) {
		if(sContext == null){
			return;
		}
		((Activity) sContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean everyDay = false;
				// Null or empty weekDays stores one daily entry; otherwise one entry is stored per
				// comma-separated day, each with its own id, so "1,3" uses two ids.
				if (weekDays == null || weekDays.equals("")) {
					everyDay = true;
				}
				if (!notificationInfoUtil.getNotifyFlag()) {
					if (everyDay) {
						notificationId++;
						triggerMilliSecond = TimeUtil.time2milliSecond(time,IntervalTriggerType.kIntervalDay);
						notificationInfoUtil.setNotificationInfo(notificationId, message,triggerMilliSecond,everyDay);
					} else {
						String[] days = weekDays.split(",");
						for(String day : days){
							notificationId++;
							triggerMilliSecond = TimeUtil.weekDayToMilliSecond(time, day);
							notificationInfoUtil.setNotificationInfo(notificationId, message,triggerMilliSecond,everyDay);
						}
					}
				}
			}
		});
	}
	
	/**
	 * @param length 时间间隔
	 */
	public static void setInvalidNotificationTimeInterval(final String start,final int length){
		if(sContext == null){
			return;
		}
		((Activity) sContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!notificationInfoUtil.getNotifyFlag()) {
					LogUtil.LOGE("==setInvalidNotificationTimeInterval==");
					// Only later addLocalNotificationSinceTime calls read this window; the length
					// is in hours.
					invalidStartTime = start;
					invalidLength = length;
				}
			}
		});
	}
	
	/**
	 * 移除推送
	 */
	public static void removeAllNotificationForLua(){
		if(sContext == null){
			return;
		}
		((Activity) sContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.LOGE("==removeAllNotificationForLua==");
				// No flag check here; toStopNotification decides whether a stop is sent.
				toStopNotification(sContext);
			}
		});
	}
	
	/**
	 * 激活推送
	 */
	public static void active() {
		if(sContext == null){
			return;
		}
		((Activity) sContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (notificationId == -1) {
					LogUtil.LOGE("没有可推送的消息");
					return;
				}
				if (!notificationInfoUtil.getNotifyFlag()) {
					int notificationSum = notificationId + 1;
					LogUtil.LOGE("激活推送 active 消息总数为:%d", notificationSum);
					notificationInfoUtil.setNotificationInfoSum(notificationSum);
					toPushNotification(sContext);
				}
			}
		});
	}

	@Override
	public void switchToBackstage() {
		if(sContext == null){
			return;
		}
		((Cocos2dxActivity) sContext).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativePushNotification();
			}
		});
		
	}
	
	public static void toPushNotification(Context context){
		if(context == null){
			return;
		}
		if(notificationInfoUtil!=null&&!notificationInfoUtil.getNotifyFlag()){
			Intent pushInstance = new Intent(context, AlarmService.class);
			// The enum ordinal is sent, so reordering the NotificationActionType constants changes
			// the action AlarmService receives.
			pushInstance.putExtra("notification_action", NotificationActionType.kPushNotification.ordinal());
			if (Cocos2dxHelper.sMainAcvityPath != null) {
				pushInstance.putExtra("main_activity_path",Cocos2dxHelper.sMainAcvityPath);
			}
			context.startService(pushInstance);
		}
	}
	
	public static void toStopNotification(Context context){
		if(context == null){
			return;
		}
		if(notificationInfoUtil!=null&&notificationInfoUtil.getNotifyFlag()){
			Intent pushInstance = new Intent(context, AlarmService.class);
			pushInstance.putExtra("notification_action", NotificationActionType.kStopNotification.ordinal());
			if (Cocos2dxHelper.sMainAcvityPath != null) {
				LogUtil.LOGE("停止推送 toStopNotification %s", Cocos2dxHelper.sMainAcvityPath);
				pushInstance.putExtra("main_activity_path",Cocos2dxHelper.sMainAcvityPath);
			}
			context.startService(pushInstance);
		}else{
			LogUtil.LOGE("推送已经清除过了");
		}
		
	}
	
	public static native void nativePushNotification();
}
