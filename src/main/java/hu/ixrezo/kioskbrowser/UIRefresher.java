/*
 * Callback a Refresher invokes each time its sec-second countdown elapses.
 */
package hu.ixrezo.kioskbrowser;

public interface UIRefresher {
	void onTimerExpired();
}
