/*
 * Callback that receives the BaseDialog on which an action occurred.
 */
package com.me.game.pm_tools;

public interface DialogActionListener {

    void onAction(BaseDialog dialog);
}
