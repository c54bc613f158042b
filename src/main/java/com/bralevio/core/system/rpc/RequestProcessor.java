/*
 * Serves one client socket. startup wraps the socket streams in a lenient JsonReader and an
 * autoflushing PrintWriter and hands this Runnable to AsyncManager. run reads requests one by one,
 * passes each to its own RequestHandler and writes each reply as a line. When reading stops, it
 * releases holds on the shared static lock, closes socket and streams, and removes itself from the
 * server. An idle counter, reset per request, reports a timeout at the configured limit.
 */
package com.bralevio.core.system.rpc;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.AsyncManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.channels.AsynchronousCloseException;
import java.util.concurrent.locks.ReentrantLock;

class RequestProcessor implements Runnable {
	private static final String FMT_CLOSED_BY_CLIENT =
            Messages.getString("RequestProcessor.0");
	private static final String FMT_CLOSED_BY_SERVER =
            Messages.getString("RequestProcessor.1");

	/**
	 * One lock is shared by every processor.
	 */
	static ReentrantLock threadLock = new ReentrantLock();

	private RpcServer rpcSvr = null;
	private String hostName = null;
	private Socket socket = null;
	private JsonReader reader = null;
	private PrintWriter writer = null;
	private RequestHandler handler = null;
	private int maxIdleCount = 0;
	private int idleCount = 0;

	RequestProcessor(RpcServer rpcSvr, String hostName, Socket socket) {
		this.rpcSvr = rpcSvr;
		this.hostName = hostName;
		this.socket = socket;
		this.handler = new RequestHandler();
		SystemProperty sp = SystemProperty.getCurrentProperty();
		this.maxIdleCount = sp.getSysRpcIdleTime();
		this.idleCount = 0;
	}

	@Override
	public void run() {
	    boolean isOk = true;
	    do {
	    	isOk = processRequest();
	    } while (isOk);
		try {
		    // ReentrantLock counts holds, so unlock repeats until this thread holds none and the
		    // lock is not left taken after the connection ends.
		    while (threadLock.isHeldByCurrentThread()) {
		    	threadLock.unlock();
		    }
		}
		catch (Exception ex) {
			Log.error(ex);
		}
		cleanup();
		this.rpcSvr.removeRequestProcessor(this);
	}

	void startup() throws IOException {
		InputStream in = this.socket.getInputStream();
		OutputStream out = this.socket.getOutputStream();
		this.reader = new JsonReader(new InputStreamReader(in));
		// Lenient mode lets the reader accept several top-level JSON values in a row, one per
		// request.
		this.reader.setLenient(true);
		this.writer = new PrintWriter(out, true);
		AsyncManager.useSystemThread(this);
	}

	String getHostName() {
		return this.hostName;
	}

	/**
	 * Each call adds one. With maxIdleCount 3 and no requests in between, the third call returns
	 * true. A limit of zero or less makes the first call true.
	 */
	boolean isIdleTimeOut() {
		boolean isOk = false;
		this.idleCount++;
		if (this.idleCount >= this.maxIdleCount) {
			isOk = true;
		}
		return isOk;
	}

	/**
	 * Fields are nulled after closing, so a repeat call does nothing.
	 */
	synchronized void cleanup() {
		try {
			if (this.socket != null) {
				this.socket.close();
			}
		}
		catch (IOException ex) {
			Log.error(ex);
		}
		finally {
			this.socket = null;
		}
		try {
			if (this.reader != null) {
				this.reader.close();
			}
		}
		catch (IOException ex) {
			Log.error(ex);
		}
		finally {
			this.reader = null;
		}
		if (this.writer != null) {
			this.writer.close();
			this.writer = null;
		}
	}

	private boolean processRequest() {
		// True only when a reply was written; false ends the run loop.
		boolean isOk = false;
		try {
			if (!this.reader.hasNext()) {
				return isOk;
			}
			JsonToken token = this.reader.peek();
			if (token == JsonToken.END_DOCUMENT) {
				Log.message(String.format(FMT_CLOSED_BY_CLIENT, this.hostName));
				return isOk;
			}
    		this.idleCount = 0;         			// clear idle count.
    		String response = this.handler.handleRequest(this.reader);
    		if (response != null) {
	    		this.writer.println(response);
	    		this.writer.flush();
    			isOk = true;
    		}
		}
		catch (AsynchronousCloseException ex) {
			Log.message(String.format(FMT_CLOSED_BY_SERVER, this.hostName));
		}
		catch (IOException ex) {
			Log.message(String.format(FMT_CLOSED_BY_CLIENT, this.hostName));
		}
		return isOk;
	}

}
