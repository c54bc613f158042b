/*
 * Builds lists of device descriptions for the stream API from what JniNativeModule reports. A
 * query asks the native module for the component entries of one kind, parses each entry with
 * ParamMap into a DeviceInfo, then asks again for that device's formats, which are parsed,
 * deduplicated by their text and, for video and audio inputs, sorted. Input devices whose formats
 * mix several StreamFormat classes are copied into one DeviceInfo per run of same-class formats.
 * Source components come from names in the current SystemProperty rather than from a native
 * listing. One lazily created instance is shared; nothing is cached, so each call reflects the
 * native module at that moment.
 */
package com.bralevio.api.stream;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.api.util.ParamMap;
import com.bralevio.core.stream.OutputUtility;
import com.bralevio.core.system.jni.JniNativeModule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * デバイスリスト取得モジュール <BR>
 * 
 */
public class DeviceInfoManager {
	
	/**
	 * Warning text logged by filterStreamFormats when sorting yields null; being static final, it
	 * is read once when the class is loaded.
	 */
	private static final String STR_NO_AVAILABLE_FORMATS = Messages.getString("DeviceInfoManager.0"); //$NON-NLS-1$
	
	/**
	 * Set only by getInstance, which is synchronized so that concurrent first calls still create a
	 * single instance.
	 */
	private static DeviceInfoManager theInstance = null;
	
	/**
	 * DeviceInfoManager を取得します。
	 * 
	 * @return DeviceInfoManager
	 */
	public static synchronized DeviceInfoManager getInstance() {
		if (theInstance==null) {
			theInstance = new DeviceInfoManager();
		}
		return theInstance;
	}
	
	/** 
	 * デバイス情報のリスト（DeviceInfo）を取得します。
	 * 
	 * @return ストリームポートのリスト <BR>
	 * DeviceInfo の形式で返されます。
	 */
	public List<DeviceInfo> getDeviceInfoList() {
		// The result lists video, audio and MIDI input devices in that order, then source
		// components. Every call queries the native module again; nothing is cached.
		List<DeviceInfo> lsDevInf = new ArrayList<DeviceInfo>();
		List<DeviceInfo> lsTmp = null;
		
		// getInternalComponentInfo never returns null, only a possibly empty list, so each addAll
		// needs no check.
		lsTmp = getInternalComponentInfo(JniNativeModule.ICC_VIDEO_INPUT_DEVICE);
		lsDevInf.addAll(lsTmp);

		lsTmp = getInternalComponentInfo(JniNativeModule.ICC_AUDIO_INPUT_DEVICE);
		lsDevInf.addAll(lsTmp);

        lsTmp = getInternalComponentInfo(JniNativeModule.ICC_MIDI_INPUT_DEVICE);
        lsDevInf.addAll(lsTmp);

		// Source components are added here whatever their media type, unlike in the input video
		// and input audio lists.
		lsTmp = getSourceComponentInfo();
		lsDevInf.addAll(lsTmp);
		
		return lsDevInf;
	}
	
	/** 
	 * 入力できるビデオ対応デバイス情報のリスト（DeviceInfo）を取得します。 <br>
	 * 
	 * @return ストリームポートのリスト <BR>
	 * DeviceInfo の形式で返されます。
	 * @see #getDeviceInfoList
	 */
	public List<DeviceInfo> getInputVideoDeviceInfoList() {
		List<DeviceInfo> lsDevInf = new ArrayList<DeviceInfo>();
		List<DeviceInfo> lsTmp = null;
		
		lsTmp = getInternalComponentInfo(JniNativeModule.ICC_VIDEO_INPUT_DEVICE);
		lsDevInf.addAll(lsTmp);

		lsTmp = getSourceComponentInfo();
		// A source counts as video only by its first output format; later formats are not checked,
		// and a source listed with an empty format list is left out.
		for(DeviceInfo devInf : lsTmp) {
			List<StreamFormat> lsFmt = devInf.getOutputFormatList();
			if(lsFmt!=null && lsFmt.size()>0) {
				if(lsFmt.get(0).isVideoFormat()) {
					lsDevInf.add(devInf);
				}
			}
		}
		
		return lsDevInf;
	}
	
