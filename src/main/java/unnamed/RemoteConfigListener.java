/*
 * Bridges a Play services task to RemoteConfigManager. On failure it passes the exception to
 * RemoteConfigManager.a, and on success it passes the result to RemoteConfigManager.b, each
 * together with the held manager.
 */
package unnamed;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.perf.config.RemoteConfigManager;

public final class RemoteConfigListener implements OnSuccessListener, OnFailureListener {
    public final RemoteConfigManager manager;

    public RemoteConfigListener(RemoteConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(Exception error) {
        RemoteConfigManager.a(this.manager, error);
    }

    @Override
    public void onSuccess(Object result) {
        // The task result must be a Boolean, or this cast throws ClassCastException.
        RemoteConfigManager.b(this.manager, (Boolean) result);
    }
}
