/*
 * A stored push message whose ordering comes only from its push id string, compared as a number
 * when possible. DatabaseHelper.query reverse-sorts Comparable rows, so messages come back with
 * the largest push id first.
 */
package com.daldafen.sudai.common.db.model;

/**
 * A push message kept in the local DB (DatabaseHelper). Ordered by the numeric push id, the order
 * MsgCenterFragment sorts and binary-searches by.
 */
public class MessageTable implements Comparable<MessageTable> {

    private int id;

    private String pushid;

    private String title;

    private String message;

    private String time;

    public MessageTable() {
    }

    public MessageTable(String pushid) {
        this.pushid = pushid;
    }

    public String getPushid() {
        return pushid;
    }

    public void setPushid(String pushid) {
        this.pushid = pushid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public int compareTo(MessageTable other) {
        // Numeric comparison puts "9" before "10", which plain string order would reverse.
        try {
            return Long.compare(Long.parseLong(pushid), Long.parseLong(other.pushid));
        } catch (NumberFormatException e) {
            // If either id is not a number, or is null (which String.valueOf turns into "null"),
            // both ids fall back to character order.
            return String.valueOf(pushid).compareTo(String.valueOf(other.pushid));
        }
    }
}
