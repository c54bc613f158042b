/*
 * Tracks the import performers that feed one mixer performer. On each add or remove it rebuilds a
 * video and an audio summary from every tracked input, then publishes them as a stream event and
 * as a mixer update report. The list is locked by synchronizing on itself: snapshots are built
 * inside the lock, while events, reports and deletions run outside it. The constructor decides
 * once whether this is the system mixer. Only the system mixer, and only with auto-delete on,
 * deletes itself when its last input is removed.
 */
package com.bralevio.core.stream;

import com.bralevio.api.event.MixerUpdateEvent;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.MixerSourceManager;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.stream.VideoFormat;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.core.message.AsyncManager;
import com.bralevio.protocol.MixerInputInfo;
import com.bralevio.protocol.MixerUpdateReport;

import java.util.ArrayList;
import java.util.List;

/**
 * ミキサー入力リスト管理
 **/
public class MixerInputManager {
	/**
	 * Owning mixer; it is the event source, it receives the reports, and it is the object deleted
	 * on auto-delete.
	 */
	private StreamPerformerImpl mixPfmr = null;
	//ミキサー入力リスト
	private List <StreamPerformer> lsImpPfmr = null;
	private boolean isSysMixer = false;
	/**
	 * Starts false, so no self-deletion happens until setAutoDelete or propertyUpdate turns it on.
	 */
	private boolean isAutoDel = false;
	
	
	MixerInputManager(StreamPerformerImpl mixPfmr) {
		this.mixPfmr = mixPfmr;
		this.lsImpPfmr = new ArrayList<>();
		
		SegmentIo segIo = mixPfmr.getSegmentIo();
		//最初の入力パラメータのストリーム名でシステムミキサーか判定する
		List <IoParam> lsInPrm = segIo.getInputParamList();
		// Needs at least one input parameter; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		IoParam inPrm = lsInPrm.get(0);
		String target = inPrm.getStreamName();
		MixerSourceManager manager = MixerSourceManager.getInstance();
		String ioName = manager.getSystemMixerIoName();
		this.isSysMixer = target.equals(ioName);
	}
	
	void setAutoDelete(boolean autoDel) {
		this.isAutoDel = autoDel;
	}
	
	/**
	 * Copies and clears the list under the lock, then deletes each input after the lock is
	 * released, so no deletion runs while the list lock is held.
	 */
	void delete() {
		StreamPerformerImpl[] impPfmrArray = null;
		synchronized (lsImpPfmr) {
			int size = lsImpPfmr.size();
			impPfmrArray = new StreamPerformerImpl[size];
			lsImpPfmr.toArray(impPfmrArray);
			lsImpPfmr.clear();
		}
		if (impPfmrArray != null) {
			for (StreamPerformer impPfmr : impPfmrArray) {
				impPfmr.delete();
			}
		}
	}
	
	void addMixerInput(StreamPerformerImpl impPfmr) {
		String impPfmrId = null;
		MixerInputInfo[] vmixInputArray = null;
		MixerInputInfo[] amixInputArray = null;
		
		synchronized (lsImpPfmr) {
			impPfmrId = impPfmr.getObjectIdAsString();
			lsImpPfmr.add(impPfmr);
			// Built inside the same lock as the add, so both arrays match the list exactly as it
			// stands after this addition.
			vmixInputArray = this.createVideoMixerInputArray(lsImpPfmr);
			amixInputArray = this.createAudioMixerInputArray(lsImpPfmr);
		}
	
		// The report carries the added id and the full arrays; either array is null when no input
		// has that kind of media.
		MixerUpdateReport report = new MixerUpdateReport(
				MixerUpdateReport.ReportType.ADD_MIXER_INMPUT_INFO,
				impPfmrId,
				vmixInputArray,
				amixInputArray);
		
		MixerUpdateEvent ev = new MixerUpdateEvent(
				mixPfmr.getObjectIdAsString(),
				report);
		mixPfmr.fireStreamEvent(ev);
		
		mixPfmr.dispatchMixerUpdateReport(report);
		
	}
	
	void removeMixerInput(StreamPerformerImpl impPfmr) {
		String impPfmrId = null;
		MixerInputInfo[] vmixInputArray = null;
		MixerInputInfo[] amixInputArray = null;
		
		boolean noInput = false;
		synchronized (lsImpPfmr) {
			impPfmrId = impPfmr.getObjectIdAsString();
			// True only if this call really removed the performer and left the list empty;
			// removing a performer that is not tracked gives false and so never starts a deletion.
			noInput = lsImpPfmr.remove(impPfmr) && lsImpPfmr.isEmpty();
			vmixInputArray = this.createVideoMixerInputArray(lsImpPfmr);
			amixInputArray = this.createAudioMixerInputArray(lsImpPfmr);
		}
		MixerUpdateReport report = new MixerUpdateReport(
				MixerUpdateReport.ReportType.REMOVE_MIXER_INPUT_INFO,
				impPfmrId,
				vmixInputArray,
				amixInputArray);
		
		MixerUpdateEvent ev = new MixerUpdateEvent(
				mixPfmr.getObjectIdAsString(),
				report);
		mixPfmr.fireStreamEvent(ev);
		
		mixPfmr.dispatchMixerUpdateReport(report);
		
		if (isSysMixer) {
			if ((isAutoDel)
			 && (noInput)) {
				//入力が無くなったシステムミキサーをシステムスレッドで削除する
				AsyncManager.useSystemThread(()-> {
					mixPfmr.delete();
				});
			}
		}
	}

