package com.ralvotia.cube2d.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts the server as its own program (Component.main) in a working directory, on a free port. */
final class TestServer implements AutoCloseable {
	final Path dir;
	final int port;
	final Process process;
	final List<String> output = new CopyOnWriteArrayList<>();

	/**
	 * Writes server.properties (headless, the free port, then the given key=value lines) and starts
	 * the server, waiting until it listens.
	 */
	TestServer(Path dir, String... settings) throws Exception {
		this.dir = dir;
		try(DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		if(!Files.exists(dir.resolve("server.properties"))) {
			StringBuilder props = new StringBuilder("server-name=Test\nheadless=true\n");
			for(String line : settings) props.append(line).append('\n');
			Files.writeString(dir.resolve("server.properties"), props);
		}
		String p = Files.readString(dir.resolve("server.properties")).replaceAll("(?m)^port=.*\n", "");
		Files.writeString(dir.resolve("server.properties"), p + "port=" + port + "\n");
		ProcessBuilder pb = program(dir);
		pb.redirectErrorStream(true);
		if(settings.length > 0 && settings[0].equals("headless=false")) pb.environment().putIfAbsent("DISPLAY", ":99");
		process = pb.start();
		Thread reader = new Thread(() -> {
			try(BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while((line = in.readLine()) != null) output.add(line);
			} catch(Exception e) {
				//nop
			}
		});
		reader.setDaemon(true);
		reader.start();
		awaitLog("Listening on UDP port " + port);
	}

	/** The server program (Component.main) to be started in dir. */
	static ProcessBuilder program(Path dir) {
		return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Component.class.getName()).directory(dir.toFile());
	}

	/** Waits up to 60 s for a log line containing text. */
	void awaitLog(String text) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while(System.currentTimeMillis() < end) {
			if(output.stream().anyMatch(l -> l.contains(text))) return;
			if(!process.isAlive() && output.stream().noneMatch(l -> l.contains(text))) break;
			Thread.sleep(50);
		}
		throw new AssertionError("no log line with \"" + text + "\":\n" + String.join("\n", output));
	}

	/** Waits for the program to end by itself and returns its exit code. */
	int awaitExit() throws Exception {
		if(!process.waitFor(60, java.util.concurrent.TimeUnit.SECONDS)) throw new AssertionError("the server did not stop");
		return process.exitValue();
	}

	@Override
	public void close() throws Exception {
		process.destroyForcibly().waitFor();
	}
}
