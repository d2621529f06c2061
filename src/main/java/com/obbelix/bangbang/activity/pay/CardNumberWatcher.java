package com.obbelix.bangbang.activity.pay;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the gift card number of GiftCardExchange in groups of four as it is typed, and enables
 * the exchange button while there is one.
 */
class CardNumberWatcher implements TextWatcher {

    private final GiftCardExchange activity;

    CardNumberWatcher(GiftCardExchange activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.exchangeButton.setEnabled(s.length() > 0);
        if (count == 1) {
            // A typed character that lands where a separator belongs gets the space before it.
            if (s.length() % 5 == 0 && s.length() < activity.maxCardLength) {
                CharSequence text = String.format("%s %c", s.subSequence(0, start), s.charAt(start));
                activity.cardNumberInput.setText(text);
                activity.cardNumberInput.setSelection(text.length());
            }
        } else if (count == 0 && s.length() > 0 && s.length() % 5 == 0) {
            // Deleting the first character of a group also drops the space left before it.
            activity.cardNumberInput.setText(s.subSequence(0, s.length() - 1));
            activity.cardNumberInput.setSelection(s.length() - 1);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
