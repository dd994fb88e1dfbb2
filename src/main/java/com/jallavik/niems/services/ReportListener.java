/*
 * Receives the Boolean outcome of a report submission from WSClient.
 */
package com.jallavik.niems.services;

public interface ReportListener {
	public void onComplete(Boolean result);
}
