/*
 * Answers RPC requests about input video and audio devices. Each list request fetches the current
 * list from DeviceInfoManager, caches it here and returns it as maps, and the index-based lookups
 * used by other handlers resolve against that cached list. A client therefore has to request a
 * list before configuring by index; until then the lists are empty and any non-negative index
 * fails. Positions in a list response match the positions these lookups use.
 */
package com.bralevio.core.system.rpc;

import com.bralevio.api.stream.DeviceInfo;
import com.bralevio.api.stream.DeviceInfoManager;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.system.rpc.RpcRequest;
import com.bralevio.api.system.rpc.RpcResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SvrDeviceInfoManager {
	private static final String STR_VIDEO_DEVICE_UNAVAILABLE =
			"The selected video device is unavailable now.";
	private static final String STR_VIDEO_FORMAT_UNAVAILABLE =
			"The selected video format is unavailable in the video device.";
	private static final String STR_AUDIO_DEVICE_UNAVAILABLE =
			"The selected audio device is unavailable now.";
	private static final String STR_AUDIO_FORMAT_UNAVAILABLE =
			"The selected audio format is unavailable in the audio device.";
	private RequestHandler				handler     = null;
	/**
	 * Cached device lists, empty at construction and replaced on every list request.
	 */
	private List< DeviceInfo >			inVidDevList = null;
	private List< DeviceInfo >			inAudDevList = null;
	public
	SvrDeviceInfoManager(
		RequestHandler	handler
	) {
		this.handler = handler;
		inVidDevList =
			new ArrayList< DeviceInfo >();
		inAudDevList =
			new ArrayList< DeviceInfo >();
	}
	public
	RpcResponse getInputVideoDeviceInfoList(
		RpcRequest	rpcReq
	) {
		DeviceInfoManager	devMgr =
			DeviceInfoManager .	getInstance();
		inVidDevList =
			devMgr .	getInputVideoDeviceInfoList();
		List< Map< String, Object > >	list =
			newDeviceInfoList( inVidDevList );
		RpcResponse	rpcRes =
			handler.createResponseWithResult(
				rpcReq,
				list
			);
		return	rpcRes;
	}
	public
	RpcResponse getInputAudioDeviceInfoList(
		RpcRequest	rpcReq
	) {
		DeviceInfoManager	devMgr =
			DeviceInfoManager .	getInstance();
		inAudDevList =
			devMgr .	getInputAudioDeviceInfoList();
		List< Map< String, Object > >	list =
			newDeviceInfoList( inAudDevList );
		RpcResponse	rpcRes =
			handler.createResponseWithResult(
				rpcReq,
				list
			);
		return	rpcRes;
	}
	/**
	 * A negative devIdx yields null, selecting no device; an index past the end or any other
	 * failure is rethrown with the unavailable-device text. With two cached devices, 1 returns the
	 * second and 2 throws.
	 */
	DeviceInfo getInputVideoDeviceInfo(
		int	devIdx
	) {
		try {
			DeviceInfo devInf = null;
			if ( devIdx >= 0 ) {
				devInf =
					inVidDevList.get(devIdx);
			}
			return	devInf;
		}
		catch ( Exception ex ) {
			throw new RuntimeException(
				STR_VIDEO_DEVICE_UNAVAILABLE,
				ex
			);
		}
	}
	/**
	 * Only devIdx is checked for sign, so with a valid device a negative fmtIdx still reaches
	 * List.get and is reported as an unavailable format.
	 */
	StreamFormat getInputVideoDeviceFormat(
		int	devIdx,
		int	fmtIdx
	) {
		try {
			StreamFormat stmFmt = null;
			if ( devIdx >= 0 ) {
				DeviceInfo devInf =
					inVidDevList.get(devIdx);
				stmFmt =
					devInf.	getOutputFormatList()
						.	get(fmtIdx);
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
	/**
	 * Same rules as the video lookups, applied to the cached audio list.
	 */
	DeviceInfo getInputAudioDeviceInfo(
		int	devIdx
	) {
		try {
			DeviceInfo devInf = null;
			if ( devIdx >= 0 ) {
				devInf =
					inAudDevList.get(devIdx);
			}
			return	devInf;
		}
		catch ( Exception ex ) {
			throw new RuntimeException(
				STR_AUDIO_DEVICE_UNAVAILABLE,
				ex
			);
		}
	}
	StreamFormat getInputAudioDeviceFormat(
		int	devIdx,
		int	fmtIdx
	) {
		try {
			StreamFormat stmFmt = null;
			if ( devIdx >= 0 ) {
				DeviceInfo devInf =
					inAudDevList.get(devIdx);
				stmFmt =
					devInf.	getOutputFormatList()
						.	get(fmtIdx);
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
	/**
	 * Each device becomes a sorted map with deviceName, its text form, and formatList, its output
	 * formats as text; a device with two formats gives one map whose formatList holds two strings.
	 */
	private
	List< Map< String, Object > >
	newDeviceInfoList(
		List< DeviceInfo >	list
	) {
		List< Map< String, Object > > lsMap =
			new ArrayList< Map< String, Object > >();
		for (	DeviceInfo	devInf : list
		) {
			Map< String, Object > map =
				new TreeMap< String, Object >();
			map	.	put(
				"deviceName",
				devInf.	toString()
			);
			map	.	put(
				"formatList",
				newStreamFormatList
				(	devInf
				)
			);
			lsMap.add (
				map
			);
		}
		return	lsMap;
	}
	private
	List< String >
	newStreamFormatList(
		DeviceInfo	devInf
	) {
		List< String > lsString =
			new ArrayList< String >();
		List< StreamFormat > lsOutFmt =
			devInf.	getOutputFormatList();
		for (	StreamFormat	outFmt : lsOutFmt
		) {
			lsString .	add(
				outFmt.toString()
			);
		}
		return	lsString;
	}
}
