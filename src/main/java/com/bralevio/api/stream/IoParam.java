/*
 * Holds one stream's settings as string key/value pairs in the ParamMap it extends. The typed
 * getters read fixed keys and turn their values into ints, enums or formatted text. getOutlines
 * combines the I/O type, the protocol line from getConnectionInfo and the StreamFormat built by
 * getStreamFormat into display lines. The description setters can prefix the text with a bracketed
 * source description taken from the current SystemProperty.
 */
package com.bralevio.api.stream;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.ParamMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * ストリーム入出力設定のクラスです。<br>
 * 設定内容表示用のテキストを変換、取得するメソッドを持っています。
 */
@SuppressWarnings("serial")
public class IoParam extends ParamMap {
	/**
	 * Both patterns are anchored to a leading "[...] " block. REGEX_DESCRIPTION ends in ".*"
	 * because String.matches must cover the whole string.
	 */
	static final String REGEX_SRC_DESC = "^\\[.*\\]\\s";
	static final String REGEX_DESCRIPTION = "^\\[.*\\]\\s.*";
	
	/**
	 * アウトライン文字列の「ストリーム名 (ストリーム種別)」書式文字列です。
	 */
	private static final String STR_OUTLINE_IONAME = "%s (%s)";
	/**
	 * アウトライン文字列の「プロトコル」出力前文字列です。（[IoParam_3]）
	 */
	private static final String STR_OUTLINE_PROTOCOL;
	/**
	 * アウトライン文字列の「接続方向」出力前文字列です。（[IoParam_0]）
	 */
	private static final String STR_OUTLINE_CONDIR;
	/**
	 * アウトライン文字列の「ストリームフォーマット」出力前文字列です。（[IoParam_4]）
	 */
	private static final String STR_OUTLINE_FORMAT;
	/**
	 * 接続方向:受信から送信時のアプリケーションで使用する文字列です。（[IoParam_1]）
	 */
	private static final String STR_CON_RCV2SND;
	/**
	 * 接続方向:送信から受信時のアプリケーションで使用する文字列です。（[IoParam_2]）
	 */
	private static final String STR_CON_SND2RCV;
	/**
	 * プロトコル:TCPのアプリケーションで使用する文字列です。
	 */
	private static final String STR_TCP_IP;
	/**
	 * プロトコル:UDP(ユニキャスト)のアプリケーションで使用する文字列です。
	 */
	private static final String STR_UDP_IP;
	/**
	 * プロトコル表示書式文字列です。
	 */
	private static final String FSTR_PROT_INFO;
	/**
	 * プロトコル表示書式文字列です。（[IoParam_5]）
	 */
	private static final String FSTR_PROT_INFO_MC;
	/**
	 * ソース記述系書式文字列です。
	 */
	private static final String FSTR_SRC_DESC;
	/**
	 * Windows 独自のメディア形式記述文字列です。
	 */
	private static final String FSTR_WIN_MT_MF;
	static {
		// Resource strings are loaded once, at class initialisation. FSTR_PROT_INFO_MC takes two
		// arguments: the protocol text and the multicast address.
		STR_OUTLINE_PROTOCOL = Messages.getString("IoParam.3");
		STR_OUTLINE_CONDIR = Messages.getString("IoParam.0");
		STR_OUTLINE_FORMAT = Messages.getString("IoParam.4");
		STR_CON_RCV2SND = Messages.getString("IoParam.1");
		STR_CON_SND2RCV = Messages.getString("IoParam.2");
		STR_TCP_IP = "TCP/IP"; //$NON-NLS-1$
		STR_UDP_IP = "UDP/IP"; //$NON-NLS-1$
		FSTR_PROT_INFO = "%s";
		FSTR_PROT_INFO_MC = Messages.getString("IoParam.5");
		FSTR_SRC_DESC = "[%s] %s";
		// Shows a value only by its length. For example, a 144-character value becomes
		// "(144[byte])".
		FSTR_WIN_MT_MF = "(%d[byte])";
	}

	/**
	 * 引数なしのコンストラクターです。
	 */
	public IoParam() {
		super();
	}
	
	/**
	 * コピーコンストラクタです。
	 * @param srcIoParam コピー元
	 */
	public IoParam(IoParam srcIoParam) {
		super();
		if (srcIoParam != null) {
			// Copies by turning the source into its external-form string and applying that string
			// here. A null source leaves this map empty.
			applyExternalForm(srcIoParam.toExternalForm());
		}
	}

	/**
	 * ストリーム・サービスのソースパフォーマ ID を取得します。
	 */
	public String getSourceObjectIdAsString() {
		String objId = getString("sourcePerformerId");
		return objId;
	}
	
	/**
	 * ストリーム・ビットレートを取得します。
	 * @return ストリーム・ビットレートです。
	 */
	public int getBitRate() {
		int rate = 0;
		String str = getString("streamBitRate");
		if (str != null) {
			// A missing key gives 0. A value that is not a decimal integer makes parseInt throw
			// NumberFormatException.
			rate = Integer.parseInt(str);
		}
		return rate;
	}
	
