/*
 * A mutable record passed from event creation to storage. EventFactory sets the time, data, status
 * 0 and the what name, and leaves the id untouched.
 */
package com.ixriza.ctk.model;

/**
 * One stored or live event: row id, time, JSON data, status and the reporter (what) name.
 */
public class EventModel {

    /**
     * -1 stands until setId is called, so an event built by EventFactory still carries it.
     */
    private long id = -1;
    private long timeMillis;
    private String data;
    private int status;
    private String whatName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getWhatName() {
        return whatName;
    }

    public void setWhatName(String whatName) {
        this.whatName = whatName;
    }

    @Override
    public String toString() {
        // Prints the full JSON data, so a logged event can make a long line.
        return "EventModel{id=" + id + ", ts=" + timeMillis + ", status=" + status + ", what=" + whatName + ", data=" + data + "}";
    }
}
