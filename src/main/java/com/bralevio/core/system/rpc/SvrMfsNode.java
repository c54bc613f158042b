/*
 * Exposes node status and a shared lock over RPC: isRunning reports MfsNode's state, while lock
 * and unlock act on the static threadLock in RequestProcessor, answering every request through the
 * handler.
 */
package com.bralevio.core.system.rpc;

import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.rpc.RpcRequest;
import com.bralevio.api.system.rpc.RpcResponse;

public
class SvrMfsNode {
	private	RequestHandler		handler     = null;
	public
	SvrMfsNode(
		RequestHandler	handler
	) {
		this.handler = handler;
	}
	public
	RpcResponse
	isRunning(
		RpcRequest	rpcReq
	) {
		boolean isRunning =
			MfsNode
			.	isRunning();
		RpcResponse rpcRes =
			handler
				.	createBooleanResponse (
					rpcReq,
					isRunning
				);
		return	rpcRes;
	}
	public
	RpcResponse
	lock(
		RpcRequest	rpcReq
	) {
		RequestProcessor	.	threadLock
			.	lock();
		boolean isSuccess = true;
		RpcResponse	rpcRes =
			handler.createSuccessResponse (
				rpcReq,
				isSuccess
			);
		return	rpcRes;
	}
	public
	RpcResponse
	unlock(
		RpcRequest	rpcReq
	) {
		boolean		isSuccess   = true;
		// An IllegalMonitorStateException from unlock is answered as a false result rather than
		// propagated.
		try {
			RequestProcessor	.	threadLock
				.	unlock();
		}
		catch (	IllegalMonitorStateException ex ) {
			isSuccess = false;
		}
		RpcResponse	rpcRes =
			handler
				.	createSuccessResponse (
					rpcReq,
					isSuccess
				);
		return	rpcRes;
	}
}
