package com.bralevio.core.message;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.ResponseWaiter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.TimeoutException;

/**
 * A wrapper class of SocketChannel to implement plug-in
 * {@link PacketIoHandler PacketIoHandler}.
 *
 */
public class TcpConnector implements PacketIoHandler {
	
	/**
	 * exception messages
	 */
	private static final String FSTR_FAILED_CONNECTING_TO =
	        Messages.getString("TcpConnector.0"); //$NON-NLS-1$
	
	/** address of server that connects */
	private String svrAddr = null;
	
    /** message connection object associates with this connector */
	private MessageConnection msgCon = null;
	
	/** socket channel of this connector */
	private SocketChannel sktCh = null;
	
	/** waiter of connection establishing */
	private ResponseWaiter<Object> waiter = null;
	
	/** selection key given when this connector is registered */
	private volatile SelectionKey selKey = null;
	
	
	/**
	 * Gets a SelectableChannel linked with this handler.
	 * @return selectable channel
	 */
	@Override
	public SelectableChannel getSelectableChannel() {
		return this.sktCh;
	}
	
	/**
	 * Interests SelectionKey#OP_CONNECT operation
	 * of a selectable channel when it registers to selector.
	 * @return SelectionKey.OP_CONNECT
	 */
	@Override
	public int interestOps() {
		return SelectionKey.OP_CONNECT;
	}
	
	/**
	 * Called when this connector is registered in PacketIoSelector.
	 * @param key SelectionKey
	 */
	@Override
	public void setSelectionKey(SelectionKey key) {
		// keeps the key for a connection that completes at once
		this.selKey = key;
	}
	
	/**
	 * Handle a packet io.
	 * @param key selection key that is selectable 
	 * @return read bytes or write bytes or 0
	 */
	@Override
	public int handle(SelectionKey key) {
		int result = 0;
		if (!key.isConnectable()) {
			return result;
		}
		
		this.waiter.lock();
		try {
			SocketChannel sktCh = (SocketChannel) key.channel();
			// The channel is registered before connect() is called: until then there is
			// nothing to finish.
			if (!sktCh.isConnectionPending() && !sktCh.isConnected()) {
				return result;
			}
			boolean isOk = sktCh.finishConnect();
			if (isOk) {
				key.attach(this.msgCon);
				this.msgCon.setSelectionKey(key);
				key.interestOps(SelectionKey.OP_READ);
				this.waiter.setResponse(Boolean.TRUE);
			}
			else {
				this.waiter.setResponse(Boolean.FALSE);
			}
		} catch (IOException ex) {
			this.waiter.setResponse(ex);
		} finally {
			this.waiter.unlock();
		}
		
		return result;
	}
	
	
	/**
	 * Constructor of TcpConnector class.
	 * @param msgCon associate message connection object
	 * @param svrAddr address of server
	 * @throws IOException if an i/o error occurs
	 */
	TcpConnector(MessageConnection msgCon, String svrAddr) throws IOException {
		this.msgCon = msgCon;
		this.svrAddr = svrAddr;
		this.sktCh = SocketChannel.open();
		this.sktCh.configureBlocking(false);
		this.waiter = new ResponseWaiter<Object>();
	}
	
	
	/**
	 * Gets a connected SocketChannel object with server. 
	 * @return connected SocketChannel object with server
	 * @throws IOException  if it can't connect to server 
	 */
	SocketChannel getConnectedSocketChannel() throws IOException {
		SystemProperty sp = SystemProperty.getCurrentProperty();
		String cltAddr = sp.getSysLocalIpAddress();
		int svrPort = sp.getSysMessagePortNumber();
		int tout = (int)(sp.getSysToutTcpConnection() * 1000.0);
		
		InetSocketAddress sktAddr = new InetSocketAddress(cltAddr, 0);
        this.sktCh.bind(sktAddr);
        
        InetSocketAddress isaSvr = new InetSocketAddress(this.svrAddr, svrPort);
        this.waiter.lock();
        try {
        	if (this.sktCh.connect(isaSvr)) {
        		SelectionKey key = this.selKey;
        		key.attach(this.msgCon);
        		this.msgCon.setSelectionKey(key);
        		key.interestOps(SelectionKey.OP_READ);
        		key.selector().wakeup();
        		return this.sktCh;
        	}
        	Object result = this.waiter.getResponse(tout);
        	if (result instanceof IOException) {
        		throw (IOException)result;
        	}
        	else if (result instanceof Boolean) {
        		if (result == Boolean.FALSE) {
        			throw new IOException(String.format(FSTR_FAILED_CONNECTING_TO,
        	                                                        this.svrAddr));
        		}			
        	}
        	
        } catch (TimeoutException | InterruptedException ex) {
        	throw new IOException(String.format(FSTR_FAILED_CONNECTING_TO,
	                                              this.svrAddr), ex);
        } finally {
        	this.waiter.unlock();
        }
        return this.sktCh;	
	}
	
}
