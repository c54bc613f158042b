/*
 * Carries one message between processes as a header of "Field: value" text lines plus a byte
 * payload that holds an object serialized as UTF-8 JSON through Gson. getMessageHeaderLines writes
 * the header into an array of MAX_LINES_OF_HEADER slots, leaving unused slots null; the String[]
 * constructor parses such an array back, stopping at the first null or empty line and requiring
 * message type, source and destination ids. Object ids are kept as strings and rebuilt into
 * ObjectId on each get. The destination node address is transient and not written to the header,
 * so a packet rebuilt from header lines has none. The Payload-Length header is kept in step with
 * the payload by setSerializedPayload.
 */
package com.bralevio.api.system;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bralevio.api.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * ネットワーク上のプロセス間で情報をやり取りするためのクラス。<br>
 * <p>
 * 内包データを送受信できるが、データは直列化されたバイト列である。<br>
 * 
 */
public class CommPacket {


	// --------------------------------------------------------------
	// ヘッダーのフィールド名
	// --------------------------------------------------------------
	public static final String MESSAGE_TYPE			= "Message-Type";
	public static final String SOURCE_OBJECT_ID		= "Source-Object-Id";
	public static final String DESTINATION_OBJECT_ID = "Destination-Object-Id";
	public static final String RELAY_NODE_ID		= "Relay-Node-Id";
	public static final String REQUEST_NUMBER		= "Request-Number";
	public static final String RESPONSE_NUMBER		= "Response-Number";
	public static final String EXCEPTION_REPORT		= "Exception-Report";
	public static final String PAYLOAD_LENGTH		= "Payload-Length";

	/**
	 * Only the first colon in a line separates field from value, so a value may itself contain
	 * colons.
	 */
	public static final String FIELD_SEPARATOR = ":";

	public static final byte NEWLINE_CHARACTER = '\n';

	// --------------------------------------------------------------
	// ヘッダーの行数　←　ヘッダ行を追加したらこの数を増やすこと
	// --------------------------------------------------------------
	public static final int MAX_LINES_OF_HEADER = 8;

	/**
	 * Each prefix is the field name, the separator and one space, e.g. "Message-Type: "; the
	 * parser trims that space away.
	 */
	private static final String MESSAGE_TYPE_LINE = MESSAGE_TYPE + FIELD_SEPARATOR + " ";
	private static final String SOURCE_OBJECT_ID_LINE = SOURCE_OBJECT_ID + FIELD_SEPARATOR + " ";
	private static final String DESTINATION_OBJECT_ID_LINE = DESTINATION_OBJECT_ID + FIELD_SEPARATOR + " ";
	private static final String RELAY_NODE_ID_LINE = RELAY_NODE_ID + FIELD_SEPARATOR + " ";
	private static final String REQUEST_NUMBER_LINE = REQUEST_NUMBER + FIELD_SEPARATOR + " ";
	private static final String RESPONSE_NUMBER_LINE = RESPONSE_NUMBER + FIELD_SEPARATOR + " ";
	private static final String EXCEPTION_REPORT_LINE = EXCEPTION_REPORT + FIELD_SEPARATOR + " ";
	private static final String PAYLOAD_LENGTH_LINE = PAYLOAD_LENGTH + FIELD_SEPARATOR + " ";

	/**
	 * Format strings come from the core message bundle and are filled with the offending line,
	 * field or missing ids.
	 */
	private static final String FSTR_WRONG_MSG_HDR_LINE = com.bralevio.core.message.Messages.getString("CommPacket.0");
	private static final String FSTR_INVALID_PACKET = com.bralevio.core.message.Messages.getString("CommPacket.1");
	private static final String FSTR_UNSUPPORTED_FIELD = com.bralevio.core.message.Messages.getString("CommPacket.2");

