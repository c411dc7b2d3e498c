/*
 * In-memory message queue kept as a TreeSet ordered by the priority comparator, with all access
 * guarded by one lock object. Pushing marks a message ready (status 0). getNextServerMessage hands
 * out the first ready message and marks it sending (1), but the message stays in the set until
 * removeServerMessage is called.
 */
package com.zalvino.blockbox.bbcommunication.messagequeue;

import com.zalvino.blockbox.bbcommon.communication.BBServerMessage;

import java.util.Iterator;
import java.util.TreeSet;

// fifo with priority => sortedset
public class BBServerMessageQueueSortedTree implements IBBServerMessageQueue {

    protected static final String TAG = "BBServerMessageQueueSortedTree";
    /**
     * Lock guarding mQueue. The other methods re-enter it through getQueue(), which Java monitors
     * allow.
     */
    protected final Object mQueueSyncObj = new Object();
    /**
     * Priority, created date and id drive the comparator, so they must not change while a message
     * is in the set.
     */
    protected TreeSet<BBServerMessage> mQueue;

    protected BBServerMessageQueueSortedTree() {
    }

    public static BBServerMessageQueueSortedTree initServerMessageQueueSortedTree() {
        return new BBServerMessageQueueSortedTree();
    }

    public TreeSet<BBServerMessage> getQueue() {
        // Created under the lock, so two threads cannot each make a set and lose a message.
        synchronized (mQueueSyncObj) {
            if (mQueue == null) {
                mQueue = new TreeSet<BBServerMessage>(new BBServerMessageQueueSortedTreeComparator());
            }
            return mQueue;
        }
    }

    protected void setQueue(TreeSet<BBServerMessage> mQueue) {
        this.mQueue = mQueue;
    }

    @Override
    public void pushServerMessage(BBServerMessage serverMessage) {
        synchronized (mQueueSyncObj) {
            // A message whose id matches a queued one counts as equal, so the set keeps the
            // existing entry. The passed object is still marked ready.
            getQueue().add(serverMessage);
            serverMessage.setStatus(0); // ready
        }
    }

    @Override
    public BBServerMessage getNextServerMessage() {
        synchronized (mQueueSyncObj) {
            BBServerMessage serverMessage = null;
            Iterator<BBServerMessage> iterator = getQueue().iterator();
            // For example, with A (sending) ahead of B (ready), A is skipped and B is returned
            // marked as sending. The result is null when no message is ready.
            while (iterator.hasNext()) {
                serverMessage = iterator.next();
                if (serverMessage.getStatus() == 0) {
                    serverMessage.setStatus(1); // sending
                    break;
                }
                serverMessage = null;
            }
            return serverMessage;
        }
    }

    @Override
    public void updateStatusServerMessage(BBServerMessage serverMessage) {
        // in-memory queue: message status is kept on the object itself, nothing to update here
    }

    @Override
    public void removeServerMessage(BBServerMessage serverMessage) {
        synchronized (mQueueSyncObj) {
            getQueue().remove(serverMessage);
        }
    }

    @Override
    public void removeAllServerMessages() {
        synchronized (mQueueSyncObj) {
            // The next getQueue() call creates a fresh empty set.
            setQueue(null);
        }
    }

    @Override
    public int size() {
        synchronized (mQueueSyncObj) {
            return getQueue().size();
        }
    }
}
