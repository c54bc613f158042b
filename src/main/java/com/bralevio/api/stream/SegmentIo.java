package com.bralevio.api.stream;

import com.bralevio.api.system.ExternalConsole;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.core.stream.OutputUtility;
import com.bralevio.protocol.StreamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Maintains input parameters and output parameters for segment input/output.
 */
public class SegmentIo {

	/**
	 * A format of the string that indicates mapping of a input parameter
	 * list as source and a output parameter list as sink.
	 */
	private static final String TO_STRING_FORMAT = "%s -> %s";
	
	/**
	 * A format of the numbered description.
	 */
	private static final String NUMBERED_DESC_FORMAT = "%s - %d";
	
	/**
	 * A description string for description field at the setup dialog.
	 */
	private String desc = null;
	
	/**
	 * A list of input parameter.
	 * Each segment requires at least a source input but can allow
	 * multiple inputs.
	 */
	private List<IoParam> lsInPrm = null;
	
	/**
	 * A list of output parameter.
	 */
	private List<IoParam> lsOutPrm = null;	

	/**
	 * Create this instance with initializing member objects.
	 */
	public SegmentIo() { 
		lsInPrm = new ArrayList<IoParam>();
		lsOutPrm = new ArrayList<IoParam>();
	}
	
	/**
	 * Create this instance with specified lists of input/output
	 * parameter.
	 * @param lsInPrm a list of input parameters.
	 * Each segment requires at least a source input but can allow
	 * multiple inputs.
	 * @param lsOutPrm a list of output parameters.
	 */
	public SegmentIo(List<IoParam> lsInPrm, List<IoParam> lsOutPrm){
		// Fresh lists are made so that later adds and removes by the caller on its own lists do
		// not reach this instance.
		this.lsInPrm = new ArrayList<IoParam>();
		this.lsOutPrm = new ArrayList<IoParam>();
		
		copyIoParamList(lsInPrm, this.lsInPrm);
		copyIoParamList(lsOutPrm, this.lsOutPrm);
	}
	
	/**
	 * Create this instance with the specified source file I/O parameters
	 * instance.
	 * @param srcSegIo A source file I/O parameters.
	 * The specified source data is copied to this instance.
	 */
	public SegmentIo(SegmentIo srcSegIo) {
		// A null description stays null, so the copy falls back to its first input's description,
		// the same as the source instance.
		if (srcSegIo.desc != null) {
			desc = new String(srcSegIo.desc);
		}
		
		lsInPrm = new ArrayList<IoParam>();
		lsOutPrm = new ArrayList<IoParam>();
		
		// Each entry is rebuilt through the IoParam copy constructor, so the two instances hold
		// separate IoParam objects and separate lists.
		copyIoParamList(srcSegIo.getInputParamList(), lsInPrm);
		copyIoParamList(srcSegIo.getOutputParamList(), lsOutPrm);
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String str = String.format(TO_STRING_FORMAT,
									toString(lsInPrm), toString(lsOutPrm));
		return str;
	}

	/**
	 * Sets file name source file.
	 * @param fileName A media file name of the source file.
	 */
	public void configureSourceFile(String fileName) {
		IoParam inPrm = null;
		StreamFormat stmFmt = null;
		
		if (fileName == null) {
			return;
		}
		
		// Remove current settings.
		removeInputParams();
		
		// Get media IO format for the specified fileName extension.
		stmFmt = VideoFormat.getFileFormat(fileName);
		// Video formats are tried before audio for the file name. If neither matches, the input
		// list has already been cleared and stays empty.
		if (stmFmt == null) {
			stmFmt = AudioFormat.getFileFormat(fileName);
			if (stmFmt == null) {
				return;
			}
		}
		
		// Create Media IO map.
		inPrm = new IoParam();
		inPrm.setString("streamIoType", IoType.FILE.toString());
		inPrm.setString("streamName", fileName);

		// Set Media IO format to file I/O map.
		stmFmt.copyToParamMap(inPrm);
		
		// Set decoder parameters.
		setDecoderParams(inPrm);
		
		// Add to input parameter list.
		addInputParam(inPrm);
	}

	/**
	 * Sets file name and file format to the sink file.
	 * @param fileName A media file name of the sink file.
	 * @param outFmt A format of the sink file.
	 * @param wmpName A WMP File name that specifies the WM attributes for the
	 * Windows Media file.
	 */
	public void configureSinkFile(String fileName, IoFormat outFmt, String wmpName) {
		IoParam outPrm = null;
		StreamFormat stmFmt = null;
		
		// Remove current settings.
		removeOutputParams();
		
		// Create a new file out parameters.
		outPrm = new IoParam();
		outPrm.setString("streamIoType", IoType.FILE.toString());
		outPrm.setString("streamName", fileName);
		if (wmpName != null) {
			outPrm.setString("wmProfile", wmpName);
		}
		
		// Set media format to the parameters.
		stmFmt = new StreamFormat(outFmt, 0);
		stmFmt.copyToParamMap(outPrm);

		// Add file out to the output parameter list.
		addOutputParam(outPrm);
	}
	