	// --------------------------------------------------------------
	// メンバー変数
	// --------------------------------------------------------------
	/** メッセージ種別。<br> */
	private String messageType = null;
	/** 送信元オブジェクトID。<br> */
	private String sourceObjectId = null;
	/** 宛先オブジェクトID。<br> */
	private String destinationObjectId = null;
	/** リレーノードID。<br> */
	private String relayNodeId = null;
	/** リクエスト番号。<br> */
	private String requestNumber = null;
	/** レスポンス番号。<br> */
	private String responseNumber = null;
	/** 例外レポート。<br> */
	private String exceptionReport = null;
	/** ペイロード長。<br> */
	private String payloadLength = null;
	/** 実体データ(シリアライズされたバイト配列で格納) */
	private byte[] payload = null;
	/** 宛先オブジェクトのネットワークアドレス。<br> */
	private transient String destinationNodeAddress = null;


	// --------------------------------------------------------------
	// コンストラクタ
	// --------------------------------------------------------------
	/**
	 * コンストラクタ（オブジェクト名から）<br>
	 * <p>
	 * 
	 * @param msgType 　メッセージ種別
	 * @param dstName 　宛先オブジェクト名
	 * @param dstInetAddr 　宛先オブジェクトノードのIPアドレス
	 */
	public CommPacket(String msgType, String dstName, InetAddress dstInetAddr) {
		// Builds the destination ObjectId from the name and address, then delegates to the
		// ObjectId constructor.
		this(msgType, new ObjectId(dstName, dstInetAddr));
	}

	
	// --------------------------------------------------------------
	// コンストラクタ（ObjectId から）
	// --------------------------------------------------------------
	/**
	 * コンストラクタ（ObjectId から）<br>
	 * <p>
	 * 
	 * @param msgType 　メッセージ種別
	 * @param dstObjId 　宛先ObjectId
	 */
 	public CommPacket(String msgType, ObjectId dstObjId) {
		// Source id, numbers, exception report and payload stay null until set; CommObject sets
		// the source when it sends.
		setMessageType(msgType);
		setDestinationObjectId(dstObjId);
	}

	
	// --------------------------------------------------------------
	// コンストラクタ（String配列から）
	// --------------------------------------------------------------
	/**
	 * コンストラクタ（String配列から）<br>
	 * <p>
	 * @param headerLines ：ヘッダー行群
	 * @throws IOException ：ヘッダーが不正な場合
	 */
 	public CommPacket(String[] headerLines) throws IOException {
		setMessageHeaderLines(headerLines);
	}

	
	// --------------------------------------------------------------
	// メッセージ種別の取得
	// --------------------------------------------------------------
	/**
	 * メッセージ種別を返す。<br>
	 * <p>
	 * 
	 * @return メッセージ種別
	 */
 	public String getMessageType() {
		return messageType;
	}


	// --------------------------------------------------------------
	// 送信元オブジェクトID
	// --------------------------------------------------------------
	/**
	 * 送信元オブジェクトIDを返す。<br>
	 * <p>
	 * 
	 * @return 送信元オブジェクトID
	 */
 	public ObjectId getSourceObjectId() {
		// A new ObjectId is built from the stored string on every call.
		return new ObjectId(sourceObjectId);
	}
	
	
	// --------------------------------------------------------------
	// 宛先オブジェクトIDを取得
	// --------------------------------------------------------------
	/**
	 * 宛先オブジェクトIDを返す。<br>
	 * <p>
	 * 
	 * @return 宛先オブジェクトID
	 */
 	public ObjectId getDestinationObjectId() {
		ObjectId dstId = new ObjectId(destinationObjectId);
		// The address is present only for packets built locally with a destination ObjectId; it is
		// never parsed from header lines.
		dstId.setNodeAddress(destinationNodeAddress); // null でもいい。
		return dstId;
	}


	// --------------------------------------------------------------
	// リレーノードIDを取得
	// --------------------------------------------------------------
	/**
	 * リレー側ノードIDを返す。<br>
	 * <p>
	 * 
	 * @return　UUID 形式のリレーノードID
	 */
 	public UUID getRelayNodeId() {
		UUID rlyNodeId = null;
 		if (relayNodeId != null) {
 			// UUID.fromString throws IllegalArgumentException if the header value is not a valid
 			// UUID.
 			rlyNodeId = UUID.fromString(relayNodeId);
 		}
		return rlyNodeId;
	}


