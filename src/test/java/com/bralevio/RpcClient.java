package com.bralevio;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/** Test helper: a client of a node's RPC server, one JSON request per line. */
final class RpcClient implements AutoCloseable {

	final Socket socket;
	private final PrintWriter out;
	private final JsonReader in;

	RpcClient(String addr) throws IOException {
		socket = new Socket(addr, 60202);
		socket.setSoTimeout(20000);
		out = new PrintWriter(socket.getOutputStream(), true);
		in = new JsonReader(new InputStreamReader(socket.getInputStream()));
		in.setLenient(true);
	}

	/** Sends a line as it is, and reads the answer. */
	JsonObject send(String line) {
		out.println(line);
		return JsonParser.parseReader(in).getAsJsonObject();
	}

	/** Calls method with params given as JSON text. */
	JsonObject call(String method, String params) {
		return send("{\"mfsRpc\":\"1.0\",\"method\":\"" + method + "\",\"params\":" + params + ",\"id\":\"7\"}");
	}

	/** Calls method and returns its result as text. */
	String result(String method, String params) {
		JsonObject res = call(method, params);
		if (!res.has("result")) {
			throw new AssertionError(method + ": " + res);
		}
		return res.get("result").toString();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
