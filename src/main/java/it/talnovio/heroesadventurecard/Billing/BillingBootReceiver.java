/*
 * Keeps a boot-completed receiver's enabled state in step with whether the billing receipt outbox
 * holds outstanding receipts, and on boot enqueues the retry work when the stored outbox is not
 * empty. beforePersist can only enable the receiver, afterPersist can only disable it on the
 * change from outstanding to none, and outboxLoaded brings the state into line when the outbox is
 * loaded. From Android 11 the component state is toggled; below that it is reset to the manifest
 * default.
 */
package it.talnovio.heroesadventurecard.Billing;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Re-enqueues the billing retry work after boot while the outbox still holds receipts.
 * From Android 11 the receiver is only kept enabled while receipts are outstanding.
 */
public final class BillingBootReceiver extends BroadcastReceiver {
    /**
     * Unique work name for the boot enqueue; BillingRetryWork uses KEEP, so work already pending
     * under this name is left as it is rather than duplicated.
     */
    private static final String BOOT_WORK = "billing-receipt-outbox-boot";

    /**
     * Only ever enables, so a write that leaves nothing outstanding changes nothing here and is
     * left to afterPersist.
     */
    public static void beforePersist(Context context, boolean hasOutstanding) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && hasOutstanding) {
            setEnabled(context, true);
        }
    }

    /**
     * Disables only on the change from outstanding to none (wasOutstanding true, hasOutstanding
     * false); true to true and false to false leave the state untouched.
     */
    public static void afterPersist(Context context, boolean hasOutstanding, boolean wasOutstanding) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !hasOutstanding && wasOutstanding) {
            setEnabled(context, false);
        }
    }

    public static void outboxLoaded(Context context, boolean hasOutstanding) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Below Android 11 the receiver stays at its manifest default state.
            PackageManager packages = context.getPackageManager();
            ComponentName receiver = new ComponentName(context, BillingBootReceiver.class);
            if (packages.getComponentEnabledSetting(receiver)
                    != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                packages.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                        PackageManager.DONT_KILL_APP);
            }
            return;
        }
        // From Android 11 the state follows hasOutstanding directly, in either direction.
        setEnabled(context, hasOutstanding);
    }

    private static void setEnabled(Context context, boolean enabled) {
        PackageManager packages = context.getPackageManager();
        ComponentName receiver = new ComponentName(context, BillingBootReceiver.class);
        int target = enabled
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // Skips the PackageManager write when the component is already at the target state.
        if (packages.getComponentEnabledSetting(receiver) == target) return;
        packages.setComponentEnabledSetting(
                receiver, target, PackageManager.DONT_KILL_APP | PackageManager.SYNCHRONOUS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) return;
        SharedPreferences preferences =
                context.getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        // "[]" is the stored form of an empty outbox and the default when the key is absent; then
        // no work is enqueued and, from Android 11, the receiver switches itself off.
        if (preferences.getString("billing_outbox_v1", "[]").equals("[]")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setEnabled(context, false);
            }
            return;
        }

        // goAsync keeps the broadcast open after onReceive returns, so pending must be finished
        // exactly once: by the listener, or by the catch below.
        PendingResult pending = goAsync();
        try {
            // Finish the broadcast once the enqueue operation completes.
            BillingRetryWork.enqueue(context, BOOT_WORK).getResult().addListener(pending::finish, Runnable::run);
        } catch (RuntimeException e) {
            // A synchronous failure from enqueue would otherwise leave the broadcast unfinished;
            // it is finished here and the exception is rethrown.
            pending.finish();
            throw e;
        }
    }
}
