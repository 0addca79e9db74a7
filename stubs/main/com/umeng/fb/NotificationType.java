// Stand-in for the umeng feedback SDK's notification kinds (com.umeng.fb.NotificationType), which
// no package registry serves: how a new reply to the user's feedback is announced.
package com.umeng.fb;

public enum NotificationType {
	AlertDialog, NotificationBar
}
