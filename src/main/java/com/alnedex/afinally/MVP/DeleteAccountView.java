package com.alnedex.afinally.MVP;

/**
 * Java, so its String parameters take both the presenter's String? success and the String of the
 * implementers' overrides.
 */
public interface DeleteAccountView {
    void showDeleteAccountViewProgressBar();
    void hideDeleteAccountViewProgressBar();
    void onDeleteAccountViewSuccess(String success, String message);
    void onDeleteAccountViewError();
    void onDeleteAccountViewFail(String message);
}
