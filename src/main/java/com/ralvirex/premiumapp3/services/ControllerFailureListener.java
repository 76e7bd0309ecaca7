/*
 * Adapts a Play Services task-failure callback into a static PresentationController call, carrying
 * a controller and an int argument that are fixed at construction.
 */
package com.ralvirex.premiumapp3.services;

import com.google.android.gms.tasks.OnFailureListener;

// Forwards a task failure to PresentationController; mode picks the handler.
public final class ControllerFailureListener implements OnFailureListener {

    public final int mode;
    public final PresentationController controller;
    public final int arg;

    public ControllerFailureListener(PresentationController presentationController, int value, int mode) {
        this.mode = mode;
        this.controller = presentationController;
        this.arg = value;
    }

    @Override
    public final void onFailure(Exception exception) {
        // Only mode 0 reaches the primary handler; every other value, negative ones included,
        // falls to the secondary handler, so modes 1 and 7 behave alike.
        switch (this.mode) {
            case 0:
                PresentationController.onPrimaryTaskFailed(this.controller, this.arg, exception);
                break;
            default:
                PresentationController.onSecondaryTaskFailed(this.controller, this.arg, exception);
                break;
        }
    }
}
