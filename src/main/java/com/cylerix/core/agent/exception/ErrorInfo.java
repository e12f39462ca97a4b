/*
 * Holds one cached error: its type, code, message, trace and the time it was cached. The exception
 * events serialize these with Gson into ConfigMng and later turn them into report entries.
 */
package com.cylerix.core.agent.exception;

public class ErrorInfo {

    /**
     * 错误类型，见 SpeechTextErrorEvent 中的常量
     */
    public String errType;
    public int code;
    public String message;
    public String trace;
    public long time;


    /**
     * Leaves errType null; ExceptionErrorEvent uses this form and sends a fixed type instead.
     */
    public ErrorInfo(int code, String msg, String trace, long time) {
        this.code = code;
        this.message = msg;
        this.trace = trace;
        this.time = time;
    }

    public ErrorInfo(String errType, int code, String msg, String trace, long time) {
        this.errType = errType;
        this.code = code;
        this.message = msg;
        this.trace = trace;
        this.time = time;
    }

}
