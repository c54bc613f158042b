package com.bralevio.api.stream;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.ParamMap;

/**
 * MIDI ストリーム入力フォーマットクラスです。
 */
public class MidiIFormat extends StreamFormat {
	/**
	 * MIDI データストリームのビットレートです。
	 */
	private static final int MIDI_BIT_RATE = 31250;
	
	/**
	 * MIDI 入力キャプチャーレートです。
	 */
	protected double captureRate;
	/**
	 * MIDI 入力データバッファ長です。
	 */
	protected int datBufSize;
	/**
	 * MIDI 入力データバッファ数です。
	 */
	protected int numDatBufs;
	/**
	 * MIDI 入力プレイアウト・ギャップ時間です。
	 */
	protected int playoutDelay;
	
	/**
	 * 引数なしのコンストラクターです。
	 * I/O フォーマットに MIDI 形式、ビットレートを指定します。
	 */
	public MidiIFormat() {
		// The bit rate is fixed at 31250 for every MIDI format and is not stored in the fields
		// below.
		super(IoFormat.MIDI, MIDI_BIT_RATE);
		captureRate = 0.0;
		datBufSize = 0;
		numDatBufs = 0;
		playoutDelay = 0;
	}
	
	/**
	 * MIDI 入力キャプチャーレートを取得します。
	 * @return MIDI 入力キャプチャーレートです。
	 * @see MidiIFormat#setCaptureRate(double)
	 */
	public double getCaptureRate() {
		return captureRate;
	}

	/**
	 * MIDI 入力データバッファ長を取得します。
	 * @return MIDI 入力データバッファ長です。
	 * @see MidiIFormat#setDataBufferSize(int)
	 */
	public int getDataBufferSize() {
		return datBufSize;
	}

	/**
	 * MIDI 入力データバッファ数を取得します。
	 * @return MIDI 入力データバッファ数です。
	 * @see MidiIFormat#setNumDataBuffers(int)
	 */
	public int getNumDataBuffers() {
		return numDatBufs;
	}

	/**
	 * MIDI 入力プレイアウト・ギャップ時間を取得します。
	 * @return MIDI 入力プレイアウト・ギャップ時間です。
	 * @see MidiIFormat#setPlayoutDelay(int)
	 */
	public int getPlayoutDelay() {
		return playoutDelay;
	}

	/**
	 * MIDI 入力キャプチャーレートを設定します。
	 * @param capRate MIDI 入力キャプチャーレートです。
	 */
	public void setCaptureRate(double capRate) {
		captureRate = capRate;
	}

	/**
	 * MIDI 入力データバッファ長を設定します。
	 * @param datBufSize MIDI 入力データバッファ長です。
	 */
	public void setDataBufferSize(int datBufSize) {
		this.datBufSize = datBufSize;
	}

	/**
	 * MIDI 入力データバッファ数を設定します。
	 * @param numDatBufs MIDI 入力データバッファ数です。
	 */
	public void setNumDataBuffers(int numDatBufs) {
		this.numDatBufs = numDatBufs;
	}

	/**
	 * MIDI 入力プレイアウト・ギャップ時間を設定します。
	 * @param playoutDelay MIDI 入力プレイアウト・ギャップ時間です。
	 */
	public void setPlayoutDelay(int playoutDelay) {
		this.playoutDelay = playoutDelay;
	}

	/**
	 * このクラスのインスタンスとその引数を比較します。
	 * 比較先が MidiIFormat クラスか否かを比較し、結果が返ります。
	 * @param target 比較先のインスタンスです。
	 * @return target が MidiIFormat であれば true を返します。
	 */
	@Override
	public boolean equals(Object target) {
		// Any two MidiIFormat instances compare equal, whatever their capture rate, buffer
		// settings or delay. The superclass state is not checked.
		boolean isTheSame = false;
		if (target instanceof MidiIFormat) {
			isTheSame = true;
		}
		return isTheSame;
	}

	@Override
	public int hashCode() {
		return MidiIFormat.class.hashCode();
	}

	/**
	 * MIDI 入力ストリーム・フォーマットの情報を文字列で取得します。
	 * @return ストリーム・フォーマットの情報を格納した文字列を返します。
	 */
	@Override
	public String toString() {
		String desc = getDescription();
		if (desc == null) {
			// Uses the constant name "MIDI", not the resource display string, and caches it as the
			// description.
			desc = IoFormat.MIDI.toString();
			setDescription(desc); //説明文
		}
		return desc;
	}
	
	/**
	 * 現在のシステムプロパティの MIDI 設定をパラメータにセットします。
	 * @param map セット先のマップです。
	 */
	@Override
	public void copyToParamMap(ParamMap map) {
		super.copyToParamMap(map);
		// Writes the current system property values, not this object's fields. A copyToParamMap
		// followed by copyFromParamMap therefore replaces the fields with the system settings.
		SystemProperty sp = SystemProperty.getCurrentProperty();
		map.setDouble("captureRate", sp.getStmMidiCaptureRate());
		map.setInteger("mfsStmMidiDataBuf", sp.getStmMidiDataBuffer());
		map.setInteger("mfsStmMidiNumDataBufs", sp.getStmMidiNumDataBuffers());
		map.setInteger("mfsStmMidiPlayoutDelay", sp.getStmMidiPlayoutDelay());
	}
	
	/**
	 * パラメータから現在のプロパティを復元します。
	 * @param map 参照先のマップです。
	 */
	@Override
	public void copyFromParamMap(ParamMap map) {
		super.copyFromParamMap(map);
		// Reads the same four keys that copyToParamMap writes.
		captureRate = map.getDouble("captureRate");
		datBufSize = map.getInteger("mfsStmMidiDataBuf");
		numDatBufs = map.getInteger("mfsStmMidiNumDataBufs");
		playoutDelay = map.getInteger("mfsStmMidiPlayoutDelay");
	}
}
