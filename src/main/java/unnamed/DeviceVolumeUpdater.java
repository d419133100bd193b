package unnamed;

import android.webkit.WebView;

import java.util.Collections;
import java.util.Iterator;

/**
 * <p>Stores the device volume in the session's volume state and passes it on to the web view
 * of every registered volume listener.</p>
 */
public final class DeviceVolumeUpdater implements Runnable
{
	public final float deviceVolume;
	public final AdSessionHolder holder;
	
	public DeviceVolumeUpdater(AdSessionHolder holder, float deviceVolume)
	{
		this.deviceVolume = deviceVolume;
		this.holder = holder;
	}
	
	@Override
	public final void run()
	{
		// Get the recipient VolumeState
		VolumeState state = ((AdSession)holder.session).volumeState;
		
		// Assign the device volume to the VolumeState object
		float volume = state.level = deviceVolume;
		
		// Get the recipient VolumeListener collection
		VolumeSnapshot snapshot = (VolumeSnapshot)state.snapshot;
		// A missing snapshot is replaced by the shared EMPTY one and stored, so later runs find it
		// set.
		if (snapshot == null)
		{
			snapshot = VolumeSnapshot.EMPTY;
			state.snapshot = snapshot;
		}
		// The read-only view blocks removal through this iterator. Every listener receives the
		// same volume.
		Iterator iterator = Collections.unmodifiableCollection(snapshot.listeners).iterator();
		
		// Update device volumes
		while (iterator.hasNext())
		{
			VolumeListener volumeListener = (VolumeListener) iterator.next();
			
			// Prepare to publish the update
			WebView webView = volumeListener.webAdView.getWebView();
			// Each listener sends its own ad id along with the shared volume.
			String sessionId = volumeListener.webAdView.adId;
			
			// Publish the update
			ScriptEvaluator.INSTANCE.callScript(webView, "setDeviceVolume", new Object[]{volume, sessionId});
		}
	}
}
