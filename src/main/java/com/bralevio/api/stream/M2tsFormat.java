package com.bralevio.api.stream;

import com.bralevio.api.util.ParamMap;

/**
 * M2TS ストリームフォーマットを示すクラスです。
 * SONY 1080i, VICTOR 720p に対応するストリームの設定を選択できる他、ベンダー、機種名の指定を行うことができます。
 */
@SuppressWarnings("serial")
public class M2tsFormat extends VideoFormat {
	/**
	 * M2Ts ベンダー名「ソニー」の定義です。
	 */
	private static final String STR_VENDOR_SONY = "Sony";
	/**
	 * M2Ts ベンダー名「ビクター」の定義です。
	 */
	private static final String STR_VENDOR_VICTOR = "VICTOR";
	
	/**
	 * ベンダー名です。
	 */
	private String vendorName = null;
	/**
	 * 型番です。
	 */
	private String modelName = null;
	/**
	 * M2TS ビデオストリームタイプです。
	 */
	private int videoType = 0;
	/**
	 * ビデオストリームのPIDです。
	 */
	private int videoPID = 0;
	/**
	 * M2TS オーディオストリームタイプです。
	 */
	private int audioType = 0;
	/**
	 * オーディオストリームのPIDです。
	 */
	private int audioPID = 0;
	
	/**
	 * 引数なしのコンストラクターです。
	 * I/O フォーマットに M2TS 形式を指定します。
	 */
	public M2tsFormat() {
		// Vendor, model, stream types and PIDs stay null or 0 until set, copied from a map, or
		// until a preset is applied.
		super(IoFormat.M2TS, 0, 0, 0, 0, 0.0);
	}
	
	/**
	 * M2Ts ベンダー名を取得します。
	 * @return M2Ts ベンダー名です。
	 * @see M2tsFormat#setVendorName(String)
	 */
	public String getVendorName() {
		return vendorName;
	}
	
	/**
	 * M2Ts型番を取得します。
	 * @return M2Ts型番です。
	 * @see M2tsFormat#setModelName(String)
	 */
	public String getModelName() {
		return modelName;
	}

	/**
	 * M2TS ビデオストリームタイプを取得します。
	 * @return M2Ts ビデオストリームタイプです。
	 * @see M2tsFormat#setVideoType(int)
	 */
	public int getVideoType() {
		return videoType;
	}

	/**
	 * M2TS ビデオストリームPIDを取得します。
	 * @return M2Ts ビデオストリームPIDです。
	 * @see M2tsFormat#setVideoPID(int)
	 */
	public int getVideoPID() {
		return videoPID;
	}

	/**
	 * M2TS オーディオストリームタイプを取得します。
	 * @return M2TS オーディオストリームタイプです。
	 * @see M2tsFormat#setAudioType(int)
	 */
	public int getAudioType() {
		return audioType;
	}

	/**
	 * M2TS オーディオストリームPIDを取得します。
	 * @return M2TS オーディオストリームPIDです。
	 * @see M2tsFormat#setAudioPID(int)
	 */
	public int getAudioPID() {
		return audioPID;
	}
	
