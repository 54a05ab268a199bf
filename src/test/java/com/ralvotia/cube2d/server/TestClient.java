package com.ralvotia.cube2d.server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/** A game client on a loopback address, sending and reading the server's text packets. */
final class TestClient implements AutoCloseable {
	final DatagramSocket socket;
	final int serverPort;
	final List<String> received = new ArrayList<>();

	TestClient(String address, int serverPort) throws Exception {
		socket = new DatagramSocket(new InetSocketAddress(address, 0));
		this.serverPort = serverPort;
	}

	void send(String text) throws Exception {
		byte[] data = text.getBytes();
		socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), serverPort));
	}

	/** Waits up to 10 s for a packet starting with prefix and returns it; earlier packets are kept. */
	String await(String prefix) throws Exception {
		for(String s : received) {
			if(s.startsWith(prefix)) {
				received.remove(s);
				return s;
			}
		}
		long end = System.currentTimeMillis() + 10000;
		byte[] buffer = new byte[65536];
		while(System.currentTimeMillis() < end) {
			DatagramPacket p = new DatagramPacket(buffer, buffer.length);
			socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
			try {
				socket.receive(p);
			} catch(SocketTimeoutException e) {
				break;
			}
			String s = new String(p.getData(), 0, p.getLength());
			if(s.startsWith(prefix)) return s;
			received.add(s);
		}
		throw new AssertionError("no packet starting with \"" + prefix + "\"; got " + received);
	}

	/** Drops what was kept and what arrives until nothing comes for 500 ms (after a flood of packets). */
	void drain() throws Exception {
		received.clear();
		byte[] buffer = new byte[65536];
		socket.setSoTimeout(500);
		try {
			while(true) socket.receive(new DatagramPacket(buffer, buffer.length));
		} catch(SocketTimeoutException e) {
			//nop
		}
	}

	/** Joins as name with the server's version and logs in or registers with password. */
	void join(String name, String password) throws Exception {
		send("!!^^" + Component.version + "^^!!" + name);
		await("!!^^" + Component.kickPrefix + "^^!!");
		send("!~~Auth~~! " + password);
		await("!~~Authed~~!");
	}

	@Override
	public void close() {
		socket.close();
	}
}
