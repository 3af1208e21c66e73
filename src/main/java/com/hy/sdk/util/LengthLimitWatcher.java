/*
 * Cuts an EditText's text down to its first 16 characters after every change, then moves the caret
 * to the end.
 */
package com.hy.sdk.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 密码输入最多保留 16 个字符（密码规则 4-16 位）。
 */
public class LengthLimitWatcher implements TextWatcher {

    private static final int MAX_LENGTH = 16;

    private EditText editText;

    public LengthLimitWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > MAX_LENGTH) {
            // Deleting inside afterTextChanged fires the watcher again; the second pass sees
            // exactly 16 characters and stops. Pasting 20 characters keeps the first 16.
            s.delete(MAX_LENGTH, s.length());
            // Without this the caret could remain past the cut text.
            editText.setSelection(s.length());
        }
    }
}
