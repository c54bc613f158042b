package com.bralevio.core.message;

import com.bralevio.api.system.PacketIoException;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

public interface PacketIoHandler {
	
	/**
	 * gets a SelectableChannel linked with this handler.
	 * @return selectable channel
	 */
	SelectableChannel getSelectableChannel();
	
	/**
	 * Interests operation of a selectable channel when it registers to selector.
	 * @return interests ops
	 */
	int interestOps();
	
	/**
	 * Sets key of selector when the channel of this handler is registered.
	 * This method should be called only from {@link PacketIoSelector PacketIoSelector}.
	 * @param key SelectionKey
	 */
	void setSelectionKey(SelectionKey key);
	
	/**
	 * Handle a packet io.
	 * @param key selection key that is selectable 
	 * @return read bytes or write bytes or 0
	 * @throws PacketIoException if an error occurs while handling packet io
	 * @throws IOException if an error occurs while reading or writing
	 */
	int handle(SelectionKey key) throws PacketIoException, IOException;

}
