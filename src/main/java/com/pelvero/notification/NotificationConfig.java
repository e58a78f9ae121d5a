package com.pelvero.notification;

public interface NotificationConfig {
    enum IntervalTriggerType {
        kIntervalDay, kIntervalWeek
    }

    /** Sent to AlarmService as ordinal(), so the order is part of the contract. */
    enum NotificationActionType {
        kPushNotification, kStopNotification
    }
}