	/**
	 * Returns the first tracked input that has any output parameter whose source object id equals
	 * the given id, or null if none matches.
	 */
	StreamPerformer getImportPerformer(String impPfmrId) {
		StreamPerformer result = null;
     	synchronized (lsImpPfmr) {
			search:
			for (StreamPerformer impPfmr : lsImpPfmr) {
				SegmentIo segIo = impPfmr.getSegmentIo();
				
				List <IoParam> lsOutPrm = segIo.getOutputParamList();
				for (IoParam outParam : lsOutPrm) {
					String targetId = outParam.getSourceObjectIdAsString();
					if (targetId.equals(impPfmrId)) {
						result = impPfmr;
						break search;
					}
				}
			}
		}
		return result;
	}
	
	void propertyUpdate(SystemProperty sp) {
		boolean autoDel = sp.isSysMixAutoDelete();
		this.setAutoDelete(autoDel);
	}
	
	
	/**
	 * Each performer adds at most one entry, taken from its first video-format input; performers
	 * with no video are skipped. Example: inputs [audio, video] give index 1, and width and height
	 * come from that entry. Returns null, not an empty array, when nothing qualifies.
	 */
	private MixerInputInfo[] createVideoMixerInputArray(List <StreamPerformer> lsImpPfmr) {
		ArrayList <MixerInputInfo> tmpList= new ArrayList<>();
		for (StreamPerformer impPfmr : lsImpPfmr) {
			SegmentIo segIo = impPfmr.getSegmentIo();
			List <IoParam> lsInPrm = segIo.getInputParamList();
			int index = this.findVideoParameterIndex(lsInPrm);
			if (index < 0) continue;
			
			IoParam inPrm = lsInPrm.get(index);
			// The cast relies on a video IoFormat always coming with a VideoFormat stream format.
			VideoFormat vidFmt = (VideoFormat) inPrm.getStreamFormat();
			MixerInputInfo inf = new MixerInputInfo(
					this.getImportPerformerId(segIo, index),
					inPrm.getStreamName(),
					inPrm.getDescription(),
					vidFmt.getWidth(),
					vidFmt.getHeight());
			tmpList.add(inf);
		}
		
		MixerInputInfo[] infArray = null;
		int size = tmpList.size();
		if (size > 0) {
			infArray = new MixerInputInfo[size];
			tmpList.toArray(infArray);
		}
		
		return infArray;
	}
	
	
	/**
	 * Same rules as the video array, but uses the first input that containsAudio accepts and
	 * records no dimensions.
	 */
	private MixerInputInfo[] createAudioMixerInputArray(List <StreamPerformer> lsImpPfmr) {
		ArrayList <MixerInputInfo> tmpList= new ArrayList<>();
		for (StreamPerformer impPfmr : lsImpPfmr) {
			SegmentIo segIo = impPfmr.getSegmentIo();
			List <IoParam> lsInPrm = segIo.getInputParamList();
			int index = this.findAudioParameterIndex(lsInPrm);
			if (index < 0) continue;
			
			IoParam inPrm = lsInPrm.get(index);
			MixerInputInfo inf = new MixerInputInfo(
					this.getImportPerformerId(segIo, index),
					inPrm.getStreamName(),
					inPrm.getDescription());
			tmpList.add(inf);
		}
		
		MixerInputInfo[] infArray = null;
		int size = tmpList.size();
		if (size > 0) {
			infArray = new MixerInputInfo[size];
			tmpList.toArray(infArray);
		}
		
		return infArray;
	}
	
	private int findVideoParameterIndex(List<IoParam> lsInPrm) {
		int index = -1;
		for (int i = 0; i < lsInPrm.size(); i++) {
			IoParam inPrm = lsInPrm.get(i);
			IoFormat ioFmt = inPrm.getIoFormat();
			if (StreamFormat.isVideoFormat(ioFmt)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	private int findAudioParameterIndex(List<IoParam> lsInPrm) {
		int index = -1;
		for (int i = 0; i < lsInPrm.size(); i++) {
			IoParam inPrm = lsInPrm.get(i);
			if (this.containsAudio(inPrm)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * FILE inputs count as audio whatever their format; other inputs count if their format is an
	 * audio format, DVSD or M2TS.
	 */
	private boolean containsAudio(IoParam inPrm) {
		boolean isIn = false;
		if (inPrm.getIoType() == IoType.FILE) {
			isIn = true;
		} else {
			IoFormat inFmt = inPrm.getIoFormat();
			if (StreamFormat.isAudioFormat(inFmt)) {
				isIn = true;
			} else {
				if ((inFmt == IoFormat.DVSD)
				 || (inFmt == IoFormat.M2TS)) {
					isIn = true;
				}
			}
		}
		return isIn;
	}
	
	/**
	 * Pairs an input index with the output parameter at the same index. Example: index 2 with only
	 * one output falls back to output 0. An empty output list throws.
	 */
	private String getImportPerformerId(SegmentIo segIo, int index) {
		//対応するインポートId
		List <IoParam> lsOutPrm = segIo.getOutputParamList();
		if (lsOutPrm.size() <= index) {
			index = 0;
		}
		IoParam outParam = lsOutPrm.get(index);
		String srcPfmrId = outParam.getSourceObjectIdAsString();
		return srcPfmrId;
	}
}
