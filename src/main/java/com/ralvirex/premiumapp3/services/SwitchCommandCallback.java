/*
 * Bundles a target, an int argument and a mode so that one class can fill two unrelated callback
 * slots. Each callback casts the target, so a caller must pass the matching type or get a
 * ClassCastException.
 */
package com.ralvirex.premiumapp3.services;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.material.sidesheet.SideSheetBehavior;

// Shared callback: as a cancel listener the target is a PresentationController and mode picks the handler;
// as an accessibility command the target is a SideSheetBehavior.
public final class SwitchCommandCallback implements OnCanceledListener, androidx.core.view.accessibility.AccessibilityViewCommand {

    public final int mode;
    public final Object target;
    public final int arg;

    public SwitchCommandCallback(Object target, int value, int mode) {
        this.mode = mode;
        this.target = target;
        this.arg = value;
    }

    @Override
    public final void onCanceled() {
        // Any nonzero mode runs the secondary cancel handler, and the same arg is passed either
        // way.
        switch (this.mode) {
            case 0:
                PresentationController.onPrimaryTaskCanceled((PresentationController) this.target, this.arg);
                break;
            default:
                PresentationController.onSecondaryTaskCanceled((PresentationController) this.target, this.arg);
                break;
        }
    }

    /**
     * Mode and the command arguments are ignored here; arg is applied as the sheet state, and
     * returning true reports the action as handled.
     */
    @Override
    public final boolean perform(View view, CommandArguments commandArguments) {
        ((SideSheetBehavior<?>) this.target).setState(this.arg);
        return true;
    }
}
