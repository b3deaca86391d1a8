/*
 * Stores, for each meta-alert, a bounded queue of the groups it holds, in insertion order. When a
 * queue reaches the limit, the oldest group is evicted before a new one is added. Callers read the
 * groups back as copies to build the meta-alert's merged group.
 */
package com.splunk.alerts.alertCorrelation;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

public class KnowledgeBase {
    /**
     * A LinkedHashMap keeps meta-alerts in creation order. MetaAlert equality is based on the ID,
     * so two instances with the same ID share one entry.
     */
    private final Map<MetaAlert, Deque<Group>> groupsByMetaAlert = new LinkedHashMap<>();
    /**
     * A null limit means queues grow without bound.
     */
    private final Integer limit;

    public KnowledgeBase(Integer limit) {
        this.limit = limit;
    }

    /**
     * In O(1) time, add a group to a MetaAlert. If the limit for groups in a MetaAlert is
     * specified, then if this MetaAlert is already at the limit, we will delete the oldest
     * group prior to adding this new one. By using a deque, we make sure that we delete the
     * oldest group by insertion order.
     */
    public void addGroupToMetaAlert(Group group, MetaAlert metaAlert) {
        addGroupToLinearQueue(metaAlert, group);
    }

    /**
     * Each group is checked against the limit in turn. Adding more groups than the limit leaves
     * only the last limit groups.
     */
    public void addGroupsToMetaAlert(List<Group> groups, MetaAlert metaAlert) {
        for (Group group : groups) {
            addGroupToLinearQueue(metaAlert, group);
        }
    }

    private void addGroupToLinearQueue(MetaAlert metaAlert, Group group) {
        Deque<Group> queue = groupsByMetaAlert.computeIfAbsent(
                metaAlert,
                k -> new LinkedBlockingDeque<>()
        );

        // If we have a limit on the number of groups in a MetaAlert, clear old groups
        if (limit != null && queue.size() >= limit) {
            // With a limit of 0 the check always passes. Each add then evicts whatever is there,
            // if anything, and leaves exactly one group.
            queue.pollFirst();
        }
        queue.add(group);
    }

    public List<Group> getGroups(MetaAlert metaAlert) {
        Deque<Group> groupQueue = groupsByMetaAlert.get(metaAlert);
        // Returns a copy, so callers cannot change the stored queue. An unknown meta-alert gives a
        // null queue, and the ArrayList constructor throws NullPointerException on it.
        return new ArrayList<>(groupQueue);
    }

    public List<MetaAlert> getAllMetaAlerts() {
        return new ArrayList<>(groupsByMetaAlert.keySet());
    }

    public void flushExistingMetaAlerts() {
        groupsByMetaAlert.clear();
    }

    public void removeMetaAlert(MetaAlert metaAlert) {
        groupsByMetaAlert.remove(metaAlert);
    }
}
