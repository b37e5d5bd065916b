/*
 * Three fixed stages of a level event: entering the level, then succeeding or failing.
 */
package com.quicksdk.entity;

/**
 * 关卡事件类型
 */
public enum LevelNode {
    ENTER, SUCCESS, FAIL
}
