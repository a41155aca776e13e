package com.valbetec.massunfollower;

/**
 * Receives the row swiped by SwipeController. Callers override only what they need.
 */
public abstract class SwipeControllerActions {

    public void onRightClicked(int position) {
    }
}