	/**
	 * Creates the I/O attributes for the DeviceInfo.
	 * @param vidDev The DeviceInfo for video.
	 * @param audDev The DeviceInfo for audio.
	 * A StreamFormat provided by each the DeviceInfo is used to define
	 * a capture format for the device.
	 */
	public void configureInputDevice(DeviceInfo vidDev, DeviceInfo audDev) {

		// Remove current I/O attribute settings.
		removeInputParams();
		
		// Add I/O attributes for video device.
		if (vidDev != null) {
			// Video is added before audio, so a video device ends up as the first input.
			// getDescription and isSystemMixerPreferable read only that first entry.
			addInputDevice(vidDev, null);
		}
		
		// Add I/O attributes for audio device.
		if (audDev != null) {
			addInputDevice(audDev, null);
		}
	}

	
	/**
	 * Creates the I/O attributes for the DeviceInfo and the StreamFormat.
	 * @param vidDev The DeviceInfo for video.
	 * @param vidFmt The StreamFormat for video
	 * This specifies a capture format for the video device.
	 * @param audDev The DeviceInfo for audio.
	 * @param audFmt The StreamFormat for audio
	 * This specifies a capture format for the audio device.
	 */
	public void configureInputDevice(DeviceInfo vidDev, StreamFormat vidFmt, DeviceInfo audDev, StreamFormat audFmt) {

		// Remove current I/O attribute settings.
		removeInputParams();
		
		// Add I/O attributes for video device.
		if (vidDev != null) {
			addInputDevice(vidDev, vidFmt);
		}
		
		// Add I/O attributes for audio device.
		if (audDev != null) {
			addInputDevice(audDev, audFmt);
		}
	}

	/**
	 * Adds an input device.
	 * @param devInf The DeviceInfo for video or audio.
	 * @param stmFmt The StreamFormat for video or audio.
	 */
	public void addInputDevice(DeviceInfo devInf, StreamFormat stmFmt) {
		IoParam inPrm = null;
		
		// Get the I/O name for the specified device.
		String ioName = devInf.getIoName();
		
		// Set the device name.
		inPrm = new IoParam();
		inPrm.setString("streamIoType", IoType.DEVICE.toString());
		inPrm.setString("streamName", ioName);
		inPrm.setString("deviceId", devInf.getDeviceId());
		
		// Get the default I/O format for the specified device.
		if (stmFmt == null) {
			// Without an explicit format the device default is used, so a format is always copied
			// below.
			stmFmt = devInf.getDefaultOutputFormat();
		}
		
		// Set media input format to file I/O map.
		stmFmt.copyToParamMap(inPrm);

		// Set decoder parameters.
		setDecoderParams(inPrm);

		// This runs after the format is copied because setMfConnectionParams reads the IoFormat
		// from inPrm. Only the input named exactly "MF External Source" gets connection
		// parameters.
		if (ioName.equals("MF External Source")) {
			// Set the connection parameters to the IoParam.
			setMfConnectionParams(inPrm);
		}

		// Add to input parameter list.
		addInputParam(inPrm);
	}
	
	/**
	 * Creates the I/O attributes for the DeviceInfo.
	 * @param vidDev The DeviceInfo for video.
	 * @param audDev The DeviceInfo for audio.
	 * A StreamFormat provided by each the DeviceInfo is used to define
	 * a capture format for the device.
	 */
	public void configureOutputDevice(DeviceInfo vidDev, DeviceInfo audDev) {

		// Remove current I/O attribute settings.
		removeOutputParams();
		
		// Add I/O attributes for video device.
		if (vidDev != null) {
			addOutputDevice(vidDev, null);
		}
		
		// Add I/O attributes for audio device.
		if (audDev != null) {
			addOutputDevice(audDev, null);
		}
	}

	
	/**
	 * Creates the I/O attributes for the DeviceInfo and the StreamFormat.
	 * @param vidDev The DeviceInfo for video.
	 * @param vidFmt The StreamFormat for video
	 * This specifies a capture format for the video device.
	 * @param audDev The DeviceInfo for audio.
	 * @param audFmt The StreamFormat for audio
	 * This specifies a capture format for the audio device.
	 */
	public void configureOutputDevice(DeviceInfo vidDev, StreamFormat vidFmt, DeviceInfo audDev, StreamFormat audFmt) {

		// Remove current I/O attribute settings.
		removeOutputParams();
		
		// Add I/O attributes for video device.
		if (vidDev != null) {
			addOutputDevice(vidDev, vidFmt);
		}
		
		// Add I/O attributes for audio device.
		if (audDev != null) {
			addOutputDevice(audDev, audFmt);
		}
	}

	/**
	 * Adds an output device.
	 * @param devInf The DeviceInfo for video or audio.
	 * @param stmFmt The StreamFormat for video or audio.
	 */
	public void addOutputDevice(DeviceInfo devInf, StreamFormat stmFmt) {
		IoParam outPrm = null;
		List<StreamFormat> lsInFmt = null;
		
		MfsNode mfs = MfsNode.getInstance();
		ExternalConsole cnsl = mfs.getExternalConsole();

		// Get the name of the playout module, if the console is available.
		String playoutName = null;
		if (cnsl != null && cnsl.isAvailable()) {
			playoutName = cnsl.getPlayoutModuleName();
		}

		// Get the I/O name for the specified device.
		String ioName = devInf.getIoName();

		// Use the default renderer if the device is the playout module.
		if (playoutName != null && playoutName.equals(ioName)) {
			// configureDefaultRenderer clears the whole output list. Any output added earlier in
			// the same configure call is dropped, and only the renderer entry remains.
			configureDefaultRenderer();
			return;
		}
		
		// Set the device name.
		outPrm = new IoParam();
		outPrm.setString("streamIoType", IoType.DEVICE.toString());
		outPrm.setString("streamName", devInf.getIoName());
		outPrm.setString("deviceId", devInf.getDeviceId());
		
		// Get the default I/O format for the specified device.
		if (stmFmt == null) {
			lsInFmt = devInf.getInputFormatList();
			// The first entry of the device's input format list serves as its default, so that
			// list must not be empty when no format is given.
			stmFmt = lsInFmt.get(0);
		}

		// Set media input format to file I/O map.
		stmFmt.copyToParamMap(outPrm);

		// Only the output named exactly "MF External Connector" gets connection parameters and the
		// viewer flag.
		if (ioName.equals("MF External Connector")) {
			// Set the connection parameters to the IoParam.
			setMfConnectionParams(outPrm);
			// Set the useViewer parameter to true.
			outPrm.setBoolean("useViewer", true);
		}

		// Add to the output parameter list.
		addOutputParam(outPrm);
	}
	
