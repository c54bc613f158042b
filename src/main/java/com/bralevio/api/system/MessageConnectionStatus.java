/*
 * Read-only view of one connection between nodes: its type (server or client constant), the peer's
 * node id, name and address, the user, packet counts and idle time.
 */
package com.bralevio.api.system;

import java.util.UUID;

/**
 * ノード間のコネクションの状態を取得するためのインターフェース。<br>
 * 
 */
public interface MessageConnectionStatus {

	public static final String TYPE_SERVER = "SERVER";
	public static final String TYPE_CLIENT = "CLIENT";
	
	public String getType();

	public UUID getNodeId();
	
	public String getNodeNameOrAddress();
	
	public String getPeerNodeAddress();

	public String getUserName();

	public int getNumIncomingPackets();

	public int getNumOutgoingPackets();

	public int getIdleTime();

}
