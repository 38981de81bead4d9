package com.netease.qiannvhelper;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the tree-hole text. The length rule (20 to 140 characters) is checked, with its toasts,
 * when the text is published, so nothing happens while typing.
 */
class PostTreeHoleTextWatcher implements TextWatcher {

    final PostTreeHoleActivity activity;

    PostTreeHoleTextWatcher(PostTreeHoleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
