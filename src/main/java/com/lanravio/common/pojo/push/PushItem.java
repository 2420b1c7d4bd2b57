package com.lanravio.common.pojo.push;

import java.io.Serializable;

/**
 * A tapped push notification, handed to the main screen in the "pushItem" intent extra.
 */
public class PushItem implements Serializable {
}
