package com.lanravio.teacherapp.business;

/**
 * The teacher app's journal: the common timeline, shared with the common singleton, which the
 * common task loads.
 */
public class JournalBusiness extends com.lanravio.common.business.JournalBusiness {

    /**
     * This field is separate from the common class's own, and getInstance() here always returns a
     * JournalBusiness.
     */
    private static volatile JournalBusiness instance = null;

    public static JournalBusiness getInstance() {
        JournalBusiness result = instance;
        if (result == null)
            synchronized (JournalBusiness.class) {
                result = instance;
                // Check again under the lock so only one instance is ever stored.
                if (result == null) {
                    result = new JournalBusiness();
                    instance = result;
                }
            }
        return result;
    }
}
