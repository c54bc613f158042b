/*
 * Mixer controller for a mixer in the same instance: start, stop and delete keywords from either
 * the video or audio side act on the matching import performer found in the MixerInputManager, and
 * every other keyword and value is passed unchanged to the mixer's PerformerController. Any
 * exception from either path is logged as a warning and not passed on to the caller.
 */
package com.bralevio.core.stream;

import com.bralevio.api.stream.PerformerController;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.util.Log;

/**
 * インスタンス内にミキサパフォーマがある場合のミキサ制御コントローラです。
 * 入力の開始・停止・削除はミキサ入力のパフォーマを直接操作し、その他のコマンドは
 * パフォーマコントローラに設定します。
 */
class LocalMixerController extends AbstractMixerControllerImpl
{

//--------------------------------------------------------------------------------------------------------------------
// 属性

    /** ミキサエレメントのパフォーマコントローラ */
    private PerformerController pfmrCtlr = null;
    /** 本コントローラで管理するミキサ入力のマネージャ */
    private MixerInputManager mixInMgr = null;

//--------------------------------------------------------------------------------------------------------------------
// コンストラクタ
    
    LocalMixerController(PerformerController pfmrCtlr, MixerInputManager mixInMgr)
    {
        this.pfmrCtlr = pfmrCtlr;
        this.mixInMgr = mixInMgr;
    }
    
//--------------------------------------------------------------------------------------------------------------------
// メソッド（オーバライド）

    @Override
    protected void execVideoCommand(String keyword, String value)
    {
        try {
            // The case labels must equal the keywords sent by AbstractMixerControllerImpl
            // character for character; any other text falls to default and is handed to setValue.
            switch(keyword) {
                case "cltVmixInputStart":
                    startInput(value);
                    break;
                case "cltVmixInputStop":
                    stopInput(value);
                    break;
                case "cltVmixInputDelete":
                    deleteInput(value);
                    break;
                default:
                    pfmrCtlr.setValue(keyword, value);
            }
        } catch (Exception ex) {
            Log.warning(ex);
        }
    }

    
    @Override
    protected void execAudioCommand(String keyword, String value)
    {
        try {
            // Audio start, stop and delete use the same lookup and helpers as video, so one id
            // space serves both.
            switch(keyword) {
                case "cltAmixInputStart":
                    startInput(value);
                    break;
                case "cltAmixInputStop":
                    stopInput(value);
                    break;
                case "cltAmixInputDelete":
                    deleteInput(value);
                    break;
                default:
                    pfmrCtlr.setValue(keyword, value);
            }
        } catch (Exception ex) {
            Log.warning(ex);
        }
    }
    
//--------------------------------------------------------------------------------------------------------------------
// メソッド
    
    private void startInput(String impPfmrId) throws StreamException
    {
        // An id with no import performer gives null and the call does nothing, without any
        // warning.
        StreamPerformer stmPfmr = mixInMgr.getImportPerformer(impPfmrId);
        if (stmPfmr != null) stmPfmr.start();
    }
    
    private void stopInput(String impPfmrId) throws StreamException
    {
        StreamPerformer stmPfmr = mixInMgr.getImportPerformer(impPfmrId);
        if (stmPfmr != null) stmPfmr.stop();
    }
    
    private void deleteInput(String impPfmrId)
    {
        StreamPerformer stmPfmr = mixInMgr.getImportPerformer(impPfmrId);
        if (stmPfmr != null) stmPfmr.delete();
    }
    
}
