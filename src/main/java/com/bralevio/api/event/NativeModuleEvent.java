/*
 * System event built from a native module's event code and description string. The constructor
 * parses the raw description as a ParamMap external form and keeps its "nedDescription" parameter
 * when present, otherwise the raw text. toString maps the event code, using RuntimeEventCode
 * constants, to a template from Messages and formats it with that description. The event source
 * stays null, because the superclass's no-argument constructor is used.
 */
package com.bralevio.api.event;

import com.bralevio.api.util.ParamMap;
import com.bralevio.core.system.jni.RuntimeEventCode;

/**
 * Nativeモジュールによって発行されるイベントです．
 * Nativeモジュールのイベントコードを保持します．
 */
public class NativeModuleEvent extends SystemEvent implements RuntimeEventCode {


	/**
	 * ストリング表現を得るためのデフォルトの文字列テンプレートです．
	 */
	private static final String STR_DEFAULT_TO_STRING
		= Messages.getString("NativeModuleEvent.0"); //$NON-NLS-1$


	/**
	 * ストリング表現を得るための文字列テンプレートです．
	 */
	private static final String STR_ACCEPTOR_START
		= Messages.getString("NativeModuleEvent.1"); //$NON-NLS-1$


	/**
	 * ストリング表現を得るための文字列テンプレートです．
	 */
	private static final String STR_ACCEPTOR_STOP
		= Messages.getString("NativeModuleEvent.2"); //$NON-NLS-1$


	/**
	 * ストリング表現を得るための文字列テンプレートです．
	 */
	private static final String STR_ACCEPT_CONNECTION
		= Messages.getString("NativeModuleEvent.3"); //$NON-NLS-1$


	/**
	 * ストリング表現を得るための文字列テンプレートです．
	 */
	private static final String STR_M2TS_PARSE_FAILED
		= Messages.getString("NativeModuleEvent.4"); //$NON-NLS-1$


	/**
	 * ストリング表現を得るための文字列テンプレートです．
	 */
	private static final String STR_ERROR_ACCEPT
		= Messages.getString("NativeModuleEvent.5"); //$NON-NLS-1$


	/**
	 * ストリング表現を得るための文字列テンプレートです．
	 */
	private static final String STR_REMOVE_CONNECTION
		= Messages.getString("NativeModuleEvent.6"); //$NON-NLS-1$


	/**
	 * イベントコードです．
	 * @see RuntimeEventCode
	 */
	private int evCode = 0;


	/**
	 * Nativeモジュールが付与したメッセージです．
	 */
	private String desc = null;


	/**
	 * Nativeモジュールから渡されたディスクリプション文字列を
	 * 解釈したパラメータです．
	 */
	private ParamMap params = null;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param evCode Nativeモジュールが発行したイベントコード．
	 * @param desc Nativeモジュールが付与したメッセージ．
	 */
	public NativeModuleEvent(int evCode, String desc) {

		this.evCode = evCode;
		// The parsed parameters are stored in a field but are not read again after construction.
		params = new ParamMap();
		params.applyExternalForm(desc);
		this.desc = params.getString("nedDescription"); //$NON-NLS-1$
		// When the parsed form has no "nedDescription" entry, getDescription and toString use the
		// whole unparsed string instead.
		if (this.desc == null) {
			this.desc = desc; // ディスクリプション・パラメータが無ければ，与えられたdescをそのまま利用する．
		}
	}


	/**
	 * イベントコードを得ます．
	 * @return イベントコード．
	 * @see RuntimeEventCode
	 */
	public int getEventCode() {

		return(evCode);
	}


	/**
	 * このイベントの詳細情報を返します．
	 * @return 詳細情報．
	 */
	public String getDescription() {

		return(desc);
	}


	/**
	 * このイベントのストリング表現を返します．
	 * 内容は自由ですが，イベントの種類，イベントの発行元などが
	 * 分かるようにしてください．
	 * 送出するイベントに名称を付けておくと便利です．
	 * @return このイベントのストリング表現．
	 */
	@Override
	public String toString() {

		String str = null;
		// Each known code picks its own message template, and every branch except the M2TS one
		// passes desc as the single format argument.
		switch(evCode) {
		case RTE_MSG_START_CONNECTION_ACCEPTOR:
			str = String.format(STR_ACCEPTOR_START, desc);
			break;
		case RTE_MSG_STOP_CONNECTION_ACCEPTOR:
			str = String.format(STR_ACCEPTOR_STOP, desc);
			break;
		case RTE_MSG_ACCEPT_STREAM_CONNECTION:
			str = String.format(STR_ACCEPT_CONNECTION, desc);
			break;
		// This template is used as is, without formatting, so the description does not appear in
		// the result.
		case RTE_WAR_GET_M2TS_PID:
			str = STR_M2TS_PARSE_FAILED;
			break;
		case RTE_ERR_ACCEPT_STREAM_CONNECTION:
			str = String.format(STR_ERROR_ACCEPT, desc);
			break;
		case RTE_WAR_REMOVE_CONNECTED_SOCKET:
			str = String.format(STR_REMOVE_CONNECTION, desc);
			break;
		// Codes with no case of their own, including any added to RuntimeEventCode later, fall
		// back to the default template with the description.
		default:
			str = String.format(STR_DEFAULT_TO_STRING, desc);
			break;
		}

		return(str);
	}

}
