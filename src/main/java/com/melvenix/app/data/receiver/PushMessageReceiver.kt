/*
 * Subclasses JPush's receiver without overrides, keeping the library defaults.
 */
package com.melvenix.app.data.receiver

import cn.jpush.android.service.JPushMessageReceiver

class PushMessageReceiver: JPushMessageReceiver()
