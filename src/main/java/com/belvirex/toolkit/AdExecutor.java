/*
 * Runs ad-related work on one lazily created background thread. Both execute and schedule get the
 * executor through getOrCreateExecutor. destroy shuts the executor down and clears the reference,
 * so a later call builds a fresh one. Exceptions are swallowed and logged as an analytics event.
 */
package com.belvirex.toolkit;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class AdExecutor {

	private final AtomicReference<ScheduledExecutorService> mRef;

	public AdExecutor() {
		mRef = new AtomicReference<>(null);
	}

	/**
	 * Creation races are settled by compareAndSet on the empty slot: the losing thread shuts down
	 * its own executor and uses the winner's. Returns null when creation throws.
	 */
	private ScheduledExecutorService getOrCreateExecutor() {
		try {
			ScheduledExecutorService executor = mRef.get();
			if(executor != null) {
				return executor;
			}
			ScheduledExecutorService newExecutor = Executors.newSingleThreadScheduledExecutor();
			if(mRef.compareAndSet(null, newExecutor)) {
				return newExecutor;
			}else {
				// Another thread installed its executor first; discard ours
				newExecutor.shutdownNow();
				return mRef.get();
			}
		}catch (Exception ignored) {
			FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "AdExecutor");
		}
		return null;
	}

	public void destroy() {
		ScheduledExecutorService executor = mRef.get();
		try {
			if(executor != null && !executor.isShutdown()) {
				executor.shutdownNow();
			}
		}catch (Exception ignored) {
			FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "AdExecutor");
		}
		mRef.set(null);
	}

	public void execute(@NonNull Runnable task) {
		ScheduledExecutorService executor = getOrCreateExecutor();
		try {
			if(executor != null && !executor.isShutdown()) {
				executor.execute(task);
			}
		}catch (Exception ignored) {
			FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "AdExecutor");
		}
	}

	/**
	 * The delay is in milliseconds. A task handed in after shutdown is dropped without running.
	 */
	public void schedule(@NonNull Runnable task, long delay) {
		ScheduledExecutorService executor = getOrCreateExecutor();
		try {
			if(executor != null && !executor.isShutdown()) {
				executor.schedule(task, delay, TimeUnit.MILLISECONDS);
			}
		}catch (Exception ignored) {
			FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "AdExecutor");
		}
	}
}