	/**
	 * Creates the I/O attributes for the incoming stream.
	 * @param stmInf The network stream object which contains the encoder's output information.
	 */
	public void configureIncomingStream(StreamInfo stmInf) {
		List<IoParam> lsIoPrm;
		
		if (stmInf == null) {
			return;
		}

		// Remove current I/O attribute settings.
		removeInputParams();
		
		// Each restored parameter set is rebuilt by addIncomingStream, so the list returned from
		// stmInf is not itself stored.
		lsIoPrm = stmInf.restoreIoParamList();
		for (int i = 0; i < lsIoPrm.size(); i++) {
			IoParam inPrm = lsIoPrm.get(i);
			addIncomingStream(inPrm);
		}
	}

	/**
	 * Adds an incoming network stream.
	 * @param srcPrm The IoParam of the encoder's output information.
	 */
	public void addIncomingStream(IoParam srcPrm) {
		
		if (srcPrm == null) {
			return;
		}
		
		// The round trip through the external form builds a new IoParam, so srcPrm is left
		// unchanged.
		String externalForm = srcPrm.toExternalForm();
		
		// Set the source parameters.
		IoParam inPrm = new IoParam();
		inPrm.applyExternalForm(externalForm);
		// The IO type is set after applyExternalForm so that the value taken from the sender's
		// form is replaced by NETWORK.
		inPrm.setString("streamIoType", IoType.NETWORK.toString());

		// Set decoder parameters.
		setDecoderParams(inPrm);

		// Set the destination parameters.
		SystemProperty sp = SystemProperty.getCurrentProperty();
		
		inPrm.setString("destinationNodeId", sp.getNodeId().toString());
		inPrm.setString("destinationNodeAddress", sp.getSysLocalIpAddrWoScopeId());
		inPrm.setInteger("mfsStmSktRcvBuf", sp.getStmSocketReceiveBuffer());
		
		// A destination port is announced only when the sender is not in passive mode; otherwise
		// the key is left unset.
		boolean isRcvCon = srcPrm.getBoolean("isPassiveMode");
		if (!isRcvCon) {
			inPrm.setInteger("destinationPortNumber", sp.getStmStreamPortNumber());
		}
		
		// Set other parameters.
		boolean isOutput = false;
		// Inputs pass false, so queue length and buffer count are stored but payloadSize is not.
		setPacketIOParams(inPrm, isOutput);
		
		// Add to input parameter list.
		addInputParam(inPrm);
	}
	
	/**
	 * Gets a list of StreamFormat which are available for the output format
	 * candidates.
	 * @return a list of the StreamFormat as the output format candidates.
	 */
	public List<StreamFormat> getOutputVideoFormatList() {
		List<StreamFormat> lsFmt = OutputUtility.getOutputVideoFormatList(this);
		return lsFmt;
	}

	/**
	 * Gets a list of StreamFormat which are available for the output format
	 * candidates.
	 * @return a list of the StreamFormat as the output format candidates.
	 */
	public List<StreamFormat> getOutputAudioFormatList() {
		List<StreamFormat> lsFmt = OutputUtility.getOutputAudioFormatList(this);
		return lsFmt;
	}

	/**
	 * Creates the I/O attributes for the StreamFormat.
	 * @param vidFmt The StreamFormat for video
	 * This specifies a capture format for the video device.
	 * @param audFmt The StreamFormat for audio
	 * This specifies a capture format for the audio device.
	 */
	public void configureOutgoingStream(StreamFormat vidFmt, StreamFormat audFmt) {

		// Remove current I/O attribute settings.
		removeOutputParams();
		
		// Add I/O attributes for the video and/or audio stream.
		if (vidFmt != null && audFmt != null) {
			// When both formats are null, the output list is left empty.
			addOutgoingStream(vidFmt);
			addOutgoingStream(audFmt);
		} else if (vidFmt != null && audFmt == null) {
			addOutgoingStream(vidFmt);
		} else if (vidFmt == null && audFmt != null) {
			addOutgoingStream(audFmt);
		}
	}

