package com.selnolix.tvpay.uuc;

/**
 * The user-centre callback that TaskModel hands to each task.
 */
public interface UucCallback {
}
