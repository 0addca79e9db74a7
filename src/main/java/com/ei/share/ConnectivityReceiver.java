/*
 * Re-runs the owning EIShare's proxy check on every connectivity broadcast, so the native proxy
 * setting follows whichever network is active.
 */
package com.ei.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectivityReceiver extends BroadcastReceiver {
    final EIShare share;

    ConnectivityReceiver(EIShare eishare) {
        super();
        share = eishare;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        share.checkProxy(context);
    }
}
