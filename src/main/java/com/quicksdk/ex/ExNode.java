/*
 * String constants naming where an error happened, passed as the node argument to
 * ExCollector.reportError.
 */
package com.quicksdk.ex;

/**
 * 异常发生的节点，上报错误时标明出错的流程
 */
public class ExNode {

    public static final String PAY = "pay";

    public static final String CRASH = "crash";
}
