/*
 * A single-method callback, used by MyUtils.showDialogPasswd to hand back the typed password.
 */
package com.seldevan.common.util;

/**
 * One-shot success callback. What rs holds depends on the producer.
 */
public interface CallbackBbg {
    void suc(Object rs);
}
