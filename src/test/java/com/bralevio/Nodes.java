package com.bralevio;

import static org.junit.jupiter.api.Assertions.fail;

import com.bralevio.api.session.SessionOwner;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.api.util.ObjectIo;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Test helper: this JVM's node on {@link #LOCAL}, and other nodes started as separate JVMs through
 * the node program.
 */
final class Nodes implements AutoCloseable {

	static final String LOCAL = "127.0.0.10";

	/** What the node hands to the console of this JVM. */
	static final List<Object> CONSOLE = Collections.synchronizedList(new ArrayList<>());

	private static boolean hasFolder = false;

	/** Starts this JVM's node with default settings changed by settings. */
	static MfsNode startLocal(Consumer<SystemProperty> settings) throws SystemException {
		if (!hasFolder) {
			SystemProperty.setUserFolder(folder("local"));
			hasFolder = true;
		}
		SystemProperty sp = SystemProperty.getCurrentProperty();
		sp.defaultSetup();
		sp.setSysLocalIpAddress(LOCAL);
		settings.accept(sp);
		Log.setLogPrinter(System.out::println);
		MfsNode node = MfsNode.initialize();
		node.setExternalConsole(new MfsNodeMain.Console() {
			@Override
			public void addSessionOwner(SessionOwner sessOwn) {
				CONSOLE.add(sessOwn);
			}

			@Override
			public void addNewStreamPerformer(StreamPerformer strmPfm) {
				CONSOLE.add(strmPfm);
			}
		});
		node.activate();
		return node;
	}

	static void stopLocal() {
		MfsNode node = MfsNode.getInstance();
		if (node != null) {
			node.shutdown();
		}
	}

	/** A condition to wait for. */
	interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits up to 20 seconds for the condition. */
	static void await(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(100);
		}
	}

	static String folder(String name) {
		String folder = new File("target/nodes/" + name).getAbsolutePath();
		new File(folder).mkdirs();
		return folder;
	}

	// ---------------------------------------------------------------- another node

	final String addr;
	final List<String> lines = Collections.synchronizedList(new ArrayList<>());
	private final Process process;
	private final PrintWriter input;

	/** Starts the node program on addr, its settings file written with defaults changed by settings. */
	static Nodes start(String addr, Consumer<SystemProperty> settings) throws Exception {
		return start(MfsNodeMain.class, addr, settings);
	}

	static Nodes start(Class<?> main, String addr, Consumer<SystemProperty> settings) throws Exception {
		String folder = folder(addr);
		SystemProperty sp = SystemProperty.newInstance();
		settings.accept(sp);
		ObjectIo.saveAsJson(folder + File.separator + "SystemProperty.json", sp);
		return new Nodes(main, folder, addr);
	}

	private Nodes(Class<?> main, String folder, String addr) throws Exception {
		this.addr = addr;
		String java = System.getProperty("java.home") + "/bin/java";
		process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				main.getName(), folder, addr).redirectErrorStream(true).start();
		input = new PrintWriter(process.getOutputStream(), true);
		Thread reader = new Thread(() -> {
			try {
				process.inputReader().lines().forEach(line -> {
					lines.add(line);
					System.out.println("[" + addr + "] " + line);
				});
			} catch (Exception ex) {
				// the process ended
			}
		});
		reader.setDaemon(true);
		reader.start();
		await("IP address: " + addr);
	}

	/** Waits for a line of the node's output that holds text, and returns it. */
	String await(String text) throws Exception {
		return awaitFrom(0, text);
	}

	/** Sends a command line to a {@link MemberNode} and waits for the answer that starts with answer. */
	String ask(String command, String answer) throws Exception {
		int from = lines.size();
		input.println(command);
		return awaitFrom(from, answer);
	}

	private String awaitFrom(int from, String text) throws Exception {
		String[] found = new String[1];
		await(text + " at " + addr, () -> {
			synchronized (lines) {
				for (String line : lines.subList(from, lines.size())) {
					if (line.contains(text)) {
						found[0] = line;
						return true;
					}
				}
			}
			return false;
		});
		return found[0];
	}

	/** Resolves this node's id from the local node, once it listens. */
	UUID resolve() throws Exception {
		UUID[] id = new UUID[1];
		await("node id of " + addr, () -> {
			try {
				id[0] = MfsNode.getInstance().resolveNodeId(addr);
				return true;
			} catch (SystemException ex) {
				return false;
			}
		});
		return id[0];
	}

	/** Stops the node as SIGTERM does, and returns its exit code. */
	int stop() throws InterruptedException {
		process.destroy();
		return process.waitFor();
	}

	@Override
	public void close() throws InterruptedException {
		if (process.isAlive()) {
			stop();
		}
	}
}
