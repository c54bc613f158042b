/*
 * Routes communication packets and runs background tasks through one lazily created instance.
 * startup creates it and cleanup shuts it down; the static entry points hold the class lock and do
 * nothing while no instance exists. A packet for a local object is handed to that object on a
 * single-thread executor keyed by the local address, and a packet for a remote node is sent on a
 * single-thread executor keyed by that node's address. A packet for an unknown local object is
 * bounced to its sender as an Unreachable-Packet. The queue-logging flag is read at construction
 * and refreshed on every property update.
 */
package com.bralevio.core.message;

import com.bralevio.api.event.PropertyUpdateListener;
import com.bralevio.api.system.CommObject;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.api.util.PacketLog;
import com.bralevio.api.util.TaskExecutor;
import com.bralevio.core.system.manager.CommObjectMap;
import com.bralevio.core.system.manager.SystemManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AsyncManager implements PropertyUpdateListener {
	public static final String STR_SYSTEM_THREAD = Messages.getString("AsyncManager.0"); //$NON-NLS-1$
	public static final String FSTR_PACKET_IO_THREAD_FOR = Messages.getString("AsyncManager.1"); //$NON-NLS-1$
	private static final String FSTR_REMOTE_IP_ADDRESS_IS_NULL = Messages.getString("AsyncManager.2"); //$NON-NLS-1$
	private static final String FSTR_LOG_MESSAGE = Messages.getString("AsyncManager.3"); //$NON-NLS-1$

	/**
	 * Read and replaced only inside static synchronized methods, so startup, cleanup and dispatch
	 * never overlap.
	 */
	private static AsyncManager theInstance = null;

	public synchronized static void startup() {
		if (theInstance == null) {
			theInstance = new AsyncManager();
		}
	}

	public synchronized static void cleanup() {
		if (theInstance != null) {
			theInstance.delete();
			theInstance = null;
		}
	}

	/**
	 * If startup has not run, the task is silently dropped.
	 */
	public static synchronized void useSystemThread(Runnable task) {
		if (theInstance == null) {
			return;
		}

		theInstance.sysExecutor.execute(task);

		if (theInstance.isSysLogSystemEventQueue) {
			Log.stackInfo(FSTR_LOG_MESSAGE, STR_SYSTEM_THREAD, Thread.currentThread().getName());
		}
	}

	/**
	 * Returns null when no instance exists, so callers must check before using the Future.
	 */
	public static synchronized <T> Future<T> useSystemThread(Callable<T> task) {
		Future<T> future = null;

		if (theInstance == null) {
			return future;
		}

		future = theInstance.sysExecutor.submit(task);

		if (theInstance.isSysLogSystemEventQueue) {
			Log.stackInfo(FSTR_LOG_MESSAGE, STR_SYSTEM_THREAD, Thread.currentThread().getName());
		}

		return future;
	}

	public static synchronized void dispatchPacket(CommPacket pkt) {
		if (theInstance == null) {
			return;
		}

		theInstance.dispatchToDestination(pkt);
	}

	/**
	 * Removal runs on the system pool, so waiting for the executor to terminate does not happen on
	 * the caller's thread while it holds the class lock.
	 */
	static synchronized void notifyConnectionClosed(String nodeAddr) {
		if (theInstance == null) {
			return;
		}

		theInstance.sysExecutor.execute(() ->theInstance.deletePacketIoExecutor(nodeAddr));
	}

	/**
	 * One executor per address string; every access synchronizes on the map itself, not on the
	 * class lock.
	 */
	private Map<String, PacketIoExecutor> mapPktIoExecutor = null;
	private TaskExecutor sysExecutor = null;
	private boolean isSysLogSystemEventQueue = false;

	@Override
	public void propertyUpdate(SystemProperty sp) {
		updateLogging(sp);
	}

	/**
	 * The listener is registered before the executors exist, so a property update can arrive
	 * during construction; it only touches the logging flag.
	 */
	private AsyncManager() {
		SystemProperty sp = SystemProperty.getCurrentProperty();
		sp.addPropertyUpdateListener(this);
		updateLogging(sp);

		mapPktIoExecutor = new HashMap<>();
		
		sysExecutor = new TaskExecutor( Executors.newCachedThreadPool(), STR_SYSTEM_THREAD );
	}

	/**
	 * Per-address executors are drained first, then the system pool, and the listener is removed
	 * last.
	 */
	private void delete() {
		synchronized (mapPktIoExecutor) {
			Collection<PacketIoExecutor> executors = mapPktIoExecutor.values();
			for (TaskExecutor executor : executors) {
				executor.shutdownAndAwaitTermination();
			}

			mapPktIoExecutor.clear();
		}
		
		sysExecutor.shutdownAndAwaitTermination();

		SystemProperty sp = SystemProperty.getCurrentProperty();
		sp.removePropertyUpdateListener(this);
	}

	private void updateLogging(SystemProperty sp) {
		isSysLogSystemEventQueue = sp.isSysLogSystemEventQueue();
	}

	private void dispatchToDestination(CommPacket pkt) {
		ObjectId dstId = pkt.getDestinationObjectId();

		if (dstId.isLocal()) {
			dispatchToLocal(pkt);
		} else {
			dispatchToRemote(pkt);
		}
	}

	/**
	 * Local deliveries share one executor keyed by the local address, so all incoming local
	 * packets are processed one at a time in arrival order. Each packet is logged before the
	 * object processes it.
	 */
	private void dispatchToLocal(CommPacket inPkt) {
		ObjectId dstId = inPkt.getDestinationObjectId();
		String dstObjId = dstId.getObjectIdAsString();
		CommObjectMap coMap = CommObjectMap.getInstance();
		CommObject comObj = coMap.getCommObject(dstObjId);

		if (comObj != null) {
			SystemProperty sp = SystemProperty.getCurrentProperty();
			String localAddr = sp.getSysLocalIpAddrWoScopeId();
			TaskExecutor pktIoExecutor = preparePacketIoExecutor(localAddr);

			if (pktIoExecutor == null) {
				return;
			}

			pktIoExecutor.execute(() -> {
				PacketLog.logPacketOfCommObject(inPkt);
				comObj.processIncomingPacket(inPkt);
			});

			if (theInstance.isSysLogSystemEventQueue) {
				Log.stackInfo(FSTR_LOG_MESSAGE, pktIoExecutor.getServiceName(), Thread.currentThread().getName());
			}
		} else {
			// An Unreachable-Packet with no local receiver is only logged, not bounced again, so
			// two nodes cannot keep bouncing the same packet back and forth.
			String msgType = (inPkt.getMessageType());

			if (msgType.equals("Unreachable-Packet")) {
				CommPacket unreachable = inPkt.getPayload(CommPacket.class);
				PacketLog.logUnreachablePacket(unreachable);
			} else {
				dispatchUnreachablePacket(inPkt);
			}
		}
	}

	/**
	 * Sending and logging run on the address's single thread, so packets to one address go out in
	 * the order they were dispatched.
	 */
	private void dispatchToRemote(CommPacket outPkt) {
		boolean isOutgoing = true;
		String remoteAddr = getRemoteIpAddress(outPkt, isOutgoing);
		PacketIoExecutor pktIoExecutor = preparePacketIoExecutor(remoteAddr);

		if (pktIoExecutor == null) {
			return;
		}

		pktIoExecutor.execute(() -> {
			pktIoExecutor.sendPacket(outPkt);
			PacketLog.logPacketOfCommObject(outPkt);
		});

		if (theInstance.isSysLogSystemEventQueue) {
			Log.stackInfo(FSTR_LOG_MESSAGE, pktIoExecutor.getServiceName(), Thread.currentThread().getName());
		}
	}

	/**
	 * A relay node id takes precedence: when it is set, the address comes from ConnectionManager
	 * for that relay. Otherwise the node address of the destination (outgoing) or source
	 * (incoming) id is used, with a ConnectionManager lookup of its node id as the fallback. A
	 * null result makes preparePacketIoExecutor return null, and the packet is dropped.
	 */
	private String getRemoteIpAddress(CommPacket pkt, boolean isOutgoing) {
		String remoteAddr = null;
		UUID remoteNodeId = pkt.getRelayNodeId();

		if (remoteNodeId == null) {
			ObjectId objId = null;

			if (isOutgoing) {
				objId = pkt.getDestinationObjectId();
			} else {
				objId = pkt.getSourceObjectId();
			}

			remoteNodeId = objId.getNodeId();
			remoteAddr = objId.getNodeAddress();
		}

		if (remoteAddr == null) {
			ConnectionManager conMgr = ConnectionManager.getInstance();
			remoteAddr = conMgr.getNodeAddress(remoteNodeId);

			if ((remoteAddr == null) && (remoteAddr == null)) {
				Log.error(FSTR_REMOTE_IP_ADDRESS_IS_NULL, pkt.getMessageType());
			}
		}

		return remoteAddr;
	}

	/**
	 * Get-or-create under the map lock, so concurrent dispatches to the same address always share
	 * one executor and keep their order.
	 */
	private PacketIoExecutor preparePacketIoExecutor(String remoteAddr) {
		PacketIoExecutor pktIoExecutor = null;

		if (remoteAddr == null) {
			return pktIoExecutor;
		}

		synchronized (mapPktIoExecutor) {
			pktIoExecutor = mapPktIoExecutor.get(remoteAddr);

			if (pktIoExecutor != null) {
				return pktIoExecutor;
			}

			String serviceName = String.format(FSTR_PACKET_IO_THREAD_FOR, remoteAddr);
			pktIoExecutor = new PacketIoExecutor( Executors.newSingleThreadExecutor(), serviceName );
			// Queued as the first task, so the single worker thread carries the service name for
			// every later task.
			pktIoExecutor.execute(() -> Thread.currentThread().setName(serviceName));

			mapPktIoExecutor.put(remoteAddr, pktIoExecutor);
		}

		return pktIoExecutor;
	}

	/**
	 * The entry is removed under the lock, but the shutdown wait happens outside it, so other
	 * dispatches are not blocked meanwhile.
	 */
	private void deletePacketIoExecutor(String nodeAddr) {
		PacketIoExecutor pktIoExecutor = null;

		synchronized (mapPktIoExecutor) {
			pktIoExecutor = mapPktIoExecutor.remove(nodeAddr);
		}

		if (pktIoExecutor != null) {
			pktIoExecutor.shutdownAndAwaitTermination();
		}
	}

	/**
	 * Control and report message types that cannot be delivered are dropped silently, with no
	 * bounce.
	 */
	private void dispatchUnreachablePacket(CommPacket inPkt) {
		String msgType = (inPkt.getMessageType());

		if ((msgType.equals("Add-Destination"))
				|| (msgType.equals("Remove-Destination"))
				|| (msgType.equals("Address-Information"))
				|| (msgType.equals("Performer-Command"))
				|| (msgType.equals("Mixer-Command"))
				|| (msgType.equals("Flow-Update-Report"))
				|| (msgType.equals("Io-Status-Report"))
				|| (msgType.equals("Mixer-Update-Report"))
				|| (msgType.equals("Exception-Report"))) {
			return;
		}

		// The bounce is addressed to the original sender, and the relay id is copied so the bounce
		// takes the same relay path back.
		ObjectId dstId = inPkt.getSourceObjectId();
		CommPacket outPkt = new CommPacket("Unreachable-Packet", dstId);
		UUID rlyNodeId = inPkt.getRelayNodeId();

		if (rlyNodeId != null) {
			outPkt.setRelayNodeId(rlyNodeId);
		}

		inPkt.setSerializedPayload(null);
		outPkt.setPayload(inPkt);

		SystemManager sysMgr = SystemManager.getInstance();
		sysMgr.dispatchPacket(outPkt);
	}
}
