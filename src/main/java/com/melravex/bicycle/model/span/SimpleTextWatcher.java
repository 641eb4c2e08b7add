package com.melravex.bicycle.model.span;

import android.text.TextWatcher;

/**
 * A TextWatcher for listeners that only care about the finished text: the before and during
 * callbacks do nothing, and afterTextChanged is left to the subclass.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    /**
     * Both callbacks are empty, so a subclass implements only afterTextChanged, which stays
     * abstract.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
