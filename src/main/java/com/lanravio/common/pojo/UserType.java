/*
 * Tells educators from guardians, as used by Creator and Participant.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;

public enum UserType implements Serializable {
    EDUCATOR, GUARDIAN
}
