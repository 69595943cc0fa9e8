/*
 * Handles PackageInstaller status broadcasts for an over-the-air app update. A pending-user-action
 * status launches the confirmation intent the system supplies. Success and every other status are
 * reported through OtaUpdateBridge.instance, which is skipped when that instance is null.
 */
package sk.velvanex.otaupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.util.Log;

import unnamed.OtaUpdateBridge;
import unnamed.OtaUpdateStatus;

public class InstallResultReceiver extends BroadcastReceiver {

    /**
     * here we get pings about installation status
     * if we got ping we can communicate back to flutter by using here obtained OtaUpdateBridge.instance variable
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("FLUTTER OTA", "InstallResultReceiver received ping");

        // A missing status defaults to STATUS_FAILURE, which falls into the default branch and is
        // reported as an installation error.
        int extraStatus = intent.getIntExtra(
                PackageInstaller.EXTRA_STATUS, // status
                PackageInstaller.STATUS_FAILURE // default
        );

        Log.d("FLUTTER OTA", "Status: " + extraStatus);

        // May be null. It is passed through to the bridge as is.
        String msg = intent.getStringExtra(
                PackageInstaller.EXTRA_STATUS_MESSAGE // message
        );

        switch (extraStatus) {
            // Arrow-form cases do not fall through, so this branch only launches the intent and
            // reports nothing to the bridge.
            case PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                Intent confirmIntent = null;

                // API 33 and later use the typed getParcelable overload. Older levels use the
                // untyped one.
                if (Build.VERSION.SDK_INT >= 33) {
                    confirmIntent = intent.getExtras().getParcelable(Intent.EXTRA_INTENT, Intent.class);
                } else {
                    confirmIntent = intent.getExtras().getParcelable(Intent.EXTRA_INTENT);
                }

                if(confirmIntent != null){
                    // NEW_TASK is required because a receiver's context is not an activity.
                    context.startActivity(
                            confirmIntent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
            case PackageInstaller.STATUS_SUCCESS -> {
                OtaUpdateBridge bridge = OtaUpdateBridge.instance;
                if (bridge != null) {
                    bridge.reportStatus(true, OtaUpdateStatus.INSTALLATION_DONE, msg, null, null);
                }
            }
            // Catches every status other than success or pending action, including all failure
            // codes.
            default -> {
                OtaUpdateBridge bridge = OtaUpdateBridge.instance;
                if (bridge != null) {
                    bridge.reportStatus(true, OtaUpdateStatus.INSTALLATION_ERROR, msg, null, null);
                }
            }
        }
    }
}
