package com.bralevio.core.message;

import com.bralevio.api.event.SystemExceptionEvent;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.PacketIoException;
import com.bralevio.api.util.Log;
import com.bralevio.api.util.ResponseWaiter;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * Manages packet io with NIO selector API.
 * This class has wait-notify thread.
 *
 */
public class PacketIoSelector implements Runnable {
	
	/**
	 * system messages
	 */
	private static final String STR_PACKET_IO_SELECTOR_THREAD =
			Messages.getString("PacketIoSelector.0"); //$NON-NLS-1$
	private static final String FSTR_CANT_REGISTER =
			Messages.getString("PacketIoSelector.1"); //$NON-NLS-1$
	/** exception messages */
	private static final String STR_EXCEPTION_MAIN_LOOP =
			Messages.getString("PacketIoSelector.2"); //$NON-NLS-1$
	
	/** timeout value of channel selection in milliseconds */
	private static final int SELECTION_TIMEOUT_VALUE = 1000;
	
	/** timeout value of channel registration in milliseconds */
	private static final int REGISTRATION_TIMEOUT_VALUE = 4000;
	
	/** NIO selector */
	private Selector selector = null;
	
	/** response waiter of selection key registration */
	private ResponseWaiter<SelectionKey> waiter = null;
	
	/** flag to execute main loop */
	private volatile boolean isRunning = false;
	
	/** thread of selector */
	private Thread thread = null;
	
	
	@Override
	public void run() {
		while (this.isRunning) {
			try {
				// select channels and execute PacketIoHandler
				selectPacketIo(SELECTION_TIMEOUT_VALUE);
				
				// register a PacketIoHandler
				PacketIoHandler handler = (PacketIoHandler) this.waiter.detach();
				if (handler != null) {
					registerPacketIoHandler(handler);
				}
			} catch (PacketIoException ex) {
				SystemExceptionEvent ev = new SystemExceptionEvent(ex);
				MfsNode mfs = MfsNode.getInstance();
				mfs.fireSystemEvent(ev);
			} catch (Exception ex) {
				PacketIoException piEx =
						new PacketIoException(STR_EXCEPTION_MAIN_LOOP, ex);
				SystemExceptionEvent ev = new SystemExceptionEvent(piEx);
				MfsNode mfs = MfsNode.getInstance();
				mfs.fireSystemEvent(ev);
			}
		}
	}
	
	
	/**
	 * Create PacketIoSelector instance
	 * @throws IOException if an I/O error occurs, generally open selector fails.
	 */
	PacketIoSelector() throws IOException {
		this.selector = Selector.open();
		this.waiter = new ResponseWaiter<SelectionKey>();
		this.thread = new Thread(this, STR_PACKET_IO_SELECTOR_THREAD);
		this.isRunning = true;
		this.thread.start();
	}
	
	
	/**
	 * Shutdown selector.
	 * It stops the main loop and waits for the selector thread to end.
	 */
	void delete() {
		try {
			this.isRunning = false;
			this.selector.close();
            this.thread.join();			
		} catch (Exception ex) {
			Log.warning(ex);
		}
	}
	
	
	/**
	 * Add PacketIoHandler to selector.
	 * @param handler PacketIoHandler
	 * @throws TimeoutException if no response is received within the indicated timeout period
	 * @throws InterruptedException if the thread of selector is interrupted
	 */
	synchronized void addPacketIoHandler(PacketIoHandler handler)
	                           throws TimeoutException, InterruptedException {
		this.waiter.lock();
		try {
			// attach selectable channel
			this.waiter.attach(handler);
	
			// wakeup selector and register
	        this.selector.wakeup();
	
	        // wait for registration is completed
	        SelectionKey key = this.waiter.getResponse(REGISTRATION_TIMEOUT_VALUE);
	        if (key != null) {
	        	handler.setSelectionKey(key);
	        }
		} finally {
			this.waiter.unlock();
		}
	}
	
	
	/**
	 * Select channels and run PacketIoHandler instances sequentially.
	 * It interests SelectionKey#OP_ACCEPT instances on server mode,
	 * SelectionKey#OP_CONNECT on client mode of TCP.
	 * @param tout selection timeout in milliseconds
	 * @throws IOException if an I/O error occurs while
	 * reading data from the socket
	 * @throws PacketIoException if an error occurs while packet io handled
	 */
	private void selectPacketIo(int tout) throws PacketIoException, IOException {
		int nKeys = this.selector.select(tout);
		if (nKeys <= 0) {
			return;
		}
		
		Set<SelectionKey> keys = this.selector.selectedKeys();
		Iterator<SelectionKey> it = keys.iterator();
		while (it.hasNext()){
			SelectionKey key = it.next();	
			it.remove();
			
			try {	
				PacketIoHandler handler = (PacketIoHandler)key.attachment();
				int result = handler.handle(key);
				if (result == -1) {
					key.cancel();
				}
			} catch (PacketIoException | IOException ex) {
				key.cancel();
				throw ex;
			}
		}
	}
	
	
	/**
	 * Registers a selectable channel to main loop.
	 * This method runs in the context of selector thread.
	 * @param handler PacketIoHandler object
	 */
	private void registerPacketIoHandler(PacketIoHandler handler) {
		this.waiter.lock();
		try {
			SelectableChannel channel = handler.getSelectableChannel();
			SelectionKey selectionKey = channel.register(this.selector,
					                   handler.interestOps(), handler);
			this.waiter.setResponse(selectionKey);
		}
		catch (Exception ex) {
			Log.error(String.format(FSTR_CANT_REGISTER, handler.toString()), ex);
			this.waiter.setResponse(null);
			return;
		}
		finally {
			this.waiter.unlock();
		}
	}
}
