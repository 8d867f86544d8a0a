/*
 * LogBean.compareTo ranks by ordinal, so HIGH must stay declared after NORMAL.
 */
package com.ixriza.sdk.component.logger;

/**
 * Upload priority of a log record. HIGH (errors) is sent at once, NORMAL (info) in batches; the
 * name is what the "priority" column of the log table stores.
 */
public enum Priority {
    NORMAL,
    HIGH
}