	// --------------------------------------------------------------
	// リクエスト番号を取得
	// --------------------------------------------------------------
	/**
	 * リクエスト番号を返す。<br>
	 * <p>
	 * 
	 * @return　リクエスト番号
	 */
 	public String getRequestNumber() {
		return requestNumber;
	}

 	
	// --------------------------------------------------------------
	// レスポンス番号を取得
	// --------------------------------------------------------------
	/**
	 * レスポンス番号を返す。<br>
	 * <p>
	 * 
	 * @return　レスポンス番号
	 */
 	public String getResponseNumber() {
		return responseNumber;
	}

 	
	// --------------------------------------------------------------
	// 例外レポートを取得
	// --------------------------------------------------------------
	/**
	 * 例外レポートを返す。<br>
	 * <p>
	 * 
	 * @return　例外レポート
	 */
	public String getExceptionReport() {
		return exceptionReport;
	}

	
	// --------------------------------------------------------------
	// ペイロード長を取得
	// --------------------------------------------------------------
	/**
	 * ペイロード長を返す。<br>
	 * <p>
	 * 
	 * @return　ペイロード長
	 */
 	public int getPayloadLength() {
 		int length = 0;
 		if (payloadLength != null) {
 			// Returns 0 when no payload is set; a non-numeric header value makes Integer.parseInt
 			// throw NumberFormatException.
 			length = Integer.parseInt(payloadLength);
 		}
		return length;
	}


	// --------------------------------------------------------------
	// 実体データ格納のバイト配列を取得
	// --------------------------------------------------------------
	/**
	 * 実体データ格納のバイト配列を返す。<br>
	 * <p>
	 * 
	 * @return　実体データ格納のバイト配列
	 */
 	public byte[] getSerializedPayload() {
		return payload;
	}


	// --------------------------------------------------------------
	// パケット種別を格納
	// --------------------------------------------------------------
	/**
	 * パケット種別を格納する。<br>
	 * <p>
	 * 
	 * @param msgType　パケット種別
	 */
	public void setMessageType(String msgType) {
		messageType = msgType;
	}

	
	// --------------------------------------------------------------
	// 送信元ObjectIdを格納
	// --------------------------------------------------------------
	/**
	 * 送信元ObjectIdを格納する。<br>
	 * <p>
	 * 
	 * @param srcObjId　送信元ObjectId
	 */
 	public void setSourceObjectId(ObjectId srcObjId) {
 		// Only the id string is kept; getSourceObjectId rebuilds an ObjectId from it.
 		sourceObjectId = srcObjId.getObjectIdAsString();
	}
	
	
	// --------------------------------------------------------------
	// 宛先ObjectIdを格納
	// --------------------------------------------------------------
	/**
	 * 宛先ObjectIdを格納する。<br>
	 * <p>
	 * 
	 * @param dstObjId　宛先ObjectId
	 */
 	public void setDestinationObjectId(ObjectId dstObjId) {
 		destinationObjectId = dstObjId.getObjectIdAsString();
 		// The node address goes into the transient field and is not sent in the header.
 		destinationNodeAddress = dstObjId.getNodeAddress();
	}


	// --------------------------------------------------------------
	// リレーノードIDを格納
	// --------------------------------------------------------------
	/**
	 * リレーノードIDを格納する。<br>
	 * <p>
	 * 
	 * @param rlyNodeId　リレーノードID
	 */
 	public void setRelayNodeId(UUID rlyNodeId) {
 		// Stored as the UUID's canonical string, which getRelayNodeId parses back.
 		relayNodeId = rlyNodeId.toString();
 	}


