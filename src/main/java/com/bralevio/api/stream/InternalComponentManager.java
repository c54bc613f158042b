package com.bralevio.api.stream;

import com.bralevio.core.system.jni.JniNativeModule;

import java.util.List;

/**
 * 内部コンポーネントの名称一覧を取得するクラス <BR>
 * 
 */
public class InternalComponentManager {
    
    private static InternalComponentManager theInstance = null;

	public static synchronized InternalComponentManager getInstance() {
		// Created lazily. The method is synchronized so that concurrent first calls share one
		// instance.
		if (theInstance==null) {
			theInstance = new InternalComponentManager();
		}
		return theInstance;
	}

	/**
	 * 内部ソースコンポーネントの名称一覧を取得する。
	 * @return List - 名称のリスト
	 */
	public List<String> getInternalSourceList() {
		JniNativeModule jniMfs = JniNativeModule.getInstance();
		// The native list is returned as is, with no null check and no parsing. DeviceInfoManager
		// parses the same kind of entries as ParamMap external form and guards against null.
		// ICC_SOURCE is also the id it uses to query source formats.
		List<String> lsFltName = jniMfs.getInternalComponentInfoList(JniNativeModule.ICC_SOURCE);

		return lsFltName;
	}

	/**
	 * 内部ビデオエンコーダの名称一覧を取得する。
	 * @return List - 名称のリスト
	 */
	public List<String> getInternalVideoEncoderList() {
		JniNativeModule jniMfs = JniNativeModule.getInstance();
		List<String> lsFltName = jniMfs.getInternalComponentInfoList(JniNativeModule.ICC_VIDEO_ENCODER);

		return lsFltName;
	}

	/**
	 * 内部ビデオエフェクトの名称一覧を取得する。
	 * @return List - 名称のリスト
	 */
	public List<String> getInternalVideoEffectList() {
		JniNativeModule jniMfs = JniNativeModule.getInstance();
		List<String> lsFltName = jniMfs.getInternalComponentInfoList(JniNativeModule.ICC_VIDEO_EFFECT);

		return lsFltName;
	}

	/**
	 * 内部オーディオエンコーダの名称一覧を取得する。
	 * @return List - 名称のリスト
	 */
	public List<String> getInternalAudioEncoderList() {
		JniNativeModule jniMfs = JniNativeModule.getInstance();
		List<String> lsFltName = jniMfs.getInternalComponentInfoList(JniNativeModule.ICC_AUDIO_ENCODER);

		return lsFltName;
	}

	/**
	 * 内部オーディオエフェクトの名称一覧を取得する。
	 * @return List - 名称のリスト
	 */
	public List<String> getInternalAudioEffectList() {
		JniNativeModule jniMfs = JniNativeModule.getInstance();
		List<String> lsFltName = jniMfs.getInternalComponentInfoList(JniNativeModule.ICC_AUDIO_EFFECT);

		return lsFltName;
	}

	/**
	 * コンストラクタ
	 */
	private InternalComponentManager() {
	}
}
