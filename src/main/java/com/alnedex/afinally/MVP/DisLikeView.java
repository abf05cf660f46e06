package com.alnedex.afinally.MVP;

/**
 * Java, so its String parameters take both the presenter's String? success and the String of the
 * implementers' overrides.
 */
public interface DisLikeView {
    void showDisLikeViewProgressBar();
    void hideDisLikeViewProgressBar();
    void onDisLikeViewSuccess(String success, String message);
    void onDisLikeViewError();
    void onDisLikeViewFail(String message);
}
