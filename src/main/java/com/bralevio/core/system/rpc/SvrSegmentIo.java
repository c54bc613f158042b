/*
 * Translates RPC requests into calls on one SegmentIo. reset must come first: it creates the
 * SegmentIo, and every other request answers with a server error while none exists. Requests
 * naming devices, formats or streams by index resolve them through SvrDeviceInfoManager,
 * SvrStreamInfoManager or output format lists cached here, so the matching list request has to
 * precede them. Each configure call parses parameters first, answering invalidParams on any
 * failure there, and only then calls SegmentIo, answering serverError if that throws.
 */
package com.bralevio.core.system.rpc;

import com.bralevio.api.stream.ConnectionMode;
import com.bralevio.api.stream.DeviceInfo;
import com.bralevio.api.stream.ProtocolType;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.system.rpc.RpcRequest;
import com.bralevio.api.system.rpc.RpcResponse;
import com.bralevio.protocol.StreamInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SvrSegmentIo {
	private static final String STR_NO_AVAILABLE_SEGMENT_IO =
			"No available Segment I/O.";
	private static final String STR_VIDEO_FORMAT_UNAVAILABLE =
			"The selected video format is unavailable now.";
	private static final String STR_AUDIO_FORMAT_UNAVAILABLE =
			"The selected audio format is unavailable now.";
	private RequestHandler	handler		= null;
	private SvrDeviceInfoManager
							devInfMgr	= null;
	private SvrStreamInfoManager
							smtInfMgr	= null;
	/**
	 * Null until the first reset; each reset replaces it with a new instance.
	 */
	private SegmentIo		segIo       = null;
	/**
	 * Output formats from the last getOutput*FormatList call; configureOutgoingStream resolves its
	 * indices against these, and they stay null until the matching list request.
	 */
	private List< StreamFormat >	lsVidFmt	= null;
	private List< StreamFormat >	lsAudFmt	= null;
	public
	SvrSegmentIo(
		RequestHandler	handler,
		SvrDeviceInfoManager	svrDiMgr,
		SvrStreamInfoManager	svrSiMgr
	) {
		this.handler = handler;
		this.devInfMgr = svrDiMgr;
		this.smtInfMgr = svrSiMgr;
	}
	@SuppressWarnings("unchecked")
	public
	RpcResponse reset(
		RpcRequest	rpcReq
	) {
		// Always answers success, whatever SegmentIo existed before.
		segIo = new SegmentIo();
		return	handler
			.	createSuccessResponse(
				rpcReq,
				true
			);
	}
	@SuppressWarnings("unchecked")
	public
	RpcResponse configureInputDevice(
		RpcRequest	rpcReq
	) {
		if ( segIo == null ) {
			return	handler
				.	serverError(
					rpcReq,
					STR_NO_AVAILABLE_SEGMENT_IO
				);
		}
		DeviceInfo	vidDev = null;
		DeviceInfo	audDev = null;
		StreamFormat	vidFmt = null;
		StreamFormat	audFmt = null;
		//----------------------------------
		// reqMap = {
		//		"videoDeviceIndex": "[videoDeviceIndex]",
		//		"videoFormatIndex": "[videoFormatIndex]",
		//		"audioDeviceIndex": "[audioDeviceIndex]",
		//		"audioFormatIndex": "[audioFormatIndex]"
		// }
		//----------------------------------
		try {
			// Params must be a map of string values. A missing key gives parseInt a null, which
			// throws NumberFormatException, and a non-string value fails the cast; both reach
			// invalidParams.
			Map< String, Object > reqMap =
				(Map< String, Object >)
				rpcReq.	getParams();
			int vidDevIdx =
				Integer.parseInt(
					(String)reqMap.get( "videoDeviceIndex" )
				);
			int vidFmtIdx =
				Integer.parseInt(
					(String)reqMap.get( "videoFormatIndex" )
				);
			int audDevIdx =
				Integer.parseInt(
					(String)reqMap.get( "audioDeviceIndex" )
				);
			int audFmtIdx =
				Integer.parseInt(
					(String)reqMap.get( "audioFormatIndex" )
				);
			// Indices "0" and "2" for video with "-1" and "-1" for audio select the first video
			// device's third format and no audio device or format; an out-of-range index throws
			// and is answered as invalidParams.
			vidDev = devInfMgr
						.	getInputVideoDeviceInfo
							(vidDevIdx);
			vidFmt = devInfMgr
						.	getInputVideoDeviceFormat
							(vidDevIdx, vidFmtIdx);
			audDev = devInfMgr
						.	getInputAudioDeviceInfo
							(audDevIdx);
			audFmt = devInfMgr
						.	getInputAudioDeviceFormat
							(audDevIdx, audFmtIdx);
		}
		catch (	Exception ex ) {
			return	handler
				.	invalidParams(
					rpcReq,
					ex.getMessage()
				);
		}
		// Only failures inside SegmentIo reach this catch, so serverError separates device-side
		// failures from bad parameters.
		try {
			segIo.configureInputDevice(
				vidDev,
				vidFmt,
				audDev,
				audFmt
			);
			return	handler
				.	createSuccessResponse(
					rpcReq,
					true
				);
		}
		catch (	Exception ex ) {
			return	handler
				.	serverError(
					rpcReq,
					ex.getMessage()
				);
		}
	}
	@SuppressWarnings("unchecked")
	public
	RpcResponse configureIncomingStream(
		RpcRequest	rpcReq
	) {
		if ( segIo == null ) {
			return	handler
				.	serverError(
					rpcReq,
					STR_NO_AVAILABLE_SEGMENT_IO
				);
		}
		StreamInfo	stmInf = null;
		//----------------------------------
		// reqMap = {
		//		"streamInfoIndex": "[streamInfoIndex]"
		// }
		//----------------------------------
		try {
			Map< String, Object > reqMap =
				(Map< String, Object >)
				rpcReq.	getParams();
			int	stmInfIdx =
				Integer.parseInt(
					(String)reqMap.get( "streamInfoIndex" )
				);
			// The parsed index is resolved by the stream info manager; any failure in parsing or
			// lookup becomes invalidParams.
			stmInf = smtInfMgr
						.	getStreamInfo
							(stmInfIdx);
		}
		catch (	Exception ex ) {
			return	handler
				.	invalidParams(
					rpcReq,
					ex.getMessage()
				);
		}
		try {
			segIo.configureIncomingStream(
				stmInf
			);
			return	handler
				.	createSuccessResponse(
					rpcReq,
					true
				);
		}
		catch (	Exception ex ) {
			return	handler
				.	serverError(
					rpcReq,
					ex.getMessage()
				);
		}
	}
	public
	RpcResponse getOutputVideoFormatList(
		RpcRequest	rpcReq
	) {
		if ( segIo == null ) {
			return	handler
				.	serverError(
					rpcReq,
					STR_NO_AVAILABLE_SEGMENT_IO
				);
		}
		try {
			// Cached so a later configureOutgoingStream can pick a format by position; the answer
			// is a map whose formatList holds each format's text.
			lsVidFmt =
				segIo.getOutputVideoFormatList();
			Map< String, Object > map =
				newOutputStreamFormatMap(lsVidFmt);
			return	handler
				.	createResponseWithResult(
					rpcReq,
					map
				);
		}
		catch (	Exception ex ) {
			return	handler
				.	serverError(
					rpcReq,
					ex.getMessage()
				);
		}
	}
	public
	RpcResponse getOutputAudioFormatList(
		RpcRequest	rpcReq
	) {
		if ( segIo == null ) {
			return	handler
				.	serverError(
					rpcReq,
					STR_NO_AVAILABLE_SEGMENT_IO
				);
		}
		try {
			// Cached for the audio index of configureOutgoingStream, answered in the same shape as
			// the video list.
			lsAudFmt =
				segIo.getOutputAudioFormatList();
			Map< String, Object > map =
				newOutputStreamFormatMap(lsAudFmt);
			return	handler
				.	createResponseWithResult(
					rpcReq,
					map
				);
		}
		catch (	Exception ex ) {
			return	handler
				.	serverError(
					rpcReq,
					ex.getMessage()
				);
		}
	}
	@SuppressWarnings("unchecked")
	public
	RpcResponse configureOutgoingStream(
		RpcRequest	rpcReq
	) {
		if ( segIo == null ) {
			return	handler
				.	serverError(
					rpcReq,
					STR_NO_AVAILABLE_SEGMENT_IO
				);
		}
		StreamFormat	vidFmt = null;
		StreamFormat	audFmt = null;
		//----------------------------------
		// reqMap = {
		//		"videoFormatIndex": "[videoFormatIndex]",
		//		"audioFormatIndex": "[audioFormatIndex]"
		// }
		//----------------------------------
		try {
			Map< String, Object > reqMap =
					(Map< String, Object >)
					rpcReq.	getParams();
			int vidFmtIdx =
					Integer.parseInt(
							(String)reqMap.get( "videoFormatIndex" )
					);
			int audFmtIdx =
					Integer.parseInt(
							(String)reqMap.get( "audioFormatIndex" )
					);
			// A negative index yields null; an index past the end, or one given before the
			// matching list request left the cache null, throws and is answered as invalidParams.
			vidFmt =
					getVideoStreamFormat(vidFmtIdx);
			audFmt =
					getAudioStreamFormat(audFmtIdx);
		}
		catch (	Exception ex ) {
			return	handler
					.	invalidParams(
							rpcReq,
							ex.getMessage()
					);
		}
		try {
			segIo.configureOutgoingStream(
					vidFmt, audFmt
			);
			return	handler
					.	createSuccessResponse(
							rpcReq,
							true
					);
		}
		catch (	Exception ex ) {
			return	handler
					.	serverError(
							rpcReq,
							ex.getMessage()
					);
		}
	}
	@SuppressWarnings("unchecked")
	public
	RpcResponse setTransportProtocol(
		RpcRequest	rpcReq
	) {
		if ( segIo == null ) {
			return	handler
				.	serverError(
					rpcReq,
					STR_NO_AVAILABLE_SEGMENT_IO
				);
		}
		ProtocolType	type = ProtocolType.UDP;
		ConnectionMode	mode = ConnectionMode.PASSIVE;
		//----------------------------------
		// reqMap = {
		//		"protocolType": "[protocolType.toString()]",
		//		"connectionMode": "[connectionMode.toString()]"
		// }
		//----------------------------------
		try {
			Map< String, Object > reqMap =
				(Map< String, Object >)
				rpcReq.	getParams();
			String	strType =
				(String)reqMap.get( "protocolType" );
			String	strMode =
				(String)reqMap.get( "connectionMode" );
			// valueOf needs the exact constant name, case included, so a differently cased or
			// missing value fails and is answered as invalidParams.
			type =
				ProtocolType
					.	valueOf(
						strType
					);
			mode =
				ConnectionMode
					.	valueOf(
						strMode
					);
		}
		catch (	Exception ex ) {
			return	handler
				.	invalidParams(
					rpcReq,
					ex.getMessage()
				);
		}
		try {
			segIo.setTransportProtocol(
				type,
				mode
			);
			return	handler
				.	createSuccessResponse(
					rpcReq,
					true
				);
		}
		catch (	Exception ex ) {
			return	handler
				.	serverError(
					rpcReq,
					ex.getMessage()
				);
		}
	}
	@SuppressWarnings("unchecked")
	public
	RpcResponse setMulticastAddress(
		RpcRequest	rpcReq
	) {
		if ( segIo == null ) {
			return	handler
				.	serverError(
					rpcReq,
					STR_NO_AVAILABLE_SEGMENT_IO
				);
		}
		String	mcAddr = null;
		//----------------------------------
		// reqMap = {
		//		"multicastAddress": "[multicastAddress]"
		// }
		//----------------------------------
		try {
			Map< String, Object > reqMap =
				(Map< String, Object >)
				rpcReq.	getParams();
			// The value is passed on unchecked; only params that are not a map, or a value that is
			// not a string, fail here, and a missing key hands null to SegmentIo.
			mcAddr =
				(String)reqMap.get( "multicastAddress" );
		}
		catch (	Exception ex ) {
			return	handler
				.	invalidParams(
					rpcReq,
					ex.getMessage()
				);
		}
		try {
			segIo .	setMulticastAddress(
				mcAddr
			);
			return	handler
				.	createSuccessResponse(
					rpcReq,
					true
				);
		}
		catch (	Exception ex ) {
			return	handler
				.	serverError(
					rpcReq,
					ex.getMessage()
				);
		}
	}
	public
	RpcResponse configureDefaultRenderer(
		RpcRequest	rpcReq
	) {
		if ( segIo == null ) {
			return	handler
				.	serverError(
					rpcReq,
					STR_NO_AVAILABLE_SEGMENT_IO
				);
		}
		try {
			// Takes no parameters, so the only failures are a missing SegmentIo or an exception
			// from SegmentIo itself.
			segIo .	configureDefaultRenderer();
			return	handler
				.	createSuccessResponse(
					rpcReq,
					true
				);
		}
		catch (	Exception ex ) {
			return	handler
				.	serverError(
					rpcReq,
					ex.getMessage()
				);
		}
	}
	public
	RpcResponse setPreviewer(
			RpcRequest	rpcReq
	) {
		if ( segIo == null ) {
			return	handler
					.	serverError(
							rpcReq,
							STR_NO_AVAILABLE_SEGMENT_IO
					);
		}
		try {
			segIo .	setPreviewer();
			return	handler
					.	createSuccessResponse(
							rpcReq,
							true
					);
		}
		catch (	Exception ex ) {
			return	handler
					.	serverError(
							rpcReq,
							ex.getMessage()
					);
		}
	}
	@SuppressWarnings("unchecked")
	public
	RpcResponse setLiveSource(
			RpcRequest	rpcReq
	) {
		if ( segIo == null ) {
			return	handler
					.	serverError(
							rpcReq,
							STR_NO_AVAILABLE_SEGMENT_IO
					);
		}
		boolean	isLive = false;
		//----------------------------------
		// reqMap = {
		//		"isLiveSource": "[true | false]"
		// }
		//----------------------------------
		try {
			Map< String, Object > reqMap =
					(Map< String, Object >)
							rpcReq.	getParams();
			String value =
					(String)reqMap.get( "isLiveSource" );
			// parseBoolean yields true only for "true" ignoring case: "TRUE" gives true, while
			// "yes" or a missing key gives false rather than an invalidParams answer.
			isLive =
				Boolean.parseBoolean( value );
		}
		catch (	Exception ex ) {
			return	handler
					.	invalidParams(
							rpcReq,
							ex.getMessage()
					);
		}
		try {
			segIo .	setLiveSource(
					isLive
			);
			return	handler
					.	createSuccessResponse(
							rpcReq,
							true
					);
		}
		catch (	Exception ex ) {
			return	handler
					.	serverError(
							rpcReq,
							ex.getMessage()
					);
		}
	}
	/**
	 * Package-level access to the current SegmentIo; null before the first reset.
	 */
	SegmentIo getSegmentIo() {
		return	segIo;
	}
	private
	Map< String, Object >
	newOutputStreamFormatMap(
		List< StreamFormat > lsOutFmt
	) {
		// Wraps the texts under a single formatList key, so output lists answer with a map while
		// device lists answer with a plain list.
		Map< String, Object >	map =
			new TreeMap< String, Object >();
		List< String > lsString =
			new ArrayList< String >();
		for (	StreamFormat outFmt : lsOutFmt
		) {
			lsString.add( outFmt.toString() );
		}
		map.put( "formatList", lsString );
		return	map;
	}
	/**
	 * Reads the cached video formats: negative means no format, and anything else outside the
	 * cache, including a cache never filled, is rethrown with the unavailable-format text.
	 */
	private
	StreamFormat getVideoStreamFormat(
		int	fmtIdx
	) {
		try {
			StreamFormat stmFmt = null;
			if ( fmtIdx >= 0 ) {
				stmFmt =
					lsVidFmt.get(fmtIdx);
			}
			return	stmFmt;
		}
		catch ( Exception ex ) {
			throw new RuntimeException(
					STR_VIDEO_FORMAT_UNAVAILABLE,
					ex
			);
		}
	}
	private
	StreamFormat getAudioStreamFormat(
		int	fmtIdx
	) {
		// Same rules as the video lookup, against the cached audio formats.
		try {
			StreamFormat stmFmt = null;
			if ( fmtIdx >= 0 ) {
				stmFmt =
						lsAudFmt.get(fmtIdx);
			}
			return	stmFmt;
		}
		catch ( Exception ex ) {
			throw new RuntimeException(
					STR_AUDIO_FORMAT_UNAVAILABLE,
					ex
			);
		}
	}
}
