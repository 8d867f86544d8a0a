/*
 * Checked exception that can also carry the LogBean involved; no constructor takes one, so callers
 * attach it with setLogBean.
 */
package com.ixriza.sdk.component.logger.exception;

import com.ixriza.sdk.component.logger.LogBean;

public class LoggerException extends Exception {
    /**
     * Null until setLogBean is called.
     */
    private LogBean logBean;
    public LoggerException() {
        super();
    }

    public LoggerException(String message) {
        super(message);
    }

    public LoggerException(Throwable cause) {
        super(cause);
    }

    public LogBean getLogBean() {
        return logBean;
    }

    public void setLogBean(LogBean logBean) {
        this.logBean = logBean;
    }
}
