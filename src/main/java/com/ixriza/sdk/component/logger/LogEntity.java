/*
 * Row holder between the log table and LogBean.convert. Values are stored as given with no checks,
 * and a null priority lets convert keep the bean's own priority.
 */
package com.ixriza.sdk.component.logger;

/**
 * One row of the "log" table; content holds the LogBean as JSON.
 */
public class LogEntity {
    /**
     * -1 until the row id is known.
     */
    private int id = -1;
    /**
     * Raw JSON text; convert skips the row if this cannot be parsed.
     */
    private String content;
    private String createTime;
    private Priority priority;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }
}
