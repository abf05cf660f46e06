// Stand-in for the SwipeDeck library (com.daprlabs.aaron.swipedeck; no registry serves it): a small working
// deck. It shows the adapter's next cards with the top one in front; a sideways drag moves the top card and
// fades in the left or right indicator (setLeftImage / setRightImage: view ids inside the card); a drag past a
// quarter of the width, or swipeTopCardLeft/Right, removes the card and calls the callback with its item id.
package com.daprlabs.aaron.swipedeck;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class SwipeDeck extends FrameLayout {
    public interface SwipeDeckCallback {
        void cardSwipedLeft(long stableId);

        void cardSwipedRight(long stableId);
    }

    private static final int CARDS_SHOWN = 3;
    private Adapter adapter;
    private SwipeDeckCallback callback;
    private int top, leftImage, rightImage;
    private float downX;
    private boolean dragging;

    public SwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SwipeDeckCallback callback) {
        this.callback = callback;
    }

    public void setLeftImage(int viewId) {
        leftImage = viewId;
    }

    public void setRightImage(int viewId) {
        rightImage = viewId;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        top = 0;
        showCards();
    }

    /** The card leaves at once; the duration is not used. */
    public void swipeTopCardLeft(int duration) {
        swipe(false);
    }

    public void swipeTopCardRight(int duration) {
        swipe(true);
    }

    private void showCards() {
        removeAllViews();
        for (int i = Math.min(top + CARDS_SHOWN, adapter.getCount()) - 1; i >= top; i--) {
            View card = adapter.getView(i, null, this);
            addView(card);
            indicate(card, 0);
        }
    }

    private void swipe(boolean right) {
        if (adapter == null || top >= adapter.getCount()) return;
        long id = adapter.getItemId(top++);
        showCards();
        if (callback == null) return;
        if (right) callback.cardSwipedRight(id);
        else callback.cardSwipedLeft(id);
    }

    private float threshold() {
        return Math.max(getWidth() / 4f, 1);
    }

    private void indicate(View card, float dx) {
        View left = card.findViewById(leftImage), right = card.findViewById(rightImage);
        if (left != null) left.setAlpha(Math.max(0, Math.min(1, -dx / threshold())));
        if (right != null) right.setAlpha(Math.max(0, Math.min(1, dx / threshold())));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            dragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(e.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (getChildCount() == 0) return false;
        View card = getChildAt(getChildCount() - 1);
        float dx = e.getX() - downX;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                card.setTranslationX(dx);
                card.setRotation(dx / 20);
                indicate(card, dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (e.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > threshold()) {
                    swipe(dx > 0);
                } else {
                    card.setTranslationX(0);
                    card.setRotation(0);
                    indicate(card, 0);
                }
        }
        return true;
    }
}