	/**
	 * Adds an outgoing network stream.
	 * @param stmFmt The StreamFormat for the source.
	 */
	public void addOutgoingStream(StreamFormat stmFmt) {
		IoParam outPrm = new IoParam();
		
		// Set the source parameters.
		SystemProperty sp = SystemProperty.getCurrentProperty();
		
		outPrm.setString("streamIoType", IoType.NETWORK.toString());
		outPrm.setString("sourceNodeId", sp.getNodeId().toString());
		outPrm.setString("sourceNodeAddress", sp.getSysLocalIpAddrWoScopeId());
		outPrm.setInteger("mfsStmSktSndBuf", sp.getStmSocketSendBuffer());
		// These are UDP defaults; setTransportProtocol can later rewrite them on every output.
		outPrm.setString("transportProtocol", "UDP");
		outPrm.setString("isPassiveMode", "true");
		outPrm.setInteger("ttl", sp.getStmStreamTtl());
		
		stmFmt.copyToParamMap(outPrm);
		
		// Set other parameters.
		boolean isOutput = true;
		setPacketIOParams(outPrm, isOutput);
		
		// Add to output parameter list.
		addOutputParam(outPrm);
	}
	
	/**
	 * Sets transport protocol.
	 * @param type The protocol type.
	 * @param mode The connection mode.
	 */
	public void setTransportProtocol(ProtocolType type, ConnectionMode mode) {
		
		// Change the protocol type for the output IoParams.
		SystemProperty sp = SystemProperty.getCurrentProperty();
		// This changes only the outputs present now, so it must be called after the outputs are
		// configured. Any type other than TCP becomes UDP.
		for (IoParam outPrm : lsOutPrm) {
			if (type == ProtocolType.TCP) {
				outPrm.setString("transportProtocol", "TCP");
				boolean isPassiveMode = false;
				// Every mode other than PASSIVE is treated as active, and an active connection
				// gets no sourcePortNumber.
				if (mode == ConnectionMode.PASSIVE) {
					isPassiveMode = true;
				} 
				outPrm.setBoolean("isPassiveMode", isPassiveMode);
				if (isPassiveMode) {
					outPrm.setInteger("sourcePortNumber", sp.getStmStreamPortNumber());
				}
			} else {
				outPrm.setString("transportProtocol", "UDP");
				outPrm.setString("isPassiveMode", "true");
				outPrm.setInteger("ttl", sp.getStmStreamTtl());
			}
		}
		
		return;
	}

	/**
	 * Sets multicast IP address.
	 * @param mcAddr multicast IP address.
	 */
	public void setMulticastAddress(String mcAddr) {
		// Set the multicast address and port for the output IoParams.
		SystemProperty sp = SystemProperty.getCurrentProperty();
		// All outputs share the one stream port, and only outputs already in the list are updated.
		int dstPort = sp.getStmStreamPortNumber();			

		for (IoParam outPrm : lsOutPrm) {
			outPrm.setString("multicastIpAddress", mcAddr);
			outPrm.setInteger("destinationPortNumber", dstPort);
		}
		
		return;		
	}

	/**
	 * Creates the I/O attributes for the mixer.
	 * @param desc The mixer stream name and description.
	 * @param vidFmt The StreamFormat for the video.
	 * @param audFmt The StreamFormat for the audio.
	 */
	public void configureStreamingMixer(String desc, StreamFormat vidFmt, StreamFormat audFmt) {

		// Remove current I/O attribute settings.
		removeInputParams();

		// Add the streaming mixer's video and audio stream parameters.
		addStreamingMixer(desc, vidFmt);
		// addStreamingMixer skips a null format, so a mixer with only video or only audio gets a
		// single input.
		addStreamingMixer(desc, audFmt);
	}

	/**
	 * Adds an input mixer.
	 * @param desc The mixer stream name and description.
	 * @param stmFmt The StreamFormat of the mixer stream.
	 */
	public void addStreamingMixer(String desc, StreamFormat stmFmt) {
		IoParam inPrm;
		
		if (desc == null || stmFmt == null) {
			return;
		}
		
		// Set the source parameters.
		inPrm = new IoParam();
		inPrm.setString("streamIoType", IoType.MIXER.toString());
		inPrm.setString("streamName", desc);
		inPrm.setString("streamDescription", desc);
		stmFmt.copyToParamMap(inPrm);

		// Set decoder parameters.
		setDecoderParams(inPrm);

		// Add to input parameter list.
		addInputParam(inPrm);
	}

	/**
	 * Sets the preferred mixer input.
	 * @param ioName The I/O name of the mixer input.
	 */
	public void configureMixerInput(String ioName) {

		// Remove current I/O attribute settings.
		removeOutputParams();

		// Check the user preference.
		MixerSourceManager manager = MixerSourceManager.getInstance();
		String sysMixIoName = manager.getSystemMixerIoName();
		// The inputs must be configured before this call, because isSystemMixerPreferable judges
		// the first input's video size. A system mixer that is too large is replaced by the
		// default renderer.
		if (sysMixIoName.equals(ioName) && !isSystemMixerPreferable()) {
			configureDefaultRenderer();
			return;
		}
		
		// Set the output I/O name.
		IoParam outPrm = new IoParam();
		outPrm.setString("streamIoType", IoType.MIXER.toString());
		outPrm.setString("streamName", ioName);
		
		// Set the default output I/O attributes.
		StreamFormat stmFmt = new StreamFormat(IoFormat.DEFAULT, 0);
		stmFmt.copyToParamMap(outPrm);
		
		// Add to the output parameter list.
		addOutputParam(outPrm);
	}
	
	/**
	 * Sets the preferred playout module.
	 */
	public void setPreferredPlayoutModule() {
		
		PreferredPlayoutModule.PlayoutModule module = PreferredPlayoutModule.getPlayoutModule();
		if (module == PreferredPlayoutModule.PlayoutModule.SYSTEM_MIXER) {
			MixerSourceManager manager = MixerSourceManager.getInstance();
			String ioName = manager.getSystemMixerIoName();
			configureMixerInput(ioName);				
		} else {
			configureDefaultRenderer();
		}
	}

