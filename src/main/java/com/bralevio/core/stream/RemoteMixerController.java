/*
 * Sends mixer commands to remote video and audio mixers, identified by object id, through the
 * owning performer's dispatch method. Video commands are dropped without notice unless
 * SharedMixerChecker reports the shared mixer as under control; audio commands are always sent.
 */
package com.bralevio.core.stream;

import com.bralevio.api.stream.SharedMixerChecker;
import com.bralevio.api.system.ObjectId;
import com.bralevio.protocol.MixerCommand;

class RemoteMixerController extends AbstractMixerControllerImpl {

	private StreamPerformerImpl stmPfmr = null;
	private ObjectId rvmId = null;
	private ObjectId ramId = null;

	RemoteMixerController(StreamPerformerImpl stmPfmr, ObjectId rvmId, ObjectId ramId) {
		this.stmPfmr = stmPfmr;
		this.rvmId = rvmId;
		this.ramId = ramId;
	}

	@Override
	protected void execVideoCommand(String type, String value) {
		if (SharedMixerChecker.isUnderControl()) {
			dispatchMixerCommand(rvmId, type, value);
		}
	}

	@Override
	protected void execAudioCommand(String type, String value) {
		dispatchMixerCommand(ramId, type, value);
	}

	private void dispatchMixerCommand(ObjectId mixId, String cmdType, String cmdValue) {
		// The mixer id travels as its string form inside the command.
		MixerCommand mixCmd = new MixerCommand(mixId.getObjectIdAsString(), cmdType, cmdValue);
		stmPfmr.dispatchMixerCommand(mixCmd);
	}

}
