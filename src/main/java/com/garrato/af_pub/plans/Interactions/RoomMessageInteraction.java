/*
 * Keeps a list of room messages, created on the first add, with a send interval that starts at
 * 180, and counts zero messages until that list exists.
 */
package com.garrato.af_pub.plans.Interactions;

import app.common.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomMessageInteraction {
    private List<String> messages;
    private long messageSendInterval = 180;

    public final void addMessage(String message) {
        // The index is read before the list is created, so it is 0 for the first message and the
        // current size afterwards, which always appends at the end.
        int indexToAdd = messages != null ? messages.size() : 0;
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messages.add(indexToAdd, message);
        getMessages();
    }

    public final int getMessageCount() {
        return messages != null ? messages.size() : 0;
    }

    public final void removeMessage(int messageIndex) {
        String[] messages = AppUtils.removeSubListToArray(messageIndex, 1, this.messages);
    }

    public final String[] getMessages() {
        return AppUtils.listToArray(messages);
    }
}
