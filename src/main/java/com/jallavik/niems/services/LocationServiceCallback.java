/*
 * Lets the screen receive an accepted location fix or a timeout.
 */
package com.jallavik.niems.services;

import android.location.Location;

public interface LocationServiceCallback {
	public void onLocationChanged(Location location);
	public void onLocationTimedOut();
}