	/**
	 * Sets the default renderer frame.
	 */
	public void configureDefaultRenderer() {
		String ioName = null;
		MfsNode mfs = MfsNode.getInstance();

		// Remove current output settings.
		removeOutputParams();

		// Get the console instance, if its available.
		ExternalConsole vwr = mfs.getExternalConsole();
		// With no available console the stream name stays null.
		if (vwr != null && vwr.isAvailable()) {
			ioName = vwr.getPlayoutModuleName();
		}

		// Set the output I/O name.
		IoParam outPrm = new IoParam();
		outPrm.setString("streamIoType", IoType.RENDERER.toString());
		outPrm.setString("streamName", ioName);
		outPrm.setBoolean("useViewer", true);

		// Check the aspect ratio value.
		for (IoParam inPrm : lsInPrm) {
			int aspectRatioX = inPrm.getInteger("aspectRatioX");
			int aspectRatioY = inPrm.getInteger("aspectRatioY");
			if (aspectRatioX > 0 && aspectRatioY > 0) {
				outPrm.setInteger("aspectRatioX", aspectRatioX);
				outPrm.setInteger("aspectRatioY", aspectRatioY);
				break;
			}
		}
		
		// Set the default output I/O attributes.
		StreamFormat stmFmt = new StreamFormat(IoFormat.DEFAULT, 0);
		stmFmt.copyToParamMap(outPrm);

		// These keys are removed after the default format is copied, so none of them reaches the
		// renderer output whatever the copy wrote.
		outPrm.removeParameter("streamBitRate");
		outPrm.removeParameter("payloadSize");
		outPrm.removeParameter("numSampleBuffers");
		outPrm.removeParameter("queueLength");

		// Add to the output parameter list.
		addOutputParam(outPrm);
	}

	/**
	 * Sets the preferred previewer module.
	 */
	public void setPreferredPreviewerModule() {
		IoType ioType = null;
		String ioName = null;

		PreferredPlayoutModule.PlayoutModule module = PreferredPlayoutModule.getPlayoutModule();
		if (module == PreferredPlayoutModule.PlayoutModule.SYSTEM_MIXER) {
			ioType = IoType.MIXER;
			MixerSourceManager manager = MixerSourceManager.getInstance();
			ioName = manager.getSystemMixerIoName();
			setPreviewer(ioType, ioName);
		} else {
			setPreviewer();
		}
	}

	/**
	 * Sets the preferred previewer module.
	 * @param ioType The IoType for the renderer.
	 * @param ioName The I/O name for the renderer.
	 */
	public void setPreviewer(IoType ioType, String ioName) {
		boolean isStmVwrUsed = false;

		MixerSourceManager manager = MixerSourceManager.getInstance();
		String sysMixIoName = manager.getSystemMixerIoName();
		// The system mixer falls back to the renderer viewer when its size limit rules it out. Any
		// other name is always applied as given.
		if (sysMixIoName.equals(ioName)) {
			boolean isPreferable = isSystemMixerPreferable();
			if (!isPreferable) {
				setPreviewer();
				isStmVwrUsed = true;
			}
		}
		
		if (!isStmVwrUsed) {
			// Only outputs already present get the viewer settings, so outputs must be configured
			// first.
			for (IoParam outPrm : getOutputParamList()) {
				outPrm.setBoolean("useViewer", true);
				outPrm.setString("viewerIoType", ioType.toString());
				outPrm.setString("viewerStreamName", ioName);
			}
		}
	}

	/**
	 * Sets the playout module to the renderer module.
	 */
	public void setPreviewer() {
		// Set the renderer to be the viewer.
		MfsNode mfs = MfsNode.getInstance();
		ExternalConsole console = mfs.getExternalConsole();
		
		IoType ioType = IoType.RENDERER;
		String ioName = null;
		if (console != null && console.isAvailable()) {
			ioName = console.getPlayoutModuleName();
		}
		for (IoParam outPrm : getOutputParamList()) {
			outPrm.setBoolean("useViewer", true);
			outPrm.setString("viewerIoType", ioType.toString());
			outPrm.setString("viewerStreamName", ioName);
		}
	}

	/**
	 * Gets description string.
	 * @return description string.
	 */
	public String getDescription() {
		String retDesc = null;
		
		// An explicit description wins; otherwise the first input's description is used. With
		// neither, the result is null.
		if (desc != null) {
			retDesc = desc;
		} else if (lsInPrm.size() > 0) {
			IoParam inPrm = lsInPrm.get(0);
			if (inPrm != null) {
				retDesc = inPrm.getDescription();
			}
		}
		
		return retDesc;
	}
	
	/**
	 * Sets description string.
	 * @param desc description string.
	 */
	public void setDescription(String desc) {
		boolean isExisting;
		
		// The description must not be null while any performer is registered, since
		// isExistingDescription calls equals on it.
		isExisting = isExistingDescription(desc);
		if (isExisting) {
			String numberedDesc = null;
			int n = 1;
			
			do {
				// Numbers start at 1 and rise until a free name is found. For example, if "Camera"
				// and "Camera - 1" exist, the result is "Camera - 2".
				numberedDesc = String.format(NUMBERED_DESC_FORMAT, desc, n++);
				isExisting = isExistingDescription(numberedDesc);
			} while (isExisting);
			
			this.desc = numberedDesc;
		} else {
			this.desc = desc;
		}
	}