	/** 
	 * 入力できるオーディオ対応デバイス情報のリスト（DeviceInfo）を取得します。 <br>
	 * 
	 * @return ストリームポートのリスト <BR>
	 * DeviceInfo の形式で返されます。
	 * @see #getDeviceInfoList
	 */
	public List<DeviceInfo> getInputAudioDeviceInfoList() {
		List<DeviceInfo> lsDevInf = new ArrayList<DeviceInfo>();
		List<DeviceInfo> lsTmp = null;
		
		lsTmp = getInternalComponentInfo(JniNativeModule.ICC_AUDIO_INPUT_DEVICE);
		lsDevInf.addAll(lsTmp);

        // MIDI input devices are placed in the audio list, after the audio devices and before
        // matching sources.
        lsTmp = getInternalComponentInfo(JniNativeModule.ICC_MIDI_INPUT_DEVICE);
        lsDevInf.addAll(lsTmp);

		lsTmp = getSourceComponentInfo();
		for(DeviceInfo devInf : lsTmp) {
			List<StreamFormat> lsFmt = devInf.getOutputFormatList();
			if(lsFmt!=null && lsFmt.size()>0) {
				// Same first-format test as the video list, here with isAudioFormat.
				if(lsFmt.get(0).isAudioFormat()) {
					lsDevInf.add(devInf);
				}
			}
		}
		
		return lsDevInf;
	}
	/**
	 * デスクトップ画像ソースを取得します。
	 */
	public DeviceInfo getDefaultDesktopImageSource() {
		DeviceInfo dskImgSrc = null;
		List<DeviceInfo> lsTmp = getSourceComponentInfo();
		String ioName ;
		// Returns the first source named exactly "MF Desktop Image", or null when there is none,
		// including when no source names are configured and the external connection is off.
		for(DeviceInfo devInf : lsTmp) {
			ioName = devInf.getIoName();
			if(ioName.equals("MF Desktop Image")) {
				dskImgSrc = devInf;
				break;
			}
		}
		return dskImgSrc;
	}

	/** 
	 * 出力先デバイス情報のリスト（DeviceInfo）を取得します。<br>
	 * 指定された引数のセグメントIOの設定に基づき、
	 * 利用可能なデバイス情報のリストを取得する。
	 * 
	 * @param segIo セグメントIO
	 * @return ストリームポートのリスト <BR>
	 * DeviceInfo の形式で返されます。
	 * @see #getDeviceInfoList
	 */
	public List<DeviceInfo> getOutputDeviceInfoList(SegmentIo segIo) {
		// Builds nothing itself; the list comes entirely from OutputUtility for the given segment
		// IO.
		List<DeviceInfo> lsDevInf = OutputUtility.getOutputDeviceInfoList(segIo);
		return lsDevInf;
	}
	
	/**
	 * DVSDの出力先デバイスを取得します。 <BR>
	 * @return ストリームポートのリスト <BR>
	 * DeviceInfo の形式で返されます。
	 * @see #getDeviceInfoList
	 */
	public List<DeviceInfo> getDvsdOutputDeviceList() {
		// Candidates come only from video input devices, already split by format class, so one
		// device can appear once for each run of formats, and only copies whose formats include
		// DVSD are kept.
		List<DeviceInfo> lsDevInf = getInternalComponentInfo(JniNativeModule.ICC_VIDEO_INPUT_DEVICE);
		List<DeviceInfo> lsOutDev = new ArrayList<DeviceInfo>();
		String ioName;
		for(DeviceInfo devInf : lsDevInf) {
			ioName = devInf.getIoName();
			// The external source is excluded by exact name match.
			if(ioName.equals("MF External Source")) continue;
			List<StreamFormat> lstStmFmt = devInf.getOutputFormatList();
			boolean isDvsdOutput = hasSuitableOutput(IoFormat.DVSD, lstStmFmt);
			if (!isDvsdOutput) continue;
			List<StreamFormat> lsInFmt = new ArrayList<StreamFormat>();
			// Replaces the input format list with DVSD_NTSC alone; the DeviceInfo objects are the
			// fresh copies built for this call.
			lsInFmt.add(VideoFormat.DVSD_NTSC);
			devInf.setInputFormatList(lsInFmt);
			lsOutDev.add(devInf);
		}
		return lsOutDev;
	}

