package com.lanravio.common.pojo.push;

import java.io.Serializable;

/**
 * A tapped push notification handed to the main screen in the "pushItem" intent extra; null means
 * the app was opened from a notification while not running.
 */
public class PushItem implements Serializable {
}