	/**
	 * Sets description to both input and output IoParams.
	 * @param desc description string.
	 */
	public void copyDescriptionToAll(String desc) {
		// Unlike setDescriptionToAll, the text is used as given, with no check against existing
		// descriptions.
		this.desc = desc;
		for (IoParam inPrm : lsInPrm) {
			inPrm.setDescription(desc);
		}
		for (IoParam outPrm : lsOutPrm) {
			outPrm.setDescription(desc);
		}
	}
	
	/**
	 * Sets description to both input and output IoParams.
	 * @param desc description string.
	 */
	public void setDescriptionToAll(String desc) {
		setDescription(desc);
		// The value is re-read so that any numbered suffix added by setDescription reaches every
		// IoParam.
		desc = getDescription();
		for (IoParam inPrm : lsInPrm) {
			inPrm.setDescription(desc);
		}
		for (IoParam outPrm : lsOutPrm) {
			outPrm.setDescription(desc);
		}
	}
	
	/**
	 * Sets description to all IoParams.
	 */
	public void setupDescription() {
		// Inputs get their defaults first, so the getDescription fallback below can already see
		// the first input's default description.
		for (IoParam inPrm : lsInPrm) {
			if (inPrm.getDescription() == null) {
				inPrm.setDefaultDescription();
			}
		}
		String desc = getDescription();
		for (IoParam outPrm : lsOutPrm) {
			if (outPrm.getDescription() == null) {
				outPrm.setDescriptionWithHeader(desc);
			}
		}
	}

	/**
	 * Sets source performer ID.
	 * @param objId source performer ID.
	 */
	public void setSourceObjectId(String objId) {
		for (IoParam inPrm : lsInPrm) {
			IoType inType = inPrm.getIoType();
			// Network inputs are skipped, so their existing sourcePerformerId is left as is.
			if (inType != IoType.NETWORK) {
				inPrm.setString("sourcePerformerId", objId);
			}
		}
		for (IoParam outPrm : lsOutPrm) {
			outPrm.setString("sourcePerformerId", objId);
		}
	}
	
	/**
	 * Sets specified exporter information.
	 * @param outAddr A device output setting for the playout.
	 * @param vidPort A video output IP port number.
	 * @param audPort An audio output IP port number.
	 */
	public void setExporter(String outAddr, int vidPort, int audPort, boolean withFmtInf, boolean withSmpLen) {
		
		// A null address leaves every output unchanged.
		if (outAddr == null) {
			return;
		}
		
		for (IoParam outPrm : getOutputParamList()) {
			outPrm.setBoolean("exportIsUsed", true);
			outPrm.setString("exportLocalAddr", outAddr);
			outPrm.setInteger("exportVideoPort", vidPort);
			outPrm.setInteger("exportAudioPort", audPort);
			outPrm.setBoolean("exportWithFormat", withFmtInf);
			outPrm.setBoolean("exportWithLength", withSmpLen);
		}
	}
	
	/**
	 * Sets live source for the processing.
	 * @param isLive true if live source is used.
	 */
	public void setLiveSource(boolean isLive) {
		for (IoParam outPrm : getOutputParamList()) {
			outPrm.setBoolean("doSetNoSyncSource", isLive);
		}
	}

	/**
	 * Sets the renderer type.
	 * @param type The RendererType.
	 */
	public void setRendererType(RendererType type) {
		String strType = "RENDERER_DEFAULT";
		
		// Only NULL maps to the null renderer; every other type uses the default renderer. A null
		// type makes the enum switch throw NullPointerException.
		switch (type) {
		case NULL:		strType = "RENDERER_NULL";		break;
		default:		strType = "RENDERER_DEFAULT";	break;
		}
		
		for (IoParam outPrm : getOutputParamList()) {
			outPrm.setString("renderer", strType);
		}
	}

	/**
	 * Sets the specified effector name.
	 * @param fltName The specified filter name.
	 */
	public void setVideoEffector(String fltName) {
		
		if (fltName == null) {
			return;
		}
		
		for (IoParam outPrm : getOutputParamList()) {
			IoFormat outFmt = outPrm.getIoFormat();
			// Every output except PCM gets the video effector, and every output except RGB gets
			// the audio effector. An output in any other format, such as M2TS, receives both.
			if (outFmt != IoFormat.PCM) {
				outPrm.setString("videoEffector", fltName);
			}
		}
	}
	
	/**
	 * Sets the specified effector name.
	 * @param fltName The specified filter name.
	 */
	public void setAudioEffector(String fltName) {
		
		if (fltName == null) {
			return;
		}
		
		for (IoParam outPrm : getOutputParamList()) {
			IoFormat outFmt = outPrm.getIoFormat();
			if (outFmt != IoFormat.RGB) {
				outPrm.setString("audioEffector", fltName);
			}
		}
	}
	
	/**
	 * Gets input parameter list.
	 * This returns direct reference to this object.
	 * @return input parameter list.
	 */
	public List<IoParam> getInputParamList() {
		return lsInPrm;
	}
	
	/**
	 * Adds input parameter.
	 * @param inPrm input parameter.
	 */
	public void addInputParam(IoParam inPrm) {
		lsInPrm.add(inPrm);
	}
	
