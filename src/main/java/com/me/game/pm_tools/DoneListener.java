/*
 * Callback with no arguments, invoked to signal that work finished.
 */
package com.me.game.pm_tools;

public interface DoneListener {

    void onDone();
}
