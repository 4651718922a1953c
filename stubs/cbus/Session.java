/*
 * Stand-in for the cbus event bus library, which no registry serves: a small working
 * replacement written for ERMI from its callers, not the original library.
 */
package cbus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A connection to a cbus.BusServer. Events are Hashtables sent with Java serialization beside
 * their "subject"; the server hands each one to every session subscribed to that subject. Each
 * listener gets its events in order on a thread of its own, so a listener may wait for another
 * event of the same session. The reading thread is not a daemon: a session keeps its program
 * up until close().
 */
public class Session {
	private final Socket socket;
	private final DataOutputStream out;
	/** Listeners by subject. */
	private final Map<String, List<RemoteEventListener>> listeners = new HashMap<>();
	/** The thread that each listener's events run on. */
	private final Map<RemoteEventListener, ExecutorService> queues = new IdentityHashMap<>();

	public Session(String host, int port) throws SessionException {
		try {
			socket = new Socket(host, port);
			socket.setTcpNoDelay(true);
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			new Thread(() -> read(in), "cbus-session").start();
		} catch (IOException e) {
			throw new SessionException("Can't reach the event bus at " + host + ":" + port + ": " + e.getMessage());
		}
	}

	public void subscribe(RemoteEventListener listener, String subject) throws SessionException {
		synchronized (listeners) {
			List<RemoteEventListener> list = listeners.computeIfAbsent(subject, s -> new ArrayList<>());
			if (list.isEmpty()) send('S', subject, null);
			list.add(listener);
			queues.computeIfAbsent(listener, l -> new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
					new LinkedBlockingQueue<>(), r -> {
						Thread t = new Thread(r, "cbus-listener");
						t.setDaemon(true);
						return t;
					}));
		}
	}

	/** Drops the subscription of this very listener (matched by identity) to subject. */
	public void removeSubscription(RemoteEventListener listener, String subject) throws SessionException {
		synchronized (listeners) {
			List<RemoteEventListener> list = listeners.get(subject);
			if (list == null) return;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == listener) {
					list.remove(i);
					break;
				}
			}
			if (list.isEmpty()) {
				listeners.remove(subject);
				send('U', subject, null);
			}
		}
	}

	public void publish(Hashtable event) throws SessionException {
		Object subject = event.get("subject");
		if (!(subject instanceof String)) throw new SessionException("An event needs a subject");
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bytes);
			oos.writeObject(event);
			oos.close();
			send('P', (String) subject, bytes.toByteArray());
		} catch (IOException e) {
			throw new SessionException("Can't serialize the event: " + e);
		}
	}

	/** Publishes event with obj in it under the key "object". */
	public void publish(Hashtable event, Object obj) throws SessionException {
		Hashtable e = (Hashtable) event.clone();
		if (obj != null) e.put("object", obj);
		publish(e);
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void send(char op, String subject, byte[] data) throws SessionException {
		synchronized (out) {
			try {
				out.writeByte(op);
				out.writeUTF(subject);
				if (data != null) {
					out.writeInt(data.length);
					out.write(data);
				}
				out.flush();
			} catch (IOException e) {
				throw new SessionException("Event bus connection lost: " + e.getMessage());
			}
		}
	}

	private void read(DataInputStream in) {
		try {
			while (true) {
				String subject = in.readUTF();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				synchronized (listeners) {
					List<RemoteEventListener> list = listeners.get(subject);
					if (list == null) continue;
					for (RemoteEventListener listener : list)
						queues.get(listener).execute(() -> deliver(listener, data));
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void deliver(RemoteEventListener listener, byte[] data) {
		Hashtable event;
		try {
			event = (Hashtable) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
		} catch (IOException | ClassNotFoundException e) {
			System.err.println("cbus: event dropped, can't read it: " + e);
			return;
		}
		listener.eventArrived(event);
	}
}
