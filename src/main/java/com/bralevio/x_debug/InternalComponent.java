/*
 * Writes a diagnostic report to the log listing the internal components the native module reports
 * for nine ICC categories, in a fixed order from ALL through AUDIO_EFFECT. Each category gets a
 * heading followed by one bullet line per entry. For the video and audio input-device categories,
 * each entry is parsed as a ParamMap, and its streamName and deviceId are passed back to the
 * native module to fetch that device's format list. The formats are logged indented beneath the
 * device. The single local list is reused for every category, and the log is the method's only
 * output.
 */
package com.bralevio.x_debug;

import com.bralevio.api.util.Log;
import com.bralevio.api.util.ParamMap;
import com.bralevio.core.system.jni.JniNativeModule;

import java.util.List;

/**
 * 内部コンポーネント情報
 */
public class InternalComponent {
    /**
     * Media Foundation系デバイス情報確認
     *
     */
    public static void checkMediaFoundation() {
        //Java-ネイティブモジュール
        JniNativeModule ntvMod = JniNativeModule.getInstance();
        //コンポーネント情報
        List<String> list =  null;

        //---------------------------------------------
        //各種機能列挙
        Log.message("■Media Foundation 関連機能の確認");
        //ALL
		list = ntvMod.getInternalComponentInfoList(JniNativeModule.ICC_ALL);
        // The heading is logged even when the native call returns null, so an empty category still
        // shows as a section; a null list is skipped rather than iterated.
        Log.message("▼ICC_ALL");
        if(list != null) {
            for(String tnode : list) Log.message("・" + tnode);
        }
        //SOURCE
		list = ntvMod.getInternalComponentInfoList(JniNativeModule.ICC_SOURCE);
        Log.message("▼ICC_SOURCE");
        if(list != null) {
            for(String tnode : list) Log.message("・" + tnode);
        }
        //MEDIA_FILE
		list = ntvMod.getInternalComponentInfoList(JniNativeModule.ICC_MEDIA_FILE);
        Log.message("▼ICC_MEDIA_FILE");
        if(list != null) {
            for(String tnode : list) Log.message("・" + tnode);
        }
        //VIDEO_INPUT_DEVICE
		list = ntvMod.getInternalComponentInfoList(JniNativeModule.ICC_VIDEO_INPUT_DEVICE);
        Log.message("▼ICC_VIDEO_INPUT_DEVICE");
        if(list != null) {
            for(String tnode : list) {
                Log.message("・" + tnode);
                // The entry string is parsed into key/value parameters so its streamName and
                // deviceId can pick the device whose formats are requested next.
                ParamMap map = new ParamMap(tnode);
                List<String> fmtList = ntvMod.getInternalComponentFormatList(
					JniNativeModule.ICC_VIDEO_INPUT_DEVICE, 
										map.getString("streamName"),map.getString("deviceId"));
                // A null format list logs nothing for that device, leaving only its bullet line.
                if(fmtList != null) for(String fmt : fmtList) Log.message("    ‐" + fmt);
            }
        }
        //VIDEO_ENCODER
		list = ntvMod.getInternalComponentInfoList(JniNativeModule.ICC_VIDEO_ENCODER);
        Log.message("▼ICC_VIDEO_ENCODER");
        if(list != null) {
            for(String tnode : list) Log.message("・" + tnode);
        }
        //VIDEO_EFFECT
		list = ntvMod.getInternalComponentInfoList(JniNativeModule.ICC_VIDEO_EFFECT);
        Log.message("▼ICC_VIDEO_EFFECT");
        if(list != null) {
            for(String tnode : list) Log.message("・" + tnode);
        }
        //AUDIO_INPUT_DEVICE
		list = ntvMod.getInternalComponentInfoList(JniNativeModule.ICC_AUDIO_INPUT_DEVICE);
        Log.message("▼ICC_AUDIO_INPUT_DEVICE");
        if(list != null) {
            for(String tnode : list) {
                Log.message("・" + tnode);
                // This is the same per-device format lookup as the video input branch, but it
                // passes the audio input category constant.
                ParamMap map = new ParamMap(tnode);
                List<String> fmtList = ntvMod.getInternalComponentFormatList(
					JniNativeModule.ICC_AUDIO_INPUT_DEVICE, 
										map.getString("streamName"),map.getString("deviceId"));
                if(fmtList != null) for(String fmt : fmtList) Log.message("    ‐" + fmt);
            }
        }
        //AUDIO_ENCODER
		list = ntvMod.getInternalComponentInfoList(JniNativeModule.ICC_AUDIO_ENCODER);
        Log.message("▼ICC_AUDIO_ENCODER");
        if(list != null) {
            for(String tnode : list) Log.message("・" + tnode);
        }
        //AUDIO_EFFECT
		list = ntvMod.getInternalComponentInfoList(JniNativeModule.ICC_AUDIO_EFFECT);
        Log.message("▼ICC_AUDIO_EFFECT");
        if(list != null) {
            for(String tnode : list) Log.message("・" + tnode);
        }
    }
}