    /**
     * MIDIの出力先デバイスを取得します。
     * @return DeviceInfoのリスト
     */
    public List<DeviceInfo> getMidiOutputDeviceList() {

        List<DeviceInfo> lsOutDev = new ArrayList<DeviceInfo>();
        JniNativeModule jniMfs = JniNativeModule.getInstance();

        // MIDI renderers get no format query: each entry with a streamName receives one new
        // MidiIFormat as its only input format. A null native list yields an empty result.
        List<String> lsStrFltInf = jniMfs.getInternalComponentInfoList(JniNativeModule.ICC_MIDI_RENDERER);
        if (lsStrFltInf==null) return lsOutDev;

        for (String strFltInf : lsStrFltInf) {

            DeviceInfo devInf = newDeviceInfo(strFltInf);  // 新しい DeviceInfo の生成
            if (devInf == null) continue;

            List<StreamFormat> lsInFmt = new ArrayList<StreamFormat>();
            MidiIFormat midiFmt = new MidiIFormat();
            lsInFmt.add(midiFmt);
            devInf.setInputFormatList(lsInFmt);

            lsOutDev.add(devInf);
        }

        return lsOutDev;
    }

	/**
	 * コンストラクタ
	 */
	private DeviceInfoManager () {
	}
	
	/**
	 * 内部コンポーネントの情報を取得する。
	 * @param iccId int - 内部コンポーネントの種別ID
	 * @return List<DeviceInfo> - 上記の種別に該当するDeviceInfoのリスト
	 */
	private List<DeviceInfo> getInternalComponentInfo(int iccId) {
		// Example: an entry whose formats come out as [A1, A2, W1, A3], with A and W two
		// StreamFormat classes, becomes three DeviceInfo copies holding [A1, A2], [W1] and [A3],
		// since splitList only groups adjacent formats of one class.
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		JniNativeModule jniMfs = JniNativeModule.getInstance();
		List<String> lsStrIcInf = jniMfs.getInternalComponentInfoList(iccId);
		if (lsStrIcInf==null) return list;
		for (String strIcInf : lsStrIcInf) {
			DeviceInfo devInf = newDeviceInfo(strIcInf);  // 新しい DeviceInfo の生成
			if (devInf == null) continue;
			List<StreamFormat> lsStmFmt = newStreamFormatList(iccId, devInf);
			// Devices without formats are dropped; this also gives splitList the non-empty list it
			// needs.
			if (lsStmFmt == null || lsStmFmt.isEmpty()) continue;
			List<List<StreamFormat>> lsStmFmtLst = splitList(lsStmFmt);
			for (List<StreamFormat> lsSplittedFmt : lsStmFmtLst) {
				// The parsed devInf serves only as a template; each copy gets its own output list.
				DeviceInfo cpyDevInf = new DeviceInfo(devInf);  // コピーオブジェクト生成
				cpyDevInf.setOutputFormatList(lsSplittedFmt);
				list.add(cpyDevInf);
			}
		}
		
		return list;
	}
	/**
	 * 引数で渡された情報をもとに新しい DeviceInfo を生成して返します。
	 * @param strFltInf String
	 * @return DeviceInfo
	 */
	private DeviceInfo newDeviceInfo(String strFltInf) {
		DeviceInfo devInf = null;
		ParamMap map = new ParamMap();
		// Vendor, model and device id may be missing and stay null; only a missing streamName
		// rejects the entry.
		map.applyExternalForm(strFltInf);
		
		String ioName = map.getString("streamName"); //$NON-NLS-1$
		String vendorName = map.getString("vendorName"); //$NON-NLS-1$
		String modelName = map.getString("modelName"); //$NON-NLS-1$
		String deviceId = map.getString("deviceId");
		if (ioName != null) {
			devInf = new DeviceInfo(ioName, vendorName, modelName, deviceId);
		}

		return devInf;
	}
	/**
	 * ソースコンポーネントの情報を取得する。
	 * @return List<DeviceInfo> - ソースコンポーネントのDeviceInfoのリスト
	 */
	private List<DeviceInfo> getSourceComponentInfo() {
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		
		// Configured names are added first, then the external source name when the external
		// connection option is on; with neither, the result is empty.
		SystemProperty sp = SystemProperty.getCurrentProperty();
		String[] srcIcNameArray = sp.getExtSourceFilterNames();
		boolean useExtCon = sp.isStmExtConnectionUsed();
		if ((srcIcNameArray==null)&& !useExtCon) return list;
		List<String> lsIcName = new ArrayList<String>();
		if (srcIcNameArray != null) {
			for (String srcIcName : srcIcNameArray) {
				lsIcName.add(srcIcName);
			}
		}
		if(useExtCon) {
			lsIcName.add("MF External Source");
		}
		for (String icName : lsIcName) {
			DeviceInfo devInf = new DeviceInfo(icName);
			// All source components are queried with ICC_SOURCE, so their formats are never sorted.
			List<StreamFormat> lsStmFmt = newStreamFormatList(JniNativeModule.ICC_SOURCE, devInf);
			// A null format result skips the source, but an empty one still lists it with an empty
			// output list, which the video and audio lists then leave out.
			if (lsStmFmt == null) continue;
			devInf.setOutputFormatList(lsStmFmt);
			list.add(devInf);
		}
		return list;
	}
	/**
	 * 引数で渡された情報をもとに新しく StreamFormat のリストを生成して返す。
	 * @param iccId int
	 * @param devInf DeviceInfo
	 * @return List - StreamFormatのリスト
	 */
	private List<StreamFormat> newStreamFormatList(int iccId, DeviceInfo devInf) {
		List<StreamFormat> lsStmFmt = null;
		
		JniNativeModule jniMfs = JniNativeModule.getInstance();
		// One native call is made per device, keyed by kind id, stream name and device id.
		List<String> lsStrOutFmt = jniMfs.getInternalComponentFormatList(iccId, devInf.getIoName(), devInf.getDeviceId());
		if (lsStrOutFmt == null) return lsStmFmt;
		lsStmFmt = newStreamFormatList(lsStrOutFmt, devInf);  // StreamFormat の配列を生成
		// Filtering and sorting run only on a non-empty list; an empty parsed list is returned as
		// is.
		if (lsStmFmt != null && lsStmFmt.size() > 0) {
			StreamFormat[] stmFmts = lsStmFmt.toArray(new StreamFormat[0]);
			lsStmFmt = filterStreamFormats(iccId, devInf, stmFmts);
		}
		return lsStmFmt;
	}
	/**
	 * 引数のリストから StreamFormat のリストを生成して返す。
	 * @param lsStrOutFmt List<String>
	 * @param devInf DeviceInfo
	 * @return List<StreamFormat> 生成したStreamFormatのリスト
	 */
	private List<StreamFormat> newStreamFormatList(List<String> lsStrOutFmt, DeviceInfo devInf) {
		if(lsStrOutFmt == null) return null;
		
		// Duplicates are judged by toString text, so formats whose text matches count as one even
		// if other fields differ; the first keeps its place. Example: entries giving "X", "Y", "X"
		// yield [X, Y].
		HashSet<String> setStrStmFmt = new HashSet<String>();
		List<StreamFormat> lsStmFmt = new ArrayList<StreamFormat>();
		for (String strOutFmt : lsStrOutFmt) {
			ParamMap map = new ParamMap();
			map.applyExternalForm(strOutFmt);
			StreamFormat stmFmt = StreamFormat.newStreamFormat(map, devInf);
			String strStmFmt = stmFmt.toString();
			if (!setStrStmFmt.contains(strStmFmt)) {
			setStrStmFmt.add(strStmFmt);
				lsStmFmt.add(stmFmt);
			}
		}
		
		return lsStmFmt;
	}
	/**
	 * ストリームフォーマット情報からユーザーに必要な情報のみを削ぎ落してソートをかける
	 * @param iccId int
	 * @param devInf DeviceInfo
	 * @param stmFmts StreamFormat[]-フォーマット情報.
	 * @return List<StreamFormat>
	 */
	private List<StreamFormat> filterStreamFormats(int iccId, DeviceInfo devInf, StreamFormat[] stmFmts) {
		List<StreamFormat> lsStmFmt = new ArrayList<StreamFormat>();
		
		// Only video and audio input devices are sorted. Other ids, such as ICC_MIDI_INPUT_DEVICE
		// and ICC_SOURCE, keep native order, which then decides how splitList groups them.
		if (iccId == JniNativeModule.ICC_VIDEO_INPUT_DEVICE) stmFmts = VideoFormat.sortFormatArray(stmFmts);
		else if (iccId == JniNativeModule.ICC_AUDIO_INPUT_DEVICE) stmFmts = AudioFormat.sortFormatArray(stmFmts);
		
		// After a null from sorting, the returned empty list makes getInternalComponentInfo drop
		// the device, while a source is still listed with no formats.
		if(stmFmts == null) {
			Log.warning(STR_NO_AVAILABLE_FORMATS, devInf.getIoName());
			return lsStmFmt;
		}
		for (int i=0; i<stmFmts.length; i++) {
			lsStmFmt.add(stmFmts[i]);
		}
		return lsStmFmt;
	}
	/**
	 * <p>リストを分割する</p>
	 * <p>AviFormatとWavFormatのように、クラスの種類ごとにリスト化する。</p>
	 * @param lsStmFmt List<StreamFormat>-ストリームフォーマットのリスト
	 * @return List<List<StreamFormat>>-分割されたストリームフォーマットのリストのリスト。
	 */
	private List<List<StreamFormat>> splitList(List<StreamFormat> lsStmFmt) {
		List<List<StreamFormat>> lsStmFmtLst = new ArrayList<List<StreamFormat>>();
		
		// Reads element 0, so the list must be non-empty; getInternalComponentInfo checks this
		// before calling.
		StreamFormat preFmt = lsStmFmt.get(0);
		@SuppressWarnings("unchecked")
		Class<StreamFormat> preCls = (Class<StreamFormat>)preFmt.getClass();
		
		@SuppressWarnings("unchecked")
		Class<StreamFormat> curCls;
		ArrayList<StreamFormat> list = new ArrayList<StreamFormat>();
		for (StreamFormat stmFmt : lsStmFmt) {
			curCls = (Class<StreamFormat>)stmFmt.getClass();
			// Classes are compared by identity, so a subclass and its parent start separate
			// groups, and a class that reappears after another starts a new group.
			if (preCls == curCls) {
				list.add(stmFmt);
			} else {
				lsStmFmtLst.add(list);
				preCls = curCls;
				list = new ArrayList<StreamFormat>();
				list.add(stmFmt);
			}
		}
		// Adds the last open run, which the loop only stores when a class change follows it.
		lsStmFmtLst.add(list);
		
		return lsStmFmtLst;
	}
	
	/**
	 * リストに指定された IoFormat を持つ StreamFormat が存在するかどうかを調べるメソッド
	 * @param ioFmt IoFormat
	 * @param lstStmFmt List<StreamFormat>
	 * @return boolean 存在すれば true 存在しなければ false
	 */
	private boolean hasSuitableOutput(IoFormat ioFmt, List<StreamFormat> lstStmFmt) {
		// Matches by IoFormat identity; an empty list gives false.
		boolean isSuitable = false;
		for(StreamFormat stmFmt : lstStmFmt) {
			if(ioFmt ==  stmFmt.getIoFormat()) {
				isSuitable = true;
				break;
			}
		}
		return isSuitable;
	}
}
