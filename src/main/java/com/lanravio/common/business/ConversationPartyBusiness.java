/*
 * Holds the conversation parties, grouped by type, in one shared instance that also notifies
 * Observable observers when selection changes. LoadConversationParties fetches the parties in
 * doNetworkTask and marks those whose party id is in its list as selected. It then groups them by
 * type and puts the whole map into the singleton in one assignment. select notifies observers with
 * the changed party as argument, while selectAll changes every loaded party and notifies with no
 * argument. Selection calls act on whatever map the last load stored.
 */
package com.lanravio.common.business;

import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.network.conversations.GetConversationParties;
import com.lanravio.common.pojo.ConversationParty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * This singleton keeps the conversation parties (message recipients) by type, with their
 * selection.
 */
public class ConversationPartyBusiness extends Observable {

    /**
     * Double-checked locking: the volatile read into a local skips the lock once the instance
     * exists, and the second check inside the lock keeps two threads from each creating one.
     */
    private static volatile ConversationPartyBusiness instance = null;

    /**
     * Empty until the first load. Each load replaces the whole map rather than editing it, so a
     * reader holding the old map never sees it partly filled.
     */
    private volatile Map<String, List<ConversationParty>> conversationPartyPerType = new HashMap<>();

    public static ConversationPartyBusiness getInstance() {
        ConversationPartyBusiness result = instance;
        if (result == null)
            synchronized (ConversationPartyBusiness.class) {
                result = instance;
                if (result == null) {
                    result = new ConversationPartyBusiness();
                    instance = result;
                }
            }
        return result;
    }

    /**
     * @return the loaded parties grouped by type ("TEACHER", ...); after a load "TEACHER" is
     * always there, with an empty list if there is no teacher
     */
    public Map<String, List<ConversationParty>> getConversationPartyPerType() {
        return conversationPartyPerType;
    }

    /**
     * setChanged must come before notifyObservers, otherwise Observable skips the notification.
     */
    public void select(ConversationParty party, boolean selected) {
        party.setSelected(selected);
        setChanged();
        notifyObservers(party);
    }

    public void selectAll(boolean selected) {
        for (List<ConversationParty> parties : conversationPartyPerType.values()) {
            for (ConversationParty party : parties) {
                party.setSelected(selected);
            }
        }
        setChanged();
        notifyObservers();
    }

    public void unselectAll() {
        selectAll(false);
    }

    /**
     * Loads the parties; those whose party id is in selectedTeachers start selected.
     */
    abstract public static class LoadConversationParties extends NetworkAsyncTask<List<ConversationParty>> {

        protected List<Long> selectedTeachers;

        public LoadConversationParties(List<Long> selectedTeachers) {
            this.selectedTeachers = selectedTeachers;
        }

        @Override
        protected List<ConversationParty> doNetworkTask() throws Exception {
            List<ConversationParty> parties = GetConversationParties.getConversationParties();
            Map<String, List<ConversationParty>> perType = new HashMap<>();
            // "TEACHER" is added first so it exists even when the answer is null or holds no
            // teacher.
            perType.put("TEACHER", new ArrayList<>());
            if (parties != null) {
                for (ConversationParty party : parties) {
                    // A null selectedTeachers leaves every party unselected; with [7, 9], parties
                    // 7 and 9 start selected.
                    party.setSelected(selectedTeachers != null && selectedTeachers.contains(party.getPartyId()));
                    // Parties of the same type share one list, in the order of the answer.
                    List<ConversationParty> list = perType.get(party.getType());
                    if (list == null) {
                        list = new ArrayList<>();
                        perType.put(party.getType(), list);
                    }
                    list.add(party);
                }
            }
            // The map is built locally and assigned only once it is complete, while the task
            // itself returns the flat list.
            getInstance().conversationPartyPerType = perType;
            return parties;
        }
    }
}
