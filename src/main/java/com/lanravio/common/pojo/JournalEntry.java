/*
 * Marker interface with no methods; implementing it adds only the type itself.
 */
package com.lanravio.common.pojo;

public interface JournalEntry {

}
