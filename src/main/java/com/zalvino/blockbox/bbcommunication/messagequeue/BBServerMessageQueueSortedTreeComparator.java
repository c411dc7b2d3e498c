/*
 * Orders queued messages by higher priority first, then by created date in its natural order, then
 * by lower id first.
 */
package com.zalvino.blockbox.bbcommunication.messagequeue;

import com.zalvino.blockbox.bbcommon.communication.BBServerMessage;

import java.util.Comparator;

public class BBServerMessageQueueSortedTreeComparator implements Comparator<BBServerMessage> {

    protected static final String TAG = "BBServerMessageQueueSortedTreeComparator";

    // return negative if msgA is before msgB, i.e. it has higher priority
    @Override
    public int compare(BBServerMessage msgA, BBServerMessage msgB) {
        // Equal ids give 0, so a TreeSet treats two messages with the same id as one, whatever
        // their other fields.
        if (msgA.getId().intValue() == msgB.getId().intValue()) {
            return 0;
        }
        // For example, priority 5 against priority 3 returns -1, which puts the priority-5 message
        // first.
        if (msgA.getPriority() > msgB.getPriority()) {
            return -1;
        }
        if (msgA.getPriority() < msgB.getPriority()) {
            return 1;
        }
        int compareDatesResult = msgA.getCreatedDate().compareTo(msgB.getCreatedDate());
        if (compareDatesResult == 0) {
            // failsafe comparison, guaranteeing at least some order
            if (msgA.getId().intValue() < msgB.getId().intValue()) {
                return -1;
            }
            return 1;
        }
        return compareDatesResult;
    }

}
