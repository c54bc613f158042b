/*
 * Reads one JSON request at a time, finds the named method in a registry built by reflection from
 * five Svr handler objects, invokes it, and returns the serialized response. The handler objects
 * are given this instance. The package-level helpers build results and error responses that carry
 * the request id. Each failure stage maps to a code and message pair: unreadable input, wrong
 * version or missing method name, unknown method, and exceptions from the invoked method.
 */
package com.bralevio.core.system.rpc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.bralevio.api.system.rpc.InvocableMethod;
import com.bralevio.api.system.rpc.RpcRequest;
import com.bralevio.api.system.rpc.RpcResponse;
import com.bralevio.api.system.rpc.RpcVersion;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class RequestHandler {
	private static final String MSG_PARSE_ERROR = "Parse error";
	private static final String MSG_INVALID_REQUEST = "Invalid request";
	private static final String MSG_METHOD_NOT_FOUND = "Method not found";
	private static final String MSG_INVALID_PARAMS = "Invalid params";
	private static final String MSG_INTERNAL_ERROR = "Internal error";
	private static final String MSG_SERVER_ERROR = "Server error";
	/**
	 * Codes are strings, so Gson writes them as quoted JSON strings in the error map.
	 */
	private static final String CODE_PARSE_ERROR = "-32700";
	private static final String CODE_INVALID_REQUEST = "-32600";
	private static final String CODE_METHOD_NOT_FOUND = "-32601";
	private static final String CODE_INVALID_PARAMS = "-32602";
	private static final String CODE_INTERNAL_ERROR = "-32603";
	private static final String CODE_SERVER_ERROR = "-32000";
	private static final String KEY_CODE = "code";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_DATA = "data";
	private static final String VAL_NULL_ID = "null";
	private static final String VAL_SUCCESS = "success";
	private static final String VAL_FAILURE = "failure";

	private Gson gson = null;
	private Map<String, InvocableMethod> methodMap = null;

	RequestHandler() {
		GsonBuilder builder = new GsonBuilder();
		// Pretty printing makes each response span several lines.
		builder.setPrettyPrinting();
		this.gson = builder.create();
		SvrMfsNode svrMfsNode = new SvrMfsNode(this);
		SvrDeviceInfoManager svrDiMgr = new SvrDeviceInfoManager(this);
		SvrStreamInfoManager svrSiMgr = new SvrStreamInfoManager(this);
		// SvrSegmentIo needs both info managers and SvrStreamPerformer needs SvrSegmentIo, so
		// construction follows this order.
		SvrSegmentIo svrSegIo = new SvrSegmentIo(this, svrDiMgr, svrSiMgr);
		SvrStreamPerformer svrStmPfmr = new SvrStreamPerformer(this, svrSegIo);
		Object[] handlerInstanceArray = {
			svrMfsNode, svrDiMgr, svrSiMgr, svrSegIo, svrStmPfmr
		};
		// TreeMap keeps method names sorted, which getMethodNameSet exposes.
		this.methodMap = new TreeMap<String, InvocableMethod>();
		for (int i = 0; i < handlerInstanceArray.length; i++) {
			registerMethod(handlerInstanceArray[i], this.methodMap);
		}
	}

	Set<String> getMethodNameSet() {
		// This is the map's live key view, not a copy.
		Set<String> nameSet = this.methodMap.keySet();
		return nameSet;
	}

	String handleRequest(JsonReader reader) {
		// Checks run in order: parse, null request, version, method name, lookup, invocation. The
		// first failing check picks the error response, and every branch returns a JSON string.
		RpcRequest rpcReq = null;
		try {
			rpcReq = gson.fromJson(reader, RpcRequest.class);
		}
		catch (Exception ex) {
			// The value that could not be read is skipped, so that it is answered once.
			try {
				reader.skipValue();
			}
			catch (Exception skipEx) {
				// The stream cannot be read on; the next read ends the connection.
			}
			RpcResponse rpcRes = parseError(ex.getMessage());
			return gson.toJson(rpcRes);
		}
		// A null result, as from a JSON null value, is a parse error without data.
		if (rpcReq == null) {
			RpcResponse rpcRes = parseError(null);
			return gson.toJson(rpcRes);
		}
		// A version other than VERSION_1 and a missing method name both give an invalid request.
		if (rpcReq.getVersion() != RpcVersion.VERSION_1) {
			RpcResponse rpcRes = invalidRequest(rpcReq);
			return gson.toJson(rpcRes);
		}
		String methodName = rpcReq.getMethod();
		if (methodName == null) {
			RpcResponse rpcRes = invalidRequest(rpcReq);
			return gson.toJson(rpcRes);
		}
		InvocableMethod method = this.methodMap.get(methodName);
		if (method == null) {
			RpcResponse rpcRes = methodNotFound(rpcReq);
			return gson.toJson(rpcRes);
		}
		try {
			RpcResponse rpcRes = (RpcResponse) method.invoke(rpcReq);
			return gson.toJson(rpcRes);
		}
		catch (Exception ex) {
			// The exception message becomes the error data.
			RpcResponse rpcRes = internalError(rpcReq, ex.getMessage());
			return gson.toJson(rpcRes);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// for methods used in each SvrXXX class.
	//////////////////////////////////////////////////////////////////////

	RpcResponse internalError(RpcRequest rpcReq, String data) {
		// Code and message are always set, data only when non-null. The id is copied from the
		// request so the client can pair the reply.
		RpcResponse rpcRes = new RpcResponse(RpcVersion.VERSION_1);
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put(KEY_CODE, CODE_INTERNAL_ERROR);
		map.put(KEY_MESSAGE, MSG_INTERNAL_ERROR);
		if (data != null) {
			map.put(KEY_DATA, data);
		}
		rpcRes.setError(map);
		rpcRes.setId(rpcReq.getId());
		return rpcRes;
	}

	RpcResponse invalidParams(RpcRequest rpcReq, String data) {
		RpcResponse rpcRes = new RpcResponse(RpcVersion.VERSION_1);
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put(KEY_CODE, CODE_INVALID_PARAMS);
		map.put(KEY_MESSAGE, MSG_INVALID_PARAMS);
		if (data != null) {
			map.put(KEY_DATA, data);
		}
		rpcRes.setError(map);
		rpcRes.setId(rpcReq.getId());
		return rpcRes;
	}

	RpcResponse serverError(RpcRequest rpcReq, String data) {
		RpcResponse rpcRes = new RpcResponse(RpcVersion.VERSION_1);
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put(KEY_CODE, CODE_SERVER_ERROR);
		map.put(KEY_MESSAGE, MSG_SERVER_ERROR);
		if (data != null) {
			map.put(KEY_DATA, data);
		}
		rpcRes.setError(map);
		rpcRes.setId(rpcReq.getId());
		return rpcRes;
	}

	RpcResponse createBooleanResponse(RpcRequest rpcReq, boolean isOk) {
		RpcResponse rpcRes = new RpcResponse(RpcVersion.VERSION_1);
		// The result is the string "true" or "false", not a JSON boolean.
		rpcRes.setResult(Boolean.toString(isOk));
		rpcRes.setId(rpcReq.getId());
		return rpcRes;
	}

	RpcResponse createSuccessResponse(RpcRequest rpcReq, boolean isSuccess) {
		RpcResponse rpcRes = new RpcResponse(RpcVersion.VERSION_1);
		if (isSuccess) {
			rpcRes.setResult(VAL_SUCCESS);
		}
		else {
			rpcRes.setResult(VAL_FAILURE);
		}
		rpcRes.setId(rpcReq.getId());
		return rpcRes;
	}

	RpcResponse createResponseWithResult(RpcRequest rpcReq, Object result) {
		RpcResponse rpcRes = new RpcResponse(RpcVersion.VERSION_1);
		rpcRes.setResult(result);
		rpcRes.setId(rpcReq.getId());
		return rpcRes;
	}

	//////////////////////////////////////////////////////////////////////
	// implementation
	//////////////////////////////////////////////////////////////////////

	private void registerMethod(Object handlerObject,
			Map<String, InvocableMethod> map) {
		// Registers only public methods declared by the handler's own class, returning exactly
		// RpcResponse and taking exactly one RpcRequest. The declaring-class check excludes
		// inherited methods such as those of Object.
		Class<?> handlerClass = handlerObject.getClass();
		Method[] methods = handlerClass.getMethods();
		for (int i = 0; i < methods.length; i++) {
			// skip if the method is not declared in the handler class.
			Class<?> declaringClass = methods[i].getDeclaringClass();
			if (!declaringClass.equals(handlerClass)) {
				continue;
			}
			// skip if the method is not public.
			if ((methods[i].getModifiers() & Modifier.PUBLIC) !=
					Modifier.PUBLIC) {
				continue;
			}
			// skip if the return type is not RpcResponse.
			Class<RpcResponse> returnType = RpcResponse.class;
			Class<?> returnClass = methods[i].getReturnType();
			if (!returnClass.equals(returnType)) {
				continue;
			}
			// skip if the parameter type is not RpcRequest.
			Class<RpcRequest>[] paramTypes = new Class[1];
			paramTypes[0] = RpcRequest.class;
			Class<?>[] params = methods[i].getParameterTypes();
			if (params.length != 1) {
				continue;
			}
			Class<?> paramClass = params[0];
			if (!paramClass.equals(paramTypes[0])) {
				continue;
			}
			// construct a method name.
			String name = declaringClass.getSimpleName();
			// The first three characters of the simple class name are dropped, so method m of
			// SvrMfsNode becomes MfsNode.m. A later method with the same name replaces the earlier
			// entry.
			int beginIndex = "Svr".length();
			name = name.substring(beginIndex);
			name = name.concat(".");
			name = name.concat(methods[i].getName());
			// register the methods.
			InvocableMethod method =
					new InvocableMethod(methods[i], handlerObject);
			map.put(name, method);
		}
	}

	private RpcResponse parseError(String data) {
		RpcResponse rpcRes = new RpcResponse(RpcVersion.VERSION_1);
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put(KEY_CODE, CODE_PARSE_ERROR);
		map.put(KEY_MESSAGE, MSG_PARSE_ERROR);
		if (data != null) {
			map.put(KEY_DATA, data);
		}
		rpcRes.setError(map);
		// After a parse failure there is no request to take an id from, so VAL_NULL_ID is used.
		rpcRes.setId(VAL_NULL_ID);
		return rpcRes;
	}

	private RpcResponse invalidRequest(RpcRequest rpcReq) {
		RpcResponse rpcRes = new RpcResponse(RpcVersion.VERSION_1);
		Map<String, Object> map = new TreeMap<String, Object>();
		// Unlike the package helpers, invalidRequest and methodNotFound never add a data field.
		map.put(KEY_CODE, CODE_INVALID_REQUEST);
		map.put(KEY_MESSAGE, MSG_INVALID_REQUEST);
		rpcRes.setError(map);
		rpcRes.setId(rpcReq.getId());
		return rpcRes;
	}

	private RpcResponse methodNotFound(RpcRequest rpcReq) {
		RpcResponse rpcRes = new RpcResponse(RpcVersion.VERSION_1);
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put(KEY_CODE, CODE_METHOD_NOT_FOUND);
		map.put(KEY_MESSAGE, MSG_METHOD_NOT_FOUND);
		rpcRes.setError(map);
		rpcRes.setId(rpcReq.getId());
		return rpcRes;
	}

}
