/*
 * One test runs the server's windowed mode inside the test JVM on a daemon thread, using the
 * current working directory rather than a temporary one, and is skipped when AWT reports a
 * headless environment. A client joins over UDP and chats, then the test finds the player list in
 * the first frame and bans the selected player through the window's button on the Swing event
 * thread. It checks the ban reaching the client, the players collection, the ban list file and the
 * window. waitFor polls Component's static fields because the server changes them from its own
 * threads.
 */
package com.ralvotia.cube2d.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The status window shows the players and bans the selected one (runs under Xvfb). */
class WindowTest {

	@Test
	void showsThePlayerAndBansTheSelectedOne() throws Exception {
		// An assumption failure skips the test instead of failing it.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		int port;
		// Port 0 lets the system choose a free port; the socket is closed so the server can bind
		// it.
		try(DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		// Any existing server.properties in the working directory is replaced; headless=false asks
		// for the window.
		Files.writeString(Path.of("server.properties"), "server-name=Window\nheadless=false\nport=" + port + "\n");
		// Deleting the old ban list means the later check for "windy" can only pass through this
		// test's ban.
		Files.deleteIfExists(Path.of("ServerBanList.txt"));
		Thread server = new Thread(() -> Component.main(new String[0]));
		// As a daemon the server thread does not keep the JVM alive after the test.
		server.setDaemon(true);
		server.start();
		// A non-null banButton shows the window has been built.
		waitFor(() -> Component.running && Component.banButton != null);
		try(TestClient client = new TestClient("127.0.0.1", port)) {
			client.join("windy", "pw");
			client.send("!~~Chat~~! hello there");
			client.await("!~~Msg~~! windy: hello there");
			// The server's window is taken to be the first frame.
			JList<?> list = find(Frame.getFrames()[0]);
			waitFor(() -> list.getModel().getSize() == 1);
			assertEquals("Players Connected: 1/20", Component.playerCountLabel.getText());
			assertEquals("windy", list.getModel().getElementAt(0));
			assertTrue(Component.chatLog.getText().contains("hello there"));
			// invokeAndWait runs the selection and the click on the event dispatch thread and
			// returns only after both.
			SwingUtilities.invokeAndWait(() -> {
				list.setSelectedIndex(0);
				Component.banButton.doClick();
			});
			client.await("!~~Banned~~!");
			// The ban is processed asynchronously, so the player leaves the collection some time
			// after the click.
			waitFor(() -> Component.players.isEmpty());
			assertTrue(Files.readString(Path.of("ServerBanList.txt")).contains("windy"));
			waitFor(() -> list.getModel().getSize() == 0);
			assertFalse(Component.playerCountLabel.getText().contains("1/"));
		}
	}

	/**
	 * Depth-first search through nested containers; returns the first JList met, or null when
	 * there is none.
	 */
	private static JList<?> find(Container c) {
		for(java.awt.Component child : c.getComponents()) {
			if(child instanceof JList) return (JList<?>) child;
			if(child instanceof Container) {
				JList<?> found = find((Container) child);
				if(found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Polls every 50 ms and fails once 30 s have passed without the condition holding.
	 */
	private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while(!condition.getAsBoolean()) {
			if(System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}
}