	/**
	 * ストリーム I/O の入出力種別を取得します。
	 */
	public IoType getIoType() {
		IoType ioType = IoType.UNKNOWN;
		String strIoType = getString("streamIoType");
		if (strIoType != null) {
			// A missing key gives UNKNOWN. A stored name must match a constant exactly, or valueOf
			// throws IllegalArgumentException.
			ioType = Enum.valueOf(IoType.class, strIoType);
		}
		return ioType;
	}

	/**
	 * ストリーム入出力のストリーム名を取得します。
	 */
	public String getStreamName() {
		return getString("streamName");
	}

	/**
	 * ストリームI/Oのデータ形式を取得します。
	 */
	public IoFormat getIoFormat() {
		IoFormat ioFmt = IoFormat.UNKNOWN;
		String strIoFmt = getString("streamIoFormat");
		if (strIoFmt != null) {
			// A missing key gives UNKNOWN, which getOutlines uses to leave out the format line.
			// The same exact-name rule as getIoType applies.
			ioFmt = Enum.valueOf(IoFormat.class, strIoFmt);
		}
		return ioFmt;
	}
	
	/**
	 * プレビューア(監視モニタ)のストリーム I/O 種別を取得します。
	 */
	public IoType getPreviewerIoType() {
		IoType ioType = IoType.UNKNOWN;
		String strIoType = getString("viewerIoType");
		if (strIoType != null) {
			ioType = Enum.valueOf(IoType.class, strIoType);
		}
		return ioType;
	}

	/**
	 * プレビューア(監視モニタ)の I/O 名を取得します。
	 */
	public String getPreviewerIoName() {
		return getString("viewerStreamName");
	}
	
	/**
	 * Builds display lines in a fixed order: name and type, then protocol, then connection
	 * direction, then format. For example, NETWORK with passive TCP and M2TS gives four lines; a
	 * FILE stream of unknown format gives one.
	 */
	public String[] getOutlines() {
		String[] outlines = null;
		ArrayList<String> lsOutline = new ArrayList<String>();
		
		// I/F リソース種別
		IoType ioType = getIoType();
		
		// ストリーム名 (ストリーム種別)
		lsOutline.add(String.format(STR_OUTLINE_IONAME, getStreamName(), ioType.toDisplayString()));
		
		// プロトコル/モード
		String protInf = getConnectionInfo();
		// getConnectionInfo returns non-null only when transportProtocol is "TCP" or "UDP". That
		// guarantees prot below is not null.
		if (ioType == IoType.NETWORK && protInf != null) {
			// [IoParam_3] プロトコル
			lsOutline.add(STR_OUTLINE_PROTOCOL + protInf);
			String prot = getString("transportProtocol");
			if (prot.equals("TCP")) { //$NON-NLS-1$
				String conDir = null;
				boolean isRcvCon = getBoolean("isPassiveMode");
				// Passive mode is shown as receive-to-send; active mode is shown as
				// send-to-receive.
				if (isRcvCon) {
					conDir = STR_CON_RCV2SND;
				}
				else {
					conDir = STR_CON_SND2RCV;
				}
				// [IoParam_0] コネクションダイレクション
				lsOutline.add(STR_OUTLINE_CONDIR + conDir);
			}
		}
		
		// ストリームフォーマット
		IoFormat ioFmt = getIoFormat();
		if (ioFmt != IoFormat.UNKNOWN) {
			// The format line's text comes from the chosen subclass's toString.
			StreamFormat fmt = getStreamFormat();
			// [IoParam_4] フォーマット種別
			lsOutline.add(STR_OUTLINE_FORMAT + fmt.toString());
		}
		
		outlines = lsOutline.toArray(new String[0]);
		return outlines;
	}
	
	/**
	 * Protocol names are compared case-sensitively. Anything other than "TCP" or "UDP", or a
	 * missing key, returns null.
	 */
	public String getConnectionInfo() {
		String protInf = null;
		String prot = getString("transportProtocol");
		if (prot == null) {
			return protInf;
		}
		if (prot.equals("TCP")) {
			protInf = String.format(FSTR_PROT_INFO, STR_TCP_IP);			
		}
		else if (prot.equals("UDP")) {
			// マルチキャストアドレスがあれば併記する
			String mcastAddr = getString("multicastIpAddress");
			if (mcastAddr != null) {
				// A UDP stream with a multicast address set uses the two-argument format, which
				// shows the address alongside "UDP/IP".
				protInf = String.format(FSTR_PROT_INFO_MC, STR_UDP_IP, mcastAddr);
			}
			else {
				protInf = String.format(FSTR_PROT_INFO, STR_UDP_IP);
			}
		}
		return protInf;
	}
	
