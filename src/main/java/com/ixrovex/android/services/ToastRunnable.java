/*
 * Shows a short toast, using the messaging service as its Context, each time it is run.
 */
package com.ixrovex.android.services;

import android.widget.Toast;

class ToastRunnable implements Runnable {

    final AppFirebaseMessagingService service;
    final String toast;

    ToastRunnable(final AppFirebaseMessagingService service,
                  final String toast) {

        this.service = service;
        this.toast = toast;
    }

    @Override
    public void run()
    {
        // Creating a Toast needs a thread with a Looper, so run this on the main thread, for
        // example through a Handler.
        Toast.makeText(
                service,
                toast,
                Toast.LENGTH_SHORT
        ).show();
    }

}