	/**
	 * ベンダー名を設定します。
	 * @param vendorName ベンダー名です。
	 * @see M2tsFormat#getVendorName()
	 */
	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}
	
	/**
	 * M2Ts型番を設定します。
	 * @param modelName M2Ts型番です。
	 * @see M2tsFormat#getModelName()
	 */
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	
	/**
	 * M2TS ビデオストリームタイプを設定します。
	 * @param videoType M2TS ビデオストリームタイプです。
	 * @see M2tsFormat#getVideoType()
	 */
	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	/**
	 * M2TS ビデオストリームPIDを設定します。
	 * @param videoPID M2TS ビデオストリームPIDです。
	 * @see M2tsFormat#getVideoPID()
	 */
	public void setVideoPID(int videoPID) {
		this.videoPID = videoPID;
	}

	/**
	 * M2TS オーディオストリームタイプを設定します。
	 * @param audioType M2TS オーディオストリームタイプです。
	 * @see M2tsFormat#getAudioType()
	 */
	public void setAudioType(int audioType) {
		this.audioType = audioType;
	}
	
	/**
	 * M2TS オーディオストリームPIDを設定します。
	 * @param audioPID M2TS オーディオストリームPIDです。
	 * @see M2tsFormat#getAudioPID()
	 */
	public void setAudioPID(int audioPID) {
		this.audioPID = audioPID;
	}

	/**
	 * M2TS ベンダー名に従って映像パラメータを変更します。
	 */
	public void updateParameters() {
		// Vendor names are compared case-sensitively against "Sony" and "VICTOR". A null vendor
		// gets the 1080i preset. Any other non-null vendor leaves the parameters unchanged.
		if (vendorName != null) {
			if (vendorName.equals(STR_VENDOR_SONY)) {
				apply1080i();
			}
			else if (vendorName.equals(STR_VENDOR_VICTOR)) {
				apply720p();
			}
		}
		else {
			apply1080i();
		}
	}
	
	/**
	 * SONY 1080i に対応するパラメータを指定します。
	 */
	public void apply1080i() {
		// 1440 x 1080 at bitRate 26000000. The 720p preset differs only in bitRate 20000000 and
		// 1280 x 720; depth 16 and frameRate 30.0 are shared.
		bitRate = 26000000;
		width = 1440;
		height = 1080;
		depth = 16;
		frameRate = 30.0;
	}
	
	/**
	 * VICTOR 720p に対応するパラメータを指定します。
	 */
	public void apply720p() {
		bitRate = 20000000;
		width = 1280;
		height = 720;
		depth = 16;
		frameRate = 30.0;
	}
	
	/**
	 * このクラスのインスタンスとその引数を比較します。
	 * 返値の初期値は false(不一致)です。
	 * 比較先が M2tsFormat クラス以外の場合は false が返ります。
	 * @param obj 比較先のインスタンスです。
	 * @return objの状態と呼び出し先の状態が一致すれば true を返します。
	 */
	@Override
	public boolean equals(Object obj) {
		// Beyond the superclass state, only vendor, model and the two PIDs are compared. videoType
		// and audioType do not take part in equality.
		boolean isTheSame = false;
		if (!(obj instanceof M2tsFormat)) {
			return isTheSame;
		}
		M2tsFormat tgtHdvFmt = (M2tsFormat) obj;
		if (!(super.equals(tgtHdvFmt))) {
			return isTheSame;
		}
		String tgtVendorName = tgtHdvFmt.getVendorName();
		if (!isEqualString(tgtVendorName, getVendorName())) {
			return isTheSame;
		}
		String tgtModelName = tgtHdvFmt.getModelName();
		if (!isEqualString(tgtModelName, getModelName())) {
			return isTheSame;
		}
		int tgtVidPID = tgtHdvFmt.getVideoPID();
		int tgtAudPID = tgtHdvFmt.getAudioPID();
		if (tgtVidPID == getVideoPID() && tgtAudPID == getAudioPID()) {
			isTheSame = true;
		}
		return isTheSame;
	}

	/**
	 * M2TS フォーマットのアプリケーション表記を返します。<br>
	 * 内容はストリームの説明文です。
	 * @return この M2TS ストリーム・フォーマットを示す文字列を返します。
	 */
	@Override
	public String toString() {
		// The first call stores the display string as the description, so calling toString changes
		// the state that later calls read.
		String desc = getDescription();
		if (desc == null) {
			desc = getIoFormat().toDisplayString();
			setDescription(desc); //説明文
		}
		return desc;
	}
	
	/**
	 * 現在の設定状態をパラメータにセットします。
	 * @param map セット先のマップです。
	 */
	@Override
	public void copyToParamMap(ParamMap map) {
		super.copyToParamMap(map);
		// These six keys must match the ones copyFromParamMap reads, or the values are lost in a
		// round trip.
		map.setString("vendorName", vendorName); 
		map.setString("modelName", modelName);
		map.setInteger("m2tsVideoType", videoType);
		map.setInteger("m2tsVideoPid", videoPID);
		map.setInteger("m2tsAudioType", audioType);
		map.setInteger("m2tsAudioPid", audioPID);
	}

	/**
	 * マップに対してフォーマットを設定します。
	 * @param map 設定内容を含むマップです。
	 */
	@Override
	public void copyFromParamMap(ParamMap map) {
		super.copyFromParamMap(map);
		vendorName = map.getString("vendorName");
		modelName = map.getString("modelName");
		videoType = map.getInteger("m2tsVideoType");
		videoPID = map.getInteger("m2tsVideoPid");
		audioType = map.getInteger("m2tsAudioType");
		audioPID = map.getInteger("m2tsAudioPid");
	}
	
	/**
	 * 2つの文字列を比較し、一致するかを求めます。両方 null の場合も一致とみなします。
	 * @param first 比較する文字列です。
	 * @param second 比較する文字列です。
	 * @return 一致した場合は true を返します。
	 */
	private boolean isEqualString(String first, String second) {
		// Two nulls count as equal. A null against a non-null is unequal.
		boolean isEqual = false;
		if (first != null && second != null) {
			if (first.equals(second)) {
				isEqual = true;
			}
		}
		else {
			if (first == null && second == null) {
				isEqual = true;
			}
		}
		return isEqual;
	}
}