	/**
	 * Makes one "key=value" line per entry, in the map's iteration order. The array is sized from
	 * entrySet before the loop fills it.
	 */
	public String[] getParameterLines() {
		Set<Map.Entry<String, String>> setEntry = entrySet();
		String[] paramLines = new String[setEntry.size()];
		int i = 0;
		for (Map.Entry<String, String> mapEntry : entrySet()) {
			String key = mapEntry.getKey();
			String value = null;
			// These two keys are shown by the length of their value instead of the value itself,
			// using FSTR_WIN_MT_MF.
			if (key.equals("winAmMediaType") || key.equals("winFormatBlock")) {
				value = String.format(FSTR_WIN_MT_MF, mapEntry.getValue().length());
			}
			else {
				value = mapEntry.getValue();
			}
			paramLines[i++] = key + "=" + value; //$NON-NLS-1$
		}
		return paramLines;
	}
	
	/**
	 * Appends "key=value;" for each entry, so the result ends with ";". An empty map gives "".
	 */
	public String getParameterLine() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> mapEntry : entrySet()) {
			sb.append(mapEntry.getKey());
			sb.append("="); //$NON-NLS-1$
			sb.append(mapEntry.getValue());
			sb.append(";"); //$NON-NLS-1$
		}
		return sb.toString();
	}

	
	/**
	 * ストリームのメディア・フォーマットを取得します。
	 * @return ストリーム・フォーマットです。
	 */
	public StreamFormat getStreamFormat() {
		StreamFormat stmFmt = null;
		IoFormat ioFmt = getIoFormat();
		// ioFmt is never null, because getIoFormat defaults to UNKNOWN.
		switch(ioFmt) {
		case DEFAULT:
			stmFmt = new StreamFormat();
			break;
		case M2TS:
			stmFmt = new M2tsFormat();
			break;
		case WMV:
			stmFmt = new WmvFormat();
			break;
		case AUD:
		case WMA:
		case PCM:
			// audio formats
			stmFmt = new AudioFormat();
			break;
		case MIDI:
			stmFmt = new MidiIFormat();
			break;
		default:
			// video formats
			stmFmt = new VideoFormat();
			break;
		}
		// The new object fills its fields from this map's keys. Subclasses also read their own
		// keys, such as vendorName for M2TS.
		stmFmt.copyFromParamMap(this);
		return stmFmt;
	}
	
	/**
	 * ストリーム・サービスのトランスポート・プロトコルを取得します。
	 * @return トランスポート・プロトコルです。
	 */
	public String getTransportProtocol() {
		String xportProt = getString("transportProtocol");
		return xportProt;
	}
	
	/**
	 * ストリーム・ソース・ノードのアドレスを取得します。
	 * @return ストリーム・ソース・ノードのアドレスです。
	 */
	public String getSourceAddress() {
		String srcAddr = getString("sourceNodeAddress");
		return srcAddr;
	}
	
	/**
	 * データ・ストリームの説明文を取得します。
	 * @return 説明文です。null が返る場合は説明文が無い場合です。
	 * @see IoParam#setDescription(String)
	 */
	public String getDescription() {
		return getString("streamDescription");
	}
	
	/**
	 * Stores the text as given, without adding the source-description header.
	 */
	public void setDescription(String desc) {
		setString("streamDescription", desc);
	}

	/**
	 * データ・ストリームの説明文を設定します。( マクロ表記 "[ソース記述] 説明文" に変換されます。）
	 * @param desc 説明文です。
	 * @see IoParam#getDescription()
	 */
	public void setDescriptionWithHeader(String desc) {
		boolean hasSrcDesc = false;
		
		// For example, "[cam1] lobby" already has a header and is stored unchanged, while "lobby"
		// becomes "[source] lobby".
		hasSrcDesc = desc.matches(REGEX_DESCRIPTION);
		if (!hasSrcDesc) {			
			// instantiate SystemProperty class
			SystemProperty prop = SystemProperty.getCurrentProperty();
			// get source description
			String srcDesc = prop.getStmSourceDescription();
			desc = String.format(FSTR_SRC_DESC, srcDesc, desc);
		}
		setString("streamDescription", desc);
	}
	
	/**
	 * ストリームを表わすデフォルトの名前をデスクリプションとして設定します。
	 */
	public void setDefaultDescription() {
		// Non-file streams use the stream name unchanged. For FILE streams, "/data/clip.m2ts"
		// becomes "clip", "a.tar.gz" becomes "a.tar", and ".profile" becomes "".
		String desc = getStreamName();
		
		// if file io, use file name
		IoType ioType = getIoType();
		if (ioType == IoType.FILE) {
			File file = new File(getStreamName());
			desc = file.getName();
			
			// if use file name include ext, trim to exclude '.ext'
			int indx = desc.lastIndexOf("."); //$NON-NLS-1$
			if (indx >= 0) {
				desc = desc.substring(0, indx);
			}
		}
		
		setDescriptionWithHeader(desc);
	}
	
	/**
	 * IoParam の外部記述形式の文字列表現を返します。
	 * @return IoParam の文字列表現です。
	 */
	@Override
	public String toString() {
		// Returns the same external form that the copy constructor reads back.
		String exForm = toExternalForm();
		return exForm;
	}	
}
