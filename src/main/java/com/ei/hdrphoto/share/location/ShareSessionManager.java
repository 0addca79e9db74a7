package com.ei.hdrphoto.share.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ei.hdrphoto.App;

/**
 * Process-wide location lookup for the share screen. getLocation blocks its (background) caller
 * until a fix is at hand; stop() ends a lookup in progress, which then returns null.
 */
public final class ShareSessionManager implements LocationListener {

	/** Longest wait for a new fix, in ms. */
	private static final long UPDATE_TIMEOUT = 30000L;

	/**
	 * Created lazily; getInstance is synchronized so two threads cannot make two instances.
	 */
	private static ShareSessionManager instance = null;

	private final Object lock = new Object();
	private Location update;
	private boolean stopped;

	private ShareSessionManager() {
	}

	public static synchronized ShareSessionManager getInstance() {
		if (instance == null) {
			instance = new ShareSessionManager();
		}
		return instance;
	}

	/**
	 * Returns the newest last-known fix of the GPS or network provider if it is at most
	 * maxAgeSeconds old; otherwise asks the enabled providers for a new fix and waits for it.
	 * Returns null on timeout, on stop(), or when no provider is enabled.
	 */
	public Location getLocation(int maxAgeSeconds) {
		LocationManager manager = (LocationManager) App.instance.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

		// Reset under the lock so a stop() or a reading left from an earlier lookup does not end
		// this one at once. A stop() made before this point is lost.
		synchronized (lock) {
			stopped = false;
			update = null;
		}

		Location best = null;
		boolean anyEnabled = false;
		for (String provider : providers) {
			if (!manager.isProviderEnabled(provider)) {
				continue;
			}
			anyEnabled = true;
			Location last = manager.getLastKnownLocation(provider);
			// Keeps the newer of the two providers' last readings, by their time.
			if (last != null && (best == null || last.getTime() > best.getTime())) {
				best = last;
			}
		}
		// The seconds are widened to long before multiplying: 60 accepts a reading up to 60000 ms
		// old.
		if (best != null && System.currentTimeMillis() - best.getTime() <= maxAgeSeconds * 1000L) {
			return best;
		}
		// With no provider enabled nothing could arrive, so waiting would only run out the 30 s.
		if (!anyEnabled) {
			return null;
		}

		for (String provider : providers) {
			if (manager.isProviderEnabled(provider)) {
				// Callbacks arrive on the main looper while this thread waits. Called on the main
				// thread, the callback could never run and every call would wait the full 30 s.
				manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
			}
		}
		Location result;
		synchronized (lock) {
			// The deadline is fixed once. Each wake-up waits only the time left, so repeated
			// notifies cannot stretch the 30 s.
			long end = System.currentTimeMillis() + UPDATE_TIMEOUT;
			long left = UPDATE_TIMEOUT;
			while (update == null && !stopped && left > 0) {
				try {
					lock.wait(left);
				} catch (InterruptedException e) {
					// An interrupt ends the wait early with whatever reading has arrived.
					break;
				}
				left = end - System.currentTimeMillis();
			}
			// A stop wins over a reading that arrived at the same time.
			result = stopped ? null : update;
		}
		// Reached on every path after the request: timeout, stop, interrupt or a reading.
		manager.removeUpdates(this);
		return result;
	}

	/**
	 * Ends a lookup in progress; its getLocation returns null.
	 */
	public void stop() {
		synchronized (lock) {
			stopped = true;
			// With no lookup running this only sets the flag, which the next getLocation clears.
			lock.notifyAll();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		synchronized (lock) {
			// Only the latest reading is kept; the waiter takes whichever is here when it wakes.
			update = location;
			lock.notifyAll();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
