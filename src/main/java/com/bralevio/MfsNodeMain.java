package com.bralevio;

import com.bralevio.api.session.SessionOwner;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.ExternalConsole;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Starts one node: the settings folder and the local IP address come from the arguments, the
 * roles, peers and ports from the settings file in that folder. The log goes to standard output.
 * The node runs until the process is stopped, and is shut down on the way out.
 */
public class MfsNodeMain {

	public static void main(String[] args) throws InterruptedException {
		if (args.length != 2) {
			System.err.println("usage: MfsNodeMain <settings folder> <local IP address>");
			System.exit(2);
		}
		new File(args[0]).mkdirs();
		SystemProperty.setUserFolder(args[0]);
		// Loading drops a saved address that no interface holds, such as 127.0.0.2.
		SystemProperty.getCurrentProperty().setSysLocalIpAddress(args[1]);
		Log.setLogPrinter(System.out::println);

		final MfsNode node;
		try {
			node = MfsNode.initialize();
			node.setExternalConsole(new Console());
			node.activate();
		} catch (SystemException ex) {
			Log.error(ex);
			System.exit(1);
			return;
		}

		final CountDownLatch stopped = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			node.shutdown();
			stopped.countDown();
		}));
		stopped.await();
	}

	/**
	 * The console of this program: it logs the session owners and stream performers that the
	 * node hands to it.
	 */
	static class Console implements ExternalConsole {

		@Override
		public String getPlayoutModuleName() {
			return "Stream Viewer";
		}

		@Override
		public boolean isAvailable() {
			return true;
		}

		@Override
		public void addSessionOwner(SessionOwner sessOwn) {
			Log.message("Console: session owner %s", sessOwn.getObjectIdAsString());
		}

		@Override
		public void addNewStreamPerformer(StreamPerformer strmPfm) {
			Log.message("Console: stream performer %s", strmPfm.getObjectIdAsString());
		}
	}
}
