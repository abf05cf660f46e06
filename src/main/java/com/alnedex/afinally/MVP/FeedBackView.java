package com.alnedex.afinally.MVP;

/**
 * Java, so its String parameters take both the presenter's String? success and the String of the
 * implementers' overrides.
 */
public interface FeedBackView {
    void showFeedBackViewProgressBar();
    void hideFeedBackViewProgressBar();
    void onFeedBackViewSuccess(String success, String message);
    void onFeedBackViewError();
    void onFeedBackViewFail(String message);
}