	/**
	 * Removes input parameter.
	 * @param inPrm input parameter.
	 */
	public void removeInputParam(IoParam inPrm) {
		// List.remove(Object) removes only the first entry equal to inPrm and does nothing if
		// there is none.
		lsInPrm.remove(inPrm);
	}
	
	/**
	 * Remove all input parameters.
	 */
	public void removeInputParams() {
		lsInPrm.clear();
	}
	
	/**
	 * Gets input params description.
	 * @return Input External Form String.
	 */
	public String getInputExternalForm() {
		String extForm = toExternalForm(lsInPrm);
		return extForm;
	}
	
	/**
	 * Gets output parameter list.
	 * This returns direct reference to this object.
	 * @return output parameter list.
	 */
	public List<IoParam> getOutputParamList() {
		return lsOutPrm;
	}
	
	/**
	 * Adds output parameter.
	 * @param outPrm output parameter.
	 */
	public void addOutputParam(IoParam outPrm) {
		lsOutPrm.add(outPrm);
	}
	
	/**
	 * Removes output parameter.
	 * @param outPrm output parameter.
	 */
	public void removeOutputParam(IoParam outPrm) {
		lsOutPrm.remove(outPrm);
	}
	
	/**
	 * Remove all output parameters.
	 */
	public void removeOutputParams() {
		lsOutPrm.clear();
	}
	
	/**
	 * Gets output params description.
	 * @return Output External Form String.
	 */
	public String getOutputExternalForm() {
		String extForm = toExternalForm(lsOutPrm);
		return extForm;
	}
	
	/**
	 * Sets the output to be private
	 * @param isPrivate
	 */
	public void setPrivateOutput(boolean isPrivate) {
		for (IoParam outPrm : getOutputParamList()) {
			outPrm.setBoolean("isPrivateOutput", isPrivate);
		}
	}
	
	/**
	 * Copies list of I/O map with deep cloning of each IoMap instances.
	 * @param lsSrcIOMap source list.
	 * @param lsDstIOMap destination list.
	 */
	private void copyIoParamList(List<IoParam> lsSrcIOMap, List<IoParam> lsDstIOMap) {
		
		for (IoParam srcIOMap: lsSrcIOMap) {
			IoParam dstIOMap = new IoParam(srcIOMap);
			lsDstIOMap.add(dstIOMap);
		}
	}
	
	/**
	 * Sets the packet I/O parameters.
	 * @param ioMap An IoParam which have stream I/O format.
	 */
	private void setPacketIOParams(IoParam ioMap, boolean isOutput) {
		int numSmpBufs = 0;
		double queueLength = 0;
		int payloadSize = 0;
		IoFormat ioFmt;
		
		// Get application properties.
		SystemProperty sp = SystemProperty.getCurrentProperty();

		// Get the specified stream I/O format.
		ioFmt = ioMap.getIoFormat();
		
		// Set each configuration value.
		if (StreamFormat.isVideoFormat(ioFmt)) {
			if (ioFmt == IoFormat.M2TS) {
				queueLength = sp.getStmM2tsPacketQueueLength();
				numSmpBufs = sp.getStmM2tsNumSamples();
			} else {
				queueLength = sp.getStmVidPacketQueueLength();
				numSmpBufs = sp.getStmVidNumSamples();
			}
			if (isOutput) {
				payloadSize = sp.getStmVidPayloadSize();
			}
		} else if (StreamFormat.isAudioFormat(ioFmt)) {
			queueLength = sp.getStmAudPacketQueueLength();
			numSmpBufs = sp.getStmAudNumSamples();
			if (isOutput) {
				payloadSize = sp.getStmAudPayloadSize();
			}
		} else if (StreamFormat.isMidiFormat(ioFmt)) {
			queueLength = sp.getStmMidiPacketQueueLength();
			numSmpBufs = sp.getStmMidiNumDataBuffers();
			if (isOutput) {
				payloadSize = sp.getStmMidiPayloadSize();
			}
		}
		
		// Store the parameters into the IoSetting.
		ioMap.setDouble("queueLength", queueLength);
		ioMap.setInteger("numSampleBuffers", numSmpBufs);
		// payloadSize is written only for outputs.
		if (isOutput) {
			ioMap.setInteger("payloadSize", payloadSize);
		}

		return;
	}
	
	/**
	 * Check if the use of the system video mixer is preferable.
	 * @return true if the use of the system video mixer is preferable.
	 */
	private boolean isSystemMixerPreferable() {
		boolean isPreferable = true;

		// Get the properties value.
		SystemProperty sp = SystemProperty.getCurrentProperty();
		
		boolean isLimitApplied = sp.isSysVidMixLimitApplied();
		// When the limit is off, the system mixer is always preferable.
		if (!isLimitApplied) {
			return isPreferable;
		}
		
		// Get the input format.
		VideoFormat inVidFmt = null;
		StreamFormat stmFmt;
		if (lsInPrm != null && lsInPrm.size() > 0) {
			IoParam inPrm = lsInPrm.get(0);
			stmFmt = inPrm.getStreamFormat();
			// With no input, or a first input that is not video, no size is checked and the result
			// stays true.
			if (stmFmt instanceof VideoFormat) {
				inVidFmt = (VideoFormat) stmFmt;
			}
		}
		
		if (inVidFmt != null) {
			// Get the input video size.
			int inWidth = inVidFmt.getWidth();
			int inHeight = inVidFmt.getHeight();
		
			// Get the limit values.
			int limitWidth = sp.getSysVidMixLimitWidth();
			int limitHeight = sp.getSysVidMixLimitHeight();
			
			// Compare the size.
			if (inWidth >= limitWidth || inHeight >= limitHeight) {
				isPreferable = false;
			}
		}
		
		return isPreferable;
	}

