/*
 * Three stages a load can be in: under way, succeeded or failed.
 */
package com.zalnolin.yinyuehui.e;

public enum  LoadState {
    LOADING,
    LOAD_SUCCESS,
    LOAD_FAIL
}
