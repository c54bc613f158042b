package com.bralevio.core.message;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * A wrapper class of ServerSocketChannel to implement plug-in
 * {@link PacketIoHandler PacketIoHandler}.
 *
 */
public class TcpAcceptor implements PacketIoHandler {
	
	/** backlog of server socket channel */
	private static final int DEF_BACKLOG = 5;
	
	/** server socket channel of this acceptor */
	private ServerSocketChannel svrSktCh = null;
	
	/** key when channel is registered */
	private SelectionKey selectionKey = null;

	
	
	/**
	 * gets a SelectableChannel linked with this handler.
	 * @return selectable channel
	 */
	@Override
	public SelectableChannel getSelectableChannel() {
		return this.svrSktCh;
	}
	
	/**
	 * Interests SelectionKey#OP_ACCEPT operation
	 * of a selectable channel when it registers to selector.
	 * @return SelectionKey.OP_ACCEPT
	 */
	@Override
	public int interestOps() {
		return SelectionKey.OP_ACCEPT;
	}
	
	/**
	 * Sets the key of this acceptor when it is registered in PacketIoSelector.
	 * @param key SelectionKey
	 */
	@Override
	public void setSelectionKey(SelectionKey key) {
		this.selectionKey = key;
	}
	
	/**
	 * Handle a packet io.
	 * @param key selection key that is selectable 
	 * @return read bytes or write bytes or 0
	 * @throws IOException if an error occurs while reading or writing
	 */
	@Override
	public int handle(SelectionKey key) throws IOException {
		int result = 0;
		if (!key.isAcceptable()) {
			return result;
		}
		
		ServerSocketChannel svrSktCh = (ServerSocketChannel) key.channel();
		SocketChannel sktCh = svrSktCh.accept();
		ConnectionManager conMgr = ConnectionManager.getInstance();
		AsyncManager.useSystemThread(() -> { conMgr.setupMessageConnectionInServer(sktCh); });
		
		return result;
	}


	/**
	 * Constructor of TcpAcceptor class.
	 * @throws IOException if an i/o error occurs
	 */
	TcpAcceptor() throws IOException {
		this.svrSktCh = ServerSocketChannel.open();
		try {
			this.svrSktCh.configureBlocking(false);
			SystemProperty sp = SystemProperty.getCurrentProperty();
			String svrAddr = sp.getSysLocalIpAddress();
			int svrPort = sp.getSysMessagePortNumber();
			InetSocketAddress isaSvr = new InetSocketAddress(svrAddr, svrPort);
			this.svrSktCh.bind(isaSvr, DEF_BACKLOG);
		}
		catch (IOException | RuntimeException ex) {
			try {
				this.svrSktCh.close();
			}
			catch (IOException closeEx) {
				ex.addSuppressed(closeEx);
			}
			throw ex;
		}
	}
	
	/**
	 * Destructor of TcpAcceptor class.
	 */
	void delete() {
		try {
			if (this.selectionKey != null) {
				this.selectionKey.cancel();
			}
			if (this.svrSktCh != null) {
				this.svrSktCh.close();
			}
		}
		catch (IOException ex) {
			Log.warning(ex);
		}
	}

}