	/**
	 * Returns a string that represents the source IO parameters.
	 * @param lsIOMap A list of IoMap instances.
	 * @return Mapping string.
	 */
	private String toExternalForm(List<IoParam> lsIOMap) {
		String ret = null;
		int size = lsIOMap.size();

		// Entries are joined with "+", as in "a+b+c" for three entries. An empty list yields null.
		if (size > 0) {
			StringBuffer sb = new StringBuffer();
			IoParam ioMap = lsIOMap.get(0);
			sb.append(ioMap.toExternalForm());
			for (int i = 1; i < size; i++) {
				sb.append("+");
				ioMap  = lsIOMap.get(i);
				sb.append(ioMap.toExternalForm());
			}
			ret = sb.toString();
		} else {
			return ret;
		}
		
		return ret;
	}
	
	/**
	 * Returns a string that represents IO parameters.
	 * @param lsIOMap A list of IoParam instances.
	 * @return Mapping string.
	 */
	private String toString(List<IoParam> lsIOMap) {
		String ret = null;
		int size = lsIOMap.size();

		// Entries are joined with " & ". An empty list yields null, which String.format prints as
		// "null", as in "null -> null" for an empty instance.
		if (size > 0) {
			StringBuffer sb = new StringBuffer();
			IoParam ioMap = lsIOMap.get(0);
			sb.append(ioMap.toString());
			for (int i = 1; i < size; i++) {
				ioMap  = lsIOMap.get(i);
				sb.append(" & ");
				sb.append(ioMap.toString());
			}
			ret = sb.toString();
		} else {
			return ret;
		}
		
		return ret;
	}
	
	/**
	 * Sets decoder parameters to specified IoParam instance.
	 * @param inPrm A format parameters.
	 */
	private void setDecoderParams(IoParam inPrm) {
		IoFormat inFmt;
		
		// Get media I/O format from the I/O parameter.
		inFmt = inPrm.getIoFormat();
		// inPrm must carry an IoFormat, because switching on a null enum throws
		// NullPointerException. Formats other than M2TS and WMV get no decoder settings.
		switch (inFmt) {
		case M2TS:
			setM2tsDecoderParams(inPrm);
			break;
		case WMV:
			setWmvDecoderParams(inPrm);
			break;
			
		default:
			break;
		}
		return;
	}
	
	/**
	 * Sets MPEG-2 decoder parameters to specified IoParam instance.
	 * @param inPrm A format parameters.
	 */
	private void setM2tsDecoderParams(IoParam inPrm) {
		SystemProperty sp = SystemProperty.getCurrentProperty();

		String decMPEG2 = sp.getDecMpeg2FilterName();
		// Each setting is written only when the property is configured, so any value already in
		// inPrm is otherwise kept.
		if (decMPEG2 != null) {
			inPrm.setString("videoDecoder", decMPEG2);
		}
		String deintMode = sp.getDecMpeg2DeintMode();
		if (deintMode != null) {
			inPrm.setString("videoDeinterlaceMode", deintMode);
		}
	}
	
	/**
	 * Sets WMV decoder parameters to specified IoParam instance.
	 * @param inPrm A format parameters.
	 */
	private void setWmvDecoderParams(IoParam inPrm) {
		SystemProperty sp = SystemProperty.getCurrentProperty();

		boolean isEnabled = sp.getDecWmvDxvaEnabled();
		inPrm.setBoolean("wmvDxvaEnabled", isEnabled);
	}
	
	/**
	 * Sets the MF external connection parameters to the specified IoParam.
	 * @param ioMap A format parameters.
	 */
	private void setMfConnectionParams(IoParam ioMap) {
		SystemProperty sp = SystemProperty.getCurrentProperty();
		
		String conAddr = sp.getStmExtConnectionAddress();
		int conPort = sp.getStmExtConnectionPortNumber();
		ioMap.setString("mfsStmExtConAddr", conAddr);
		ioMap.setInteger("mfsStmExtConPortNum", conPort);
		
		IoFormat ioFmt = ioMap.getIoFormat();
		// Only DVSD and M2TS get a sample count; other formats carry just the address and port.
		if (ioFmt == IoFormat.DVSD) {
			int numSamples = sp.getStmExtDvsdNumSamples();
			ioMap.setInteger("mfsStmExtDvsdNumSamples", numSamples);
		} else if (ioFmt == IoFormat.M2TS) {
			int numSamples = sp.getStmExtM2tsNumSamples();
			ioMap.setInteger("mfsStmExtM2tsNumSamples", numSamples);
		}
	}
	
	/**
	 * Checks if the specified description is existing.
	 * @param desc The description string.
	 * @return true if the specified description is existing.
	 */
	private boolean isExistingDescription(String desc) {
		boolean isExisting = false;
		
		List<StreamPerformer> lsPfmr = StreamPerformer.getStreamPerformerList();
		// The loop does not stop at the first match, and a single match anywhere makes the result
		// true. That includes this instance's own description if it is registered as a performer.
		for (StreamPerformer pfmr : lsPfmr) {
			SegmentIo segIo = pfmr.getSegmentIo();
			String existingDesc = segIo.getDescription();
			if (desc.equals(existingDesc)) {
				isExisting = true;
			}
		}
		
		return isExisting;
	}
}
