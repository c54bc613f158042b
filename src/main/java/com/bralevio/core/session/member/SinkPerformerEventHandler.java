/*
 * Reacts to events from a sink-side stream performer by pruning relay point records and tearing
 * down the matching source performer. update dispatches by event type: a performer reaching FINAL
 * drops the relay point keyed by its object id, while a mixer report of type
 * REMOVE_MIXER_INPUT_INFO drops the relay point for the import performer and, when the stream
 * graph list knows that id, deletes the source performer it names.
 */
package com.bralevio.core.session.member;

import com.bralevio.api.event.MixerUpdateEvent;
import com.bralevio.api.event.PerformerStateEvent;
import com.bralevio.api.event.StreamEvent;
import com.bralevio.api.event.StreamEventListener;
import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.core.message.AsyncManager;
import com.bralevio.core.stream.StreamPerformerImpl;
import com.bralevio.protocol.MixerUpdateReport;
import com.bralevio.protocol.SourcePerformerInfo;

public class SinkPerformerEventHandler implements StreamEventListener {

	private StreamGraphList lsStmGraph = null;
	private RelayPointInfoList lsRlyPntInf = null;

	SinkPerformerEventHandler(StreamGraphList lsStmGraph, RelayPointInfoList lsRlyPntInf) {
		this.lsStmGraph = lsStmGraph;
		this.lsRlyPntInf = lsRlyPntInf;
	}

	@Override
	public void update(StreamEvent ev) {
		if (ev instanceof PerformerStateEvent) {
			evHn_PerformerState((PerformerStateEvent) ev);
		} else if (ev instanceof MixerUpdateEvent) {
			evHn_MixerUpdate((MixerUpdateEvent) ev);
		}
	}

	private void evHn_PerformerState(PerformerStateEvent ev) {
		if (ev.getCurrentState() == PerformerState.FINAL) {
			StreamPerformer pfmr = ev.getPerformer();
			String objId = pfmr.getObjectIdAsString();
			lsRlyPntInf.removeRelayPointInfo(objId);
		}
	}

	private void evHn_MixerUpdate(MixerUpdateEvent ev) {
		MixerUpdateReport report = ev.getMixerUpdateReport();
		MixerUpdateReport.ReportType repType = report.getReportType();
		// Every other mixer report type returns here, so only removed mixer inputs lead to
		// cleanup.
		if (repType != MixerUpdateReport.ReportType.REMOVE_MIXER_INPUT_INFO) {
			return;
		}

		String imPfmrId = report.getImportPerformerId();

		if (imPfmrId != null) {
			lsRlyPntInf.removeRelayPointInfo(imPfmrId);
		}

		SourcePerformerInfo srcPfmrInf = lsStmGraph.getSourcePerformerInfoByObjectId(imPfmrId);

		if (srcPfmrInf != null) {
			String srcStmId = srcPfmrInf.getPerformerIdAsString();
			StreamPerformerImpl stmPfmr = (StreamPerformerImpl) StreamPerformer.getStreamPerformerById(srcStmId);

			if (stmPfmr != null) {
				// The delete runs on a system thread through AsyncManager, so update returns
				// without waiting for the teardown.
				AsyncManager.useSystemThread(() -> {
					stmPfmr.delete();
				});
			}
		}
	}

}
