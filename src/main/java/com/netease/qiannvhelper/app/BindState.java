/*
 * Progress states shared by push registration and account binding.
 */
package com.netease.qiannvhelper.app;

public enum BindState {
    GiveUp,
    No,
    Yes,
    FetchSignature,
    Fetching
}
