/*
 * Wraps Square's Google Pay request. createNonce asks for a payment nonce for the given amount and
 * reports it through OnNounceCreatedEvent when the asynchronous result arrives. The activity field
 * must be set before that result comes back, because the callback is dropped when it is null and
 * errors are shown as a Toast on it.
 */
package com.brilator.orders.ui;

import android.app.Activity;
import android.widget.Toast;

import javax.annotation.Nullable;

import sqip.GooglePay;
import sqip.GooglePayNonceResult;

final public class GooglePayToSquare {
    String nonce;
    @Nullable Activity activity;

    interface OnNounceCreatedEvent{
        void onNounceCreated(String nonce);
    }
    public void createNonce(String money, OnNounceCreatedEvent createdEvent){
        GooglePay.requestGooglePayNonce(money)
                .enqueue(
                        result -> {
                            if (activity == null) {
                                return;
                            }
                            if (result.isSuccess()) {
                                GooglePayNonceResult nonceResult = result.getSuccessValue();


                                nonce = nonceResult.getNonce();
                                createdEvent.onNounceCreated(nonce);

                            } else if (result.isError()) {
                                Toast.makeText(activity, result.getErrorValue().getMessage(), Toast.LENGTH_SHORT).show();
                                // A failure still calls back, with null, so callers must treat a
                                // null nonce as an error.
                                createdEvent.onNounceCreated(null);
                            }
                        });
    }

    private void takePayment(String nonce, Long money) {

    }
}
