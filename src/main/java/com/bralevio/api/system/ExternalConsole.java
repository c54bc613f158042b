/*
 * Interface for an external console attached to the messaging system: it reports a playout module
 * name and availability and accepts session owners and stream performers.
 */
package com.bralevio.api.system;

import com.bralevio.api.session.SessionOwner;
import com.bralevio.api.stream.StreamPerformer;

/**
 * MessagingSystemに接続された外部コンソールを取り扱うためのインターフェース。<br>
 * 
 */
public interface ExternalConsole {

	public String getPlayoutModuleName();

	public boolean isAvailable();
	
	public void addSessionOwner(SessionOwner sessOwn);
	
	public void addNewStreamPerformer(StreamPerformer strmPfm);

}
