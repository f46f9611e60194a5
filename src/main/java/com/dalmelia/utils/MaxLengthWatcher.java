/*
 * Cuts the text back to maxLength after each edit and, when a counter view is given, shows the
 * current length there.
 */
package com.dalmelia.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 限制输入长度，有计数框时显示当前字数
 */
public class MaxLengthWatcher implements TextWatcher {

    private final int maxLength;
    private final EditText editText;
    private final TextView counter;

    public MaxLengthWatcher(int maxLength, EditText editText, TextView counter) {
        this.maxLength = maxLength;
        this.editText = editText;
        this.counter = counter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLength) {
            // Editing s inside afterTextChanged calls the watcher again; that pass finds the
            // length within the limit and only updates the counter.
            s.delete(maxLength, s.length());
            // Puts the cursor at the end of the kept text. Example: with a limit of 10, pasting 15
            // characters keeps 10 and shows 10.
            editText.setSelection(maxLength);
        }
        if (counter != null) {
            counter.setText(String.valueOf(s.length()));
        }
    }
}