	// --------------------------------------------------------------
	// リクエスト番号を格納
	// --------------------------------------------------------------
	/**
	 * リクエスト番号を格納する。<br>
	 * <p>
	 * 
	 * @param requestNumber　リクエスト番号
	 */
	public void setRequestNumber(String requestNumber) {
		this.requestNumber = requestNumber;
	}


	// --------------------------------------------------------------
	// レスポンス番号を格納
	// --------------------------------------------------------------
	/**
	 * レスポンス番号を格納する。<br>
	 * <p>
	 * 
	 * @param responseNumber　レスポンス番号
	 */
	public void setResponseNumber(String responseNumber) {
		this.responseNumber = responseNumber;
	}


	// --------------------------------------------------------------
	// 例外レポートを格納
	// --------------------------------------------------------------
	/**
	 * 例外レポートを格納する。<br>
	 * <p>
	 * @param exceptionReport　例外レポート
	 */
	public void setExceptionReport(String exceptionReport) {
		this.exceptionReport = exceptionReport;
	}


	// --------------------------------------------------------------
	// データを格納
	// --------------------------------------------------------------
	/**
	 * Bytes配列のデータを格納する。<br>
	 * <p>
	 * @param payload　直列化したデータ
	 */
	public void setSerializedPayload(byte[] payload) {
		// Length and bytes are always set together; a null payload clears both, so no
		// Payload-Length line is written.
		if (payload != null) {
			this.payloadLength = Integer.toString(payload.length);
			this.payload = payload;
		} else {
			this.payloadLength = null;
			this.payload = null;
		}
	}


	// --------------------------------------------------------------
	// データをオブジェクトで取得
	// --------------------------------------------------------------
	/**
	 * JSONで格納されたデータを指定したクラスのオブジェクトに復元して返す。<br>
	 * <p>
	 * @param classOfT　復元するクラス
	 * @return　復元したオブジェクト（データが無い場合は null）
	 */
	public <T> T getPayload(Class<T> classOfT) {
		T obj = null;
		// Null is returned when no payload is set, e.g. a packet freshly parsed from header lines.
		if (this.payload == null) {
			return obj;
		}
		
		// UTF-8 is used here, matching getBytes() in setPayload.
		String jsonString = new String(payload, StandardCharsets.UTF_8);
		// A plain Gson reads the pretty-printed JSON from setPayload because whitespace is ignored
		// when parsing.
		Gson gson = new GsonBuilder().create();
		obj = gson.fromJson(jsonString, classOfT);
		
		return obj;
	}


	// --------------------------------------------------------------
	// データを格納する
	// --------------------------------------------------------------
	/**
	 * 指定したデータをJSONに直列化して、格納する。<br>
	 * <p>
	 * @param obj　任意のデータ
	 */
	public void setPayload(Object obj) {
		// Pretty printing adds line breaks and indentation to the payload bytes only, not to the
		// header.
		Gson gson = new GsonBuilder()
			.setPrettyPrinting()
			.create();
		
		String jsonString = gson.toJson(obj);
		
		// Encoded as UTF-8, the same charset getPayload decodes with.
		byte[] payload = jsonString.getBytes(StandardCharsets.UTF_8);
		setSerializedPayload(payload);
	}


	// --------------------------------------------------------------
	// PacketのヘッダーをString形式で取得する
	// --------------------------------------------------------------
	/**
	 * PacketのヘッダーをString形式で取得する。<br>
	 * <p>
	 * @return ヘッダー行（String配列）
	 */
	public String[] getMessageHeaderLines() {
		
		// Slots left unfilled stay null, which is where setMessageHeaderLines stops; e.g. type,
		// source, destination and a request number fill slots 0 to 3 and leave 4 to 7 null.
		String[] lines = new String[MAX_LINES_OF_HEADER];
		int index = 0;

		// The first three lines are always written; the source id must be set beforehand, as
		// CommObject does when sending.
		lines[index++] = MESSAGE_TYPE_LINE + messageType;
		lines[index++] = SOURCE_OBJECT_ID_LINE + sourceObjectId.toString();
		lines[index++] = DESTINATION_OBJECT_ID_LINE + destinationObjectId.toString();
		
		// Optional lines appear only when their field is set, in this fixed order.
		if (relayNodeId != null) {
			lines[index++] = RELAY_NODE_ID_LINE + relayNodeId.toString();
		}
		
		if (requestNumber != null) {
			lines[index++] = REQUEST_NUMBER_LINE + requestNumber;
		}
		
		if (responseNumber != null) {
			lines[index++] = RESPONSE_NUMBER_LINE + responseNumber;
		}
		
		if (exceptionReport != null) {
			lines[index++] = EXCEPTION_REPORT_LINE + exceptionReport;
		}
		
		if (payloadLength != null) {
			// Writes payload.length, which setSerializedPayload keeps equal to the stored length
			// string.
			lines[index++] = PAYLOAD_LENGTH_LINE + payload.length;
		}

		return lines;
	}


