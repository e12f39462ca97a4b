/*
 * Holds analytics events in a pending list and a sending list, capped at MAX_CACHE by dropping the
 * oldest entries. fillSending moves all pending events into an outgoing JsonArray and into the
 * sending list. removeSending clears the events a batch held, and addToCache returns a failed
 * batch to pending. Retry waits use one CancellationTokenSource, replaced under the instance lock.
 */
package com.syvitia.android.ad.statistics.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvitia.android.ad.model.EventChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;

public class EventCache {
	public static final String TAG = "EventCache";
	public static final int MAX_CACHE = 150;

	/**
	 * 待发送的缓存.
	 */
	private List<JsonElement> events;
	private transient List<JsonElement> sendingEvents;
	public EventChannel eventChannel;

	public transient CancellationTokenSource tokenSource = null;

	public EventCache() {
		this.events = Collections.synchronizedList(new ArrayList(2));
		this.sendingEvents = Collections.synchronizedList(new ArrayList(2));
	}

	public EventCache(List<JsonElement> events) {
		this.events = events;
	}

	/**
	 * Pending events come before sending ones, and only the last 150 are kept: 120 pending plus 50
	 * sending gives oldSize 20, which drops the first 20 pending events.
	 */
	public EventCache cloneAll() {
		List<JsonElement> all = new ArrayList(events.size() + sendingEvents.size());
		all.addAll(events);
		all.addAll(sendingEvents);
		int total = all.size();
		int oldSize = total - MAX_CACHE;
		if (oldSize > 0) {
			all = new ArrayList<>(all.subList(oldSize, total));
		}
		EventCache eventCache = new EventCache(all);
		eventCache.eventChannel = eventChannel;
		return eventCache;
	}

	/**
	 * Disk events go in front as the older ones and are trimmed from their head: 100 in memory and
	 * 80 on disk gives oldSize 30, so disk entries 30 to 79 are added, totalling 150.
	 */
	public void mergeDiskCache(EventCache diskCache) {
		if (diskCache != null) {
			int count = events.size();
			if (count < MAX_CACHE) {
				List<JsonElement> all = diskCache.events;
				count += all.size();
				int oldSize = count - MAX_CACHE;
				if (oldSize > 0) {
					all = all.subList(oldSize, all.size());
				}
				events.addAll(0, all);
			}
		}
	}

	public void fillSending(JsonArray array) {
		int count = events.size();
		if (count > 0) {
			for (JsonElement event : events) {
				array.add(event);
			}
			sendingEvents.addAll(events);
			events.clear();
		}
	}

	/**
	 * 140 pending plus a 20-item array gives oldSize 10, so the 10 oldest entries of the combined
	 * list are dropped and 150 remain.
	 */
	public void addToCache(JsonArray array) {
		int count = events.size();
		int fillCount = count + array.size();
		int oldSize = fillCount - MAX_CACHE;
		if (oldSize > 0) {
			List<JsonElement> newCache = new ArrayList<JsonElement>(fillCount);
			newCache.addAll(events);
			for (JsonElement event : array) {
				newCache.add(event);
			}
			events.clear();
			events.addAll(newCache.subList(oldSize, newCache.size()));
		} else {
			for (JsonElement event : array) {
				events.add(event);
			}
		}
	}

	public void addToSending(JsonObject event) {
		sendingEvents.add(event);
	}

	public boolean removeSending(JsonArray array) {
		int sendingSize = sendingEvents.size();
		boolean result = false;
		if (sendingSize > 0) {
			Iterator<JsonElement> iterator = sendingEvents.iterator();
			while (iterator.hasNext()) {
				JsonElement next = iterator.next();
				if (array.contains(next)) {
					iterator.remove();
					result = true;
				}
			}
		}
		return result;
	}

	public boolean isEmpty() {
		return events.isEmpty() && sendingEvents.isEmpty();
	}

	public void cancelRetry() {
		synchronized (this) {
			if (tokenSource != null) {
				try {
					tokenSource.cancel();
				} catch (Throwable e) {
				}
				tokenSource = null;
			}
		}
	}

	/**
	 * Cancels any earlier token first, so only the newest token stays uncancelled.
	 */
	public CancellationToken getRetryCancelToken() {
		synchronized (this) {
			cancelRetry();
			tokenSource = new CancellationTokenSource();
			return tokenSource.getToken();
		}
	}
}
