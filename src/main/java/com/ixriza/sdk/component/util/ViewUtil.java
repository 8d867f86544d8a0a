/*
 * Turns off text selection and the clipboard menus on an input field, so its content can only be
 * typed in.
 */
package com.ixriza.sdk.component.util;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * View helpers shared by the SDK modules.
 */
public class ViewUtil {

    /**
     * Blocks the copy/cut/paste menu and long-press selection, so a password has to be typed.
     */
    public static void disableCopyAndPaste(EditText editText) {
        if (editText == null) {
            return;
        }
        // Without long click the field cannot start a selection by press-and-hold.
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        ActionMode.Callback noMenu = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false here cancels the action mode, so the menu never opens.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        editText.setCustomSelectionActionModeCallback(noMenu);
        // The same callback guards the insertion handle's paste menu as well as the selection
        // menu.
        editText.setCustomInsertionActionModeCallback(noMenu);
    }
}
