/*
 * Runs a repeating countdown on an Android Handler. Each expiry reschedules itself and then calls
 * the subclass's onTimerExpired. A sec of zero disables scheduling.
 */
package hu.ixrezo.kioskbrowser;

import android.os.Handler;

public abstract class Refresher implements UIRefresher {

	int sec;

	Handler timerHandler;
	Runnable timerRunnable;

	public Refresher(int sec) {

		this.sec = sec;

		timerHandler = new Handler();
		timerRunnable = new Runnable() {

			@Override
			public void run() {
				if (Refresher.this.sec == 0) {
					return;
				}

				// Rescheduling comes first, so onTimerExpired can still cancel it with stopTimer
				// or replace it with setSec.
				restartTimer();
				onTimerExpired();
			}
		};

		setSec(sec);
	}

	public void setSec(int sec) {
		this.sec = sec;
		restartTimer();
	}

	public void stopTimer() {
		timerHandler.removeCallbacks(timerRunnable);
	}

	public void restartTimer() {
		if (sec == 0) {
			return;
		}

		timerHandler.removeCallbacks(timerRunnable);
		timerHandler.postDelayed(timerRunnable, sec * 1000L);
	}

}
