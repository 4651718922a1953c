/*
 * Stand-in for the cbus event bus server, which no registry serves: a small working
 * replacement written for ERMI, not the original server.
 */
package cbus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The event bus: takes sessions over TCP on loopback and routes each published event to every
 * session subscribed to its subject (the publisher's own session included).
 * Run it as: java cbus.BusServer PORT
 */
public class BusServer {
	private final ServerSocket server;
	private final Thread acceptor;
	private final Map<String, Set<Connection>> subscribers = new HashMap<>();

	/** Starts the bus on port (0: a free one). */
	public BusServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(this::accept, "cbus-server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		BusServer bus = new BusServer(Integer.parseInt(args[0]));
		System.out.println("cbus stand-in listening on port " + bus.getPort());
		bus.acceptor.join();
	}

	private void accept() {
		try {
			while (true) new Connection(server.accept());
		} catch (IOException e) {
			// closed
		}
	}

	private class Connection {
		private final Socket socket;
		/** Frames to send, so that routing never waits for a slow session. */
		private final LinkedBlockingQueue<Object[]> outbox = new LinkedBlockingQueue<>();

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			socket.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			Thread reader = new Thread(() -> read(in), "cbus-server-read");
			Thread writer = new Thread(() -> write(out), "cbus-server-write");
			reader.setDaemon(true);
			writer.setDaemon(true);
			reader.start();
			writer.start();
		}

		private void read(DataInputStream in) {
			try {
				while (true) {
					char op = (char) in.readByte();
					String subject = in.readUTF();
					if (op == 'P') {
						byte[] data = new byte[in.readInt()];
						in.readFully(data);
						synchronized (subscribers) {
							for (Connection c : subscribers.getOrDefault(subject, Set.of()))
								c.outbox.add(new Object[] {subject, data});
						}
					} else synchronized (subscribers) {
						if (op == 'S') subscribers.computeIfAbsent(subject, s -> new LinkedHashSet<>()).add(this);
						else if (subscribers.containsKey(subject)) subscribers.get(subject).remove(this);
					}
				}
			} catch (IOException e) {
				synchronized (subscribers) {
					for (Set<Connection> s : subscribers.values()) s.remove(this);
				}
				outbox.add(new Object[0]);
			}
		}

		private void write(DataOutputStream out) {
			try {
				while (true) {
					Object[] frame = outbox.take();
					if (frame.length == 0) break;
					out.writeUTF((String) frame[0]);
					out.writeInt(((byte[]) frame[1]).length);
					out.write((byte[]) frame[1]);
					if (outbox.isEmpty()) out.flush();
				}
			} catch (IOException | InterruptedException e) {
				// the session is gone
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