	// --------------------------------------------------------------
	// Packetのヘッダーをセットする
	// --------------------------------------------------------------
	/**
	 * Packetのヘッダーをセットする。<br>
	 * <p>
	 * @param headerLines : ヘッダー行群
	 * @throws IOException ：ヘッダーが不正な場合
	 */
	private void setMessageHeaderLines(String[] headerLines) throws IOException {
		
		for(String headerLine : headerLines) {
			
			// A null or empty line ends the header, matching the null padding left by
			// getMessageHeaderLines.
			if ((headerLine == null) || (headerLine.length() <= 0)) {
				break;
			}
			
			// With limit 2, "Request-Number: 42" splits into "Request-Number" and " 42", which are
			// trimmed to the field and value "42".
			String[] array = headerLine.split(FIELD_SEPARATOR, 2);
			// A line without any colon gives one element and is rejected.
			if (array == null || array.length != 2) { 
				throw new IOException(String.format(FSTR_WRONG_MSG_HDR_LINE, headerLine));
			}
			
			String field = array[0].trim();
			String value = array[1].trim();
			
			// After trimming, a line such as "Message-Type:" has an empty value and is rejected.
			if ((field.length() <= 0) || (value.length() <= 0)) {
				throw new IOException(String.format(FSTR_WRONG_MSG_HDR_LINE, headerLine));
			}
			
			setMessageHeaderValue(field, value);
		}
		
		// Message type, source and destination are required; the other fields may be absent.
		if (messageType == null || sourceObjectId == null || destinationObjectId == null) {
			throw new IOException(String.format(FSTR_INVALID_PACKET, 
					messageType, sourceObjectId, destinationObjectId));
		}
	}


	// --------------------------------------------------------------
	// 各フィールドの値をメンバー変数に格納
	// --------------------------------------------------------------
	/**
	 * 各ヘッダーのフィールドの値をメンバー変数に格納する。<br>
	 * <p>
	 * ＜注意事項＞<br>
	 * ヘッダーの行を追加したら　private static final String [type]_LINE も追加すること
	 * 
	 * @param field
	 * @param value
	 */
	private void setMessageHeaderValue(String field, String value) {
		
		// When a field appears twice, the later line wins because each case simply overwrites the
		// member.
		switch (field) {
		case MESSAGE_TYPE:
			messageType = value;
			break;
			
		case SOURCE_OBJECT_ID:
			sourceObjectId = value;
			break;
			
		case DESTINATION_OBJECT_ID:
			destinationObjectId = value;
			break;
			
		case RELAY_NODE_ID:
			relayNodeId = value;
			break;
			
		case REQUEST_NUMBER:
			requestNumber = value;
			break;
			
		case RESPONSE_NUMBER:
			responseNumber = value;
			break;
			
		case EXCEPTION_REPORT:
			exceptionReport = value;
			break;
			
		case PAYLOAD_LENGTH:
			payloadLength = value;
			break;

		// An unknown field is logged and skipped; it does not make the packet invalid.
		default:
			Log.error(FSTR_UNSUPPORTED_FIELD, field);
		}
	}
}
