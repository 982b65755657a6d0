package com.valdatra.autoCallServ.tool;

import android.service.notification.NotificationListenerService;

/** The notification listener that CoreControl asks the user to enable. */
public class NotificationService extends NotificationListenerService {
}
