/*
 * Keeps contact subscriptions in a synchronized sorted map keyed by a rising sequence id. Every
 * entry is resent about every three seconds until removeSubscription drops its id. On start the
 * thread waits for DialerService.helper. On a first run, when pendingItems is empty, it queues all
 * contact numbers in batches; otherwise it queues only the difference between the contact list and
 * pendingItems. When the queue empties, pendingItems and the saved last contact are brought up to
 * date.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.util.Log;

import com.elvalio.itelmobiledialer.service.DialerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * for sending subscription request
 */
public final class SubscriptionThread extends Thread {

	private SIPProvider provider;

	private SortedMap pending = Collections.synchronizedSortedMap(new TreeMap());
	private int sequence;
	private volatile boolean running = false;

	public SubscriptionThread(SIPProvider provider) {
		this.provider = provider;
	}

	/**
	 * Returns the known values quoted and comma-joined, then the address in angle brackets: values
	 * [Ann, Bo] with 555 give "Ann","Bo"<555>.
	 */
	private static StringBuilder buildEntry(String address, List known) {
		StringBuilder buf = new StringBuilder();
		try {
			for (Iterator it = known.iterator(); it.hasNext();) {
				String entry = (String) it.next();
				if (buf.length() != 0) {
					buf.append(",");
				}
				buf.append("\"").append(entry).append("\"");
			}
			buf.append("<").append(address).append(">");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buf;
	}

	private void queueBatches(Set<String> toAdd) {
		StringBuilder buf = new StringBuilder();
		for (Iterator<String> it = toAdd.iterator(); it.hasNext();) {
			String address = it.next();
			StringBuilder entry = buildEntry(address,
					DialerService.helper.getValues(address));
			// Packs ';'-terminated entries into requests of up to 375 characters, and a first
			// entry always goes in even if it is longer. For example, 300 characters plus a
			// 100-character entry reaches 400, so the batch is queued and a new one starts.
			if (buf.length() == 0 || buf.length() + entry.length() < 375) {
				buf.append(entry).append(";");
			} else {
				int id = ++sequence;
				pending.put(id, new SubscriptionEntry(this, 0, buf.toString()));
				buf.setLength(0);
				buf.append(entry).append(";");
			}
		}
		if (buf.length() != 0) {
			int id = ++sequence;
			pending.put(id, new SubscriptionEntry(this, 0, buf.toString()));
		}
	}

	private void queueChanges() {
		pending.put(++sequence, new SubscriptionEntry(this, 0, "*"));
		List<String> added = new ArrayList<String>(
				DialerService.helper.getNumbers());
		List<String> removed = new ArrayList<String>(
				DialerService.pendingItems);
		// added holds numbers not yet in pendingItems. removed ends up holding pendingItems no
		// longer among the contacts; each of these is queued as a type 1 entry and deleted from
		// the database.
		added.removeAll(DialerService.pendingItems);
		queueBatches(new HashSet<String>(added));
		DialerService.pendingItems.addAll(added);
		removed.removeAll(DialerService.helper.getNumbers());
		DialerService.pendingItems.removeAll(removed);
		for (int i = 0; i < removed.size(); i++) {
			pending.put(++sequence, new SubscriptionEntry(this, 1, removed.get(i)));
			if (provider.database.containsContact(removed.get(i))) {
				provider.database.removeContact(removed.get(i));
			}
		}
	}

	private synchronized void processQueue() {
		while (running) {
			try {
				if (SIPProvider.registered == false) {
					Thread.sleep(1000);
				}
				TreeMap<Integer, SubscriptionEntry> copy;
				synchronized (pending) {
					// Iterating a copy lets addSubscription and removeSubscription change the map
					// during sends.
					copy = new TreeMap<Integer, SubscriptionEntry>(pending);
				}
				if (copy.size() == 0) {
					// Nothing is left unanswered, so the current numbers become the new baseline
					// that queueChanges diffs against.
					DialerService.pendingItems.clear();
					DialerService.pendingItems
							.addAll(DialerService.helper.getNumbers());
					provider.saveLastContact();
				}
				for (Iterator it = copy.entrySet().iterator(); it.hasNext();) {
					if (!running) {
						break;
					}
					Map.Entry pair = (Map.Entry) it.next();
					Integer id = (Integer) pair.getKey();
					SubscriptionEntry entry = (SubscriptionEntry) pair
							.getValue();
					// Empty targets stay queued but are never sent.
					if (entry.target.length() == 0) {
						continue;
					}
					provider.sendSubscribe(entry.target, entry.type, id);
					Log.i("jdoe",
							"jdoe testing sending subscription" + entry.target
									+ " and type " + entry.type);
					Thread.sleep(30);
					Log.i("jdoe", "jdoe: sending sub " + id);
				}
				Thread.sleep(3000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stopSubscriptions() {
		if (!running)
			return;

		running = false;

		interrupt();

		try {
			join();
			Log.d("MobileDialer", getName() + " exited successully.");
		} catch (InterruptedException e) {
			Log.e("jdoe", e.getMessage());

		}
	}

	final void removeSubscription(int id) {
		pending.remove(id);
		Log.i("jdoe", "jdoe: removing sub " + id);
	}

	final void addSubscription(int type, String address) {
		pending.put(++sequence, new SubscriptionEntry(this, type, address));
		if (running) {
			// Cuts short the loop's sleep; the caught InterruptedException restarts the pass, so
			// the new entry goes out without the 3000 ms wait.
			interrupt();
		}
	}

	@Override
	public final void run() {
		running = true;
		while (DialerService.helper == null) {
			try {
				synchronized (DialerService.listLock) {
					DialerService.listLock.wait(100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// A missing or empty pendingItems means there is no baseline, so every number is queued;
		// with no numbers, a lone "*" entry is queued instead.
		if (DialerService.pendingItems == null
				|| DialerService.pendingItems.size() == 0) {
			DialerService.pendingItems = new ArrayList<String>(
					DialerService.helper.getNumbers());
			queueBatches(DialerService.helper.getNumbers());
			if (pending.size() == 0) {
				pending.put(++sequence, new SubscriptionEntry(this, 0, "*"));
			}
		} else {
			queueChanges();
		}
		processQueue();
	}
}
