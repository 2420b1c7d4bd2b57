/*
 * Holds one shared static reference to a LanraVioActivity, reachable from anywhere.
 */
package com.lanravio.common;

import com.lanravio.common.ui.LanraVioActivity;

public class LanraVioActivityHolder {
    static public LanraVioActivity sLanraVioActivity;
}
