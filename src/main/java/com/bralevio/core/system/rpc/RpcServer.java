/*
 * Runs a single-threaded RPC listener. startup opens a selector, binds a non-blocking server
 * channel to the configured local address and RPC port, registers it for accepts and hands this
 * Runnable to AsyncManager's system thread. Each pass of run first cleans up processors that
 * report an idle time-out, then waits up to one second for accept readiness and wraps each
 * accepted socket in a RequestProcessor kept in lsProcessor. That list is shared with cleanup and
 * the processors, so every method touching it synchronizes on this server. cleanup closes the
 * processors, selector and channel, and the loop then stops on the exception its next pass raises.
 */
package com.bralevio.core.system.rpc;

import com.bralevio.api.stream.SourceNodeInfo;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.AsyncManager;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RpcServer
	implements Runnable {
	/**
	 * Message texts loaded from the package bundle; the FSTR ones are logged together with a host
	 * or node name.
	 */
	private static final String FSTR_ACCEPT_RPC_CONNECTION =
		Messages.getString( "RpcServer.0" ); //$NON-NLS-1$
	private static final String FSTR_REJECT_RPC_CONNECTION =
		Messages.getString( "RpcServer.1" ); //$NON-NLS-1$
	private static final String FSTR_CLOSE_RPC_CONNECTION =
		Messages.getString( "RpcServer.2" ); //$NON-NLS-1$
	private static final String FSTR_IDLE_TIME_OUT =
		Messages.getString( "RpcServer.3" ); //$NON-NLS-1$
	private static final String STR_STARTUP_RPC_SERVER =
		Messages.getString( "RpcServer.4" ); //$NON-NLS-1$
	private static final String STR_CLEANUP_RPC_SERVER =
		Messages.getString( "RpcServer.5" ); //$NON-NLS-1$
	private static final String STR_CANT_STARTUP_RPC_SERVER =
		Messages.getString( "RpcServer.6" ); //$NON-NLS-1$
	private static final String STR_REJECT_RPC_CONNECTION =
		Messages.getString( "RpcServer.7" ); //$NON-NLS-1$
	/**
	 * Milliseconds each select may wait, which bounds how long idle time-outs go unchecked while
	 * no connection arrives.
	 */
	private static final int SELECT_TIME_OUT = 1000;
	private static
	RpcServer	theInstance = null;
	/**
	 * Creates the instance on the first call and returns that same instance on later calls;
	 * getInstance returns null until this has run.
	 */
	public static
	RpcServer initialize() {
		if ( theInstance == null ) {
			theInstance = new RpcServer();
		}
		return theInstance;
	}
	public static
	RpcServer getInstance() {
		return theInstance;
	}
	/**
	 * Set by run from each pass's result and cleared by cleanup or a failed pass; startup returns
	 * at once while it is true.
	 */
	private	boolean				isRunning   = false;
	private	Selector			selector    = null;
	private	ServerSocketChannel	svrSktCh    = null;
	/**
	 * Open connections, created empty in the constructor and guarded by this object's monitor.
	 */
	private List< RequestProcessor >
		lsProcessor = null;
	public
	void startup() {
		if ( isRunning ) {
			return;
		}
		// The channel must be bound and registered before the loop thread starts selecting on it;
		// an IOException anywhere here is only logged, leaving the loop unstarted.
		try {
			this.selector =
				Selector	.open();
			this.svrSktCh =
				setupServerSocketChannel
					();
			this.svrSktCh
			.register(selector, SelectionKey.OP_ACCEPT);
			AsyncManager.
			useSystemThread(this);
			Log.	message(
				STR_STARTUP_RPC_SERVER
			);
		}
		catch (	IOException	ex ) {
			Log.warning(
				STR_CANT_STARTUP_RPC_SERVER,
				ex
			);
		}
	}
	/**
	 * Processors are closed first, then the selector and the channel, each in its own try so a
	 * failure closing one still closes the other; the finally blocks null the fields whatever
	 * happens.
	 */
	public	synchronized
	void cleanup() {
		closeAllRequestProcessors();
		try {
			if ( selector != null ) {
				selector.close();
			}
		}
		catch ( IOException ex ) {
			Log.warning( ex.getMessage() );
		}
		finally {
			selector = null;
		}
		try {
			if ( svrSktCh != null ) {
				svrSktCh.close();
			}
		}
		catch ( IOException ex ) {
			Log.warning( ex.getMessage() );
		}
		finally {
			svrSktCh = null;
		}
		isRunning = false;
		Log.message(
			STR_CLEANUP_RPC_SERVER
		);
	}
	@Override
	public
	void run() {
		do {
			// The idle sweep runs before every select, so with the one-second wait expired
			// connections are handled about once a second even with no traffic.
			this.checkRequestProcessorState();
			try {
				this.isRunning =
					processConnectionRequest();
			}
			catch ( Exception ex ) {
				// Any exception, such as ClosedSelectorException after cleanup, ends the loop; the
				// message is logged only when present because some exceptions carry none.
				String msg = ex.getMessage();
				if ( msg != null ) { Log.error(msg); }
				isRunning = false;
			}
		} while (isRunning);
	}
	/**
	 * Cleans up every processor, logging each host, and then empties the list.
	 */
	synchronized
	void closeAllRequestProcessors() {
		for (	RequestProcessor processor : lsProcessor )
		{
			Log.message(
				FSTR_CLOSE_RPC_CONNECTION,
				processor.getHostName()
			);
			processor.cleanup();
		}
		lsProcessor.clear();
	}
	synchronized
	void removeRequestProcessor(
		RequestProcessor	processor
	) {
		// Logs only when the processor was still listed, so removing the same processor twice logs
		// once.
		boolean wasRemoved =
			lsProcessor
			.	remove(processor);
		if ( wasRemoved == true ) {
			Log.	message(
				FSTR_CLOSE_RPC_CONNECTION,
				processor.getHostName()
			);
		}
	}
	private
	RpcServer() {
		this.lsProcessor =
			new ArrayList< RequestProcessor >();
	}
	private
	ServerSocketChannel
	setupServerSocketChannel()
	throws IOException {
		ServerSocketChannel ch =
			ServerSocketChannel	.open();
		// A channel must be non-blocking before it can be registered with a selector; a bind
		// failure propagates as IOException to startup.
		ch	.configureBlocking(
			false
		);
		//----------------------------------
		// server setting
		//----------------------------------
		SystemProperty	sp     = SystemProperty.getCurrentProperty();
		String	ctlAddr = sp.getSysLocalIpAddress();
		int		ctlPort = sp.getSysRpcPortNumber();
		InetSocketAddress isaCtl =
			new InetSocketAddress(ctlAddr, ctlPort);
		ServerSocket sockSvr =
			ch.socket();
		sockSvr . bind( isaCtl );
		return ch;
	}
	private
	synchronized
	void checkRequestProcessorState() {
		Iterator< RequestProcessor > itProcessor =
			lsProcessor.iterator();
		while ( itProcessor.hasNext() ) {
			RequestProcessor processor =
				itProcessor.next();
			boolean isTimeOut =
				processor.isIdleTimeOut();
			if ( isTimeOut == true ) {
				String	hostName =
					processor.getHostName();
				Log	.	message(
					FSTR_IDLE_TIME_OUT,
					hostName
				);
				processor.cleanup();
			}
		}
	}
	private
	boolean processConnectionRequest()
	throws
	CancelledKeyException,
	ClosedSelectorException
	{
		boolean isOk = true;
		//***************************
		// check input stream
		//***************************
		isOk = selectInputStream();
		if ( isOk == false ) { return isOk; }
		//***************************
		// 1. Process acceptable request.
		//    Others are ignored.
		//***************************
		Set < SelectionKey >
		setReadyKey =
			selector.selectedKeys();
		Iterator <	SelectionKey
		> itReadyKey =
			setReadyKey.iterator();
		while ( itReadyKey.hasNext() ) {
			SelectionKey	key =
				itReadyKey.next();
			// The selector never clears its selected set itself, so without this removal the same
			// key would be reported again on the next pass.
			itReadyKey.remove();
			//*****************************
			// 1-1. check ready operations.
			//*****************************
			int bitOps    = key.readyOps();
			// Only accept readiness is acted on; any other ready bits are dropped along with the
			// key.
			int bitAccept = bitOps & SelectionKey.OP_ACCEPT;
			if ( bitAccept != 0x00 && key.isAcceptable() == true ) {
				//*****
				// 1-2. acceptable
				//*****
				isOk  = acceptNewConnection
					(
					key
					);
				// The first fatal accept failure stops processing the remaining keys and ends the
				// loop.
				if ( isOk == false ) { break; }
			}
		}
		return isOk;
	}
	/**
	 * A count of zero just means the one-second wait expired and keeps the loop going; a negative
	 * count or an IOException returns false, which ends run.
	 */
	private
	boolean selectInputStream() {
		boolean isOk = true;
		//***************************
		// 1. select InputStream
		//***************************
		try {
			int nKeys =
				selector	.select(
				SELECT_TIME_OUT
			);
			if ( nKeys < 0 ) {
				isOk = false;
			}
		}
		catch ( IOException ex ) {
			Log.error(ex.getMessage());
			isOk = false;
		}
		return isOk;
	}
	/**
	 * Returns false only when accept itself fails, leaving sktCmd null, which stops the server
	 * loop; a failure after the socket exists closes that socket and returns true so the server
	 * keeps listening.
	 */
	private
	boolean acceptNewConnection(
		SelectionKey key
	) {
		//***************************
		// 1. get socket
		//***************************
		boolean isOk = true;
		ServerSocketChannel	chSvr =
			(ServerSocketChannel)	key.channel();
		ServerSocket			sockSvr =
			chSvr.socket();
		Socket sktCmd = null;
		try {
			//***************************
			// 1. create command socket
			//***************************
			sktCmd =
				sockSvr .	accept();
			//*****************************
			// 1-2. get source host address
			//*****************************
			InetSocketAddress sktAddr =
				(InetSocketAddress)	sktCmd
				.	getRemoteSocketAddress();
			InetAddress	iaAddr =
				sktAddr	.getAddress();
			// The node name derived from the peer's IP address is used in the log lines and handed
			// to the processor.
			String nodeName =
				SourceNodeInfo	.
					getSourceNodeName(
					iaAddr.getHostAddress()
				);
			boolean doAccept = true;
			//*****************************
			// 1-3. set up command processor
			//*****************************
			if ( doAccept == true ) {
				Log	.	message(
					FSTR_ACCEPT_RPC_CONNECTION,
					nodeName
				); 	RequestProcessor	cmdAcceptor =
					new RequestProcessor(
						this,
						nodeName,
						sktCmd
					);
				// Holding the monitor here means the idle sweep and cleanup cannot run between
				// starting the processor and listing it.
				synchronized ( this ) {
					cmdAcceptor	.startup();
					lsProcessor	.add(
						cmdAcceptor
					);
				}
			}
			else {
				Log	.	message(
					FSTR_REJECT_RPC_CONNECTION,
					nodeName
				); 	rejectNewConnection (
					sktCmd
				);
			}
		}
		catch ( IOException ex ) {
			Log.error(ex.getMessage());
			if ( sktCmd == null ) {
				isOk = false;
			}
			else {
				try {
					sktCmd.close();
				}
				catch ( IOException exClose ) {
					Log.warning( exClose.getMessage() );
				}
			}
		}
		return isOk;
	}
	private
	void rejectNewConnection(
		Socket	sktCmd
	) {
		try {
			OutputStream out  = sktCmd.getOutputStream();
			// The auto-flushing writer sends the rejection text as one line before the writer and
			// socket are closed; a write failure is only logged.
			PrintWriter writer = new PrintWriter(out, true);
			writer.println(STR_REJECT_RPC_CONNECTION);
			writer.close();
			sktCmd.close();
		}
		catch ( IOException ex ) {
			Log.error(ex.getMessage());
		}
	}
}
