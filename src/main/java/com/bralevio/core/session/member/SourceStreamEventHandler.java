/*
 * Listens to a source stream performer: flow updates are forwarded to the StreamGraphHandler's
 * evHn_UpdateStreamGraph, and reaching FINAL makes the session member drop the source stream by
 * its object id. Other event types are ignored.
 */
package com.bralevio.core.session.member;

import com.bralevio.api.event.FlowUpdateEvent;
import com.bralevio.api.event.PerformerStateEvent;
import com.bralevio.api.event.StreamEvent;
import com.bralevio.api.event.StreamEventListener;
import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.core.message.AsyncManager;

public class SourceStreamEventHandler implements StreamEventListener {

	private SessionMemberImpl member = null;
	private StreamGraphHandler rlyConHn = null;

	SourceStreamEventHandler(SessionMemberImpl member, StreamGraphHandler rlyConHn) {
		this.member = member;
		this.rlyConHn = rlyConHn;
	}

	@Override
	public void update(StreamEvent ev) {
		if (ev instanceof FlowUpdateEvent) {
			evHn_FlowUpdate((FlowUpdateEvent) ev);
		} else if (ev instanceof PerformerStateEvent) {
			evHn_PerformerState((PerformerStateEvent) ev);
		}
	}

	private void evHn_FlowUpdate(FlowUpdateEvent ev) {
		// On a system thread, update returns without waiting for the stream graph list lock that
		// evHn_UpdateStreamGraph takes.
		AsyncManager.useSystemThread(() -> {
			rlyConHn.evHn_UpdateStreamGraph(ev);
		});
	}

	private void evHn_PerformerState(PerformerStateEvent ev) {
		if (ev.getCurrentState() == PerformerState.FINAL) {
			StreamPerformer pfmr = ev.getPerformer();
			String objId = pfmr.getObjectIdAsString();
			member.removeSourceStream(objId);
		}
	}

}
