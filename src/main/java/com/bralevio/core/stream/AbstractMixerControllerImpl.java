/*
 * Turns each mixer control request into a keyword and a text value and hands the pair to one of
 * two abstract sinks, execVideoCommand or execAudioCommand, which subclasses implement to deliver
 * it. Rectangle, tile, telop and ratio arguments are flattened into comma- and colon-separated
 * strings by the format constants. A performer's input is first registered with setVideoTileInput
 * or setVideoBoxInput and then started with startVideoInput. propertyUpdate replays three system
 * property values through the public setters, so they travel the same command path as any other
 * setting.
 */
package com.bralevio.core.stream;

import com.bralevio.api.stream.MixerController;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.TileRect;
import com.bralevio.api.system.SystemProperty;

import java.awt.Rectangle;
import java.util.List;

/**
 * ミキサの基本制御抽象クラスです。
 */
abstract class AbstractMixerControllerImpl implements MixerController
{

//--------------------------------------------------------------------------------------------------------------------
// 定数
    
    private static final String FMT_NUM_AVAILABLE_TILES = "%d:";
    /**
     * Each tile is its selection flag and then x, y, width and height, closed by a colon so tiles
     * can be appended one after another; the count prefix ends with the same colon.
     */
    private static final String FMT_VIDEO_TILE_RECT = "%d,%d,%d,%d,%d:";
    private static final String FMT_VIDEO_TILE_INPUT = "%s,%d,%d,%d,%d";

    private static final String FMT_VIDEO_BASE_BOXT = "%d,%d,%d,%d,%d";
    /**
     * The %f fields print six decimals, so an ioRatio of 1.5 is sent as 1.500000.
     */
    private static final String FMT_VIDEO_BOX_INPUT = "%s,%d,%d,%d,%d,%f,%d";
    private static final String FMT_TELOP_STRING = "%s,%s";
    private static final String FMT_TELOP_ALPHA = "%s,%f";
    
//--------------------------------------------------------------------------------------------------------------------
// 更新メソッド
    
    /**
     * ビデオINの開始を行います。
     * {@link #setVideoTileInput}あるいは{@link #setVideoBoxInput}でパフォーマのINを登録した後に呼び出します。
     * @param pfmrId 開始するパフォーマID
     * @throws StreamException パフォーマ制御に問題がある場合
     */
    @Override
    public void startVideoInput(String pfmrId) throws StreamException
    {
        // Subclasses match the keyword text exactly; LocalMixerController handles this keyword and
        // the stop and delete ones itself instead of forwarding them, so changing the spelling
        // here changes which path the command takes.
        execVideoCommand("cltVmixInputStart", pfmrId);
    }

    /**
     * ビデオINの停止を行います。
     * @param pfmrId 停止するパフォーマID
     * @throws StreamException パフォーマ制御に問題がある場合
     */
    @Override
    public void stopVideoInput(String pfmrId) throws StreamException
    {
        execVideoCommand("cltVmixInputStop", pfmrId);
    }

    /**
     * ビデオINの削除を行います。
     * @param pfmrId 削除するパフォーマID
     */
    @Override
    public void deleteVideoInput(String pfmrId)
    {
        execVideoCommand("cltVmixInputDelete", pfmrId);
    }
    
    /**
     * ビデオミキサに入力数をセットします。
     */
    @Override
    public void verifyNumVideoInputs(int num)
    {
        // The count goes out as decimal text, e.g. 4 becomes "4"; no range is checked here.
        execVideoCommand("ctlVmixNumInputs", String.valueOf(num));
    }
    
    /**
     * ビデオエフェクト共通の動作速度を設定します。
     * @param speed 動作速度
     */
    @Override
    public void setMovingSpeed(double speed)
    {
        // String.valueOf on a double always gives a decimal point, e.g. 1 is sent as "1.0" and 0.5
        // as "0.5".
        execVideoCommand("ctlVmixMovingSpeed", String.valueOf(speed));
    }
    
    /**
     * ミキサの補間方法を設定します。
     * @param method 補間方法
     */
    @Override
    public void setInterpolationMethod(int method)
    {
        execVideoCommand("ctlVmixMethod", String.valueOf(method));
    }
    
    /**
     * Tileミキシングモードで表示するパフォーマのINを登録します。
     * {@link #startVideoInput}を呼び出して入力を開始します。
     * @param pfmrId パフォーマID
     * @param vidRect 矩形指示
     */
    @Override
    public void setVideoTileInput(String pfmrId, Rectangle vidRect)
    {
        // A null rectangle sends nothing; otherwise the id and rectangle go as one value, e.g. id
        // p1 with (0,0,640,360) gives "p1,0,0,640,360".
        if (vidRect != null) {
            String params = String.format(FMT_VIDEO_TILE_INPUT, pfmrId, vidRect.x, vidRect.y, vidRect.width, vidRect.height);
            execVideoCommand("ctlVmixTileInput", params);
        }
    }
    
    /**
     * Boxミキサの透過度を設定します。
     * @param alpha 透過度値
     */
    @Override
    public void setVideoBoxAlphaValue(double alpha)
    {
        // Double.toString is used here rather than %f, so 0.8 is sent as "0.8", not "0.800000".
        execVideoCommand("ctlVmixBoxAlpha", Double.toString(alpha));
    }
    
    /**
     * Boxミキサの基本画面を設定します。
     * @param boxType 入力映像の幅・高さ算出基準（"horizontal"以外は垂直扱い）
     * @param boxRect Boxミキサの幅・高さ
     */
    @Override
    public void setVideoBaseBox(String boxType, Rectangle boxRect)
    {
        if (boxRect != null) {
            int nType = 0;
            // Only the exact text "horizontal" maps to type 0; any other text maps to 1, and
            // boxType must be non-null whenever boxRect is set because equals is called on it.
            if (boxType.equals("horizontal")) {
                nType = 0;
            } else {
                nType = 1;
            }
            // For example "horizontal" with (0,0,1280,720) is sent as "0,0,0,1280,720", the type
            // coming first.
            String params = String.format(FMT_VIDEO_BASE_BOXT, nType, boxRect.x, boxRect.y, boxRect.width, boxRect.height);
            execVideoCommand("ctlVmixBoxRect", params);
        }
    }

    /**
     * Boxミキサで表示するパフォーマのINを登録します。
     * {@link #startVideoInput}を呼び出して入力を開始します。
     * @param pfmrId パフォーマID
     * @param vidRect 矩形指示
     * @param ioRatio 幅/高さ比比率算出
     * @param numLines 算出における基準線数
     */
    @Override
    public void setVideoBoxInput(String pfmrId, Rectangle vidRect, double ioRatio, int numLines)
    {
        if (vidRect != null) {
            // For example id p1, (0,0,320,240), ratio 1.5 and 2 lines gives
            // "p1,0,0,320,240,1.500000,2".
            String params = String.format(FMT_VIDEO_BOX_INPUT, pfmrId, vidRect.x, vidRect.y, vidRect.width, vidRect.height, ioRatio, numLines);
            execVideoCommand("ctlVmixBoxInput", params);
        }
    }

    /**
     * Tileミキシングで表示する各区画の矩形情報を登録します。
     * 区画数を先頭に付け、各区画の選択有無と矩形を列挙して送ります。
     * リストがnullまたは空の場合は何もしません。
     * @param lsTileRect Tile矩形情報のリスト
     */
    @Override
    public void setVideoTileList(List<TileRect> lsTileRect)
    {
        if (lsTileRect == null || lsTileRect.size() == 0) return;
        StringBuilder sb = new StringBuilder();
        for (TileRect rect : lsTileRect) {
            int inSelection = 0;
            if (rect.isSelected()) inSelection = 1;
            sb.append(String.format(FMT_VIDEO_TILE_RECT,
                            inSelection, rect.x, rect.y, rect.width, rect.height));
        }
        int nTiles = lsTileRect.size();
        // The count is put in front only after the loop; two tiles with just the first selected
        // give "2:1,0,0,320,240:0,320,0,320,240:".
        sb.insert(0, String.format(FMT_NUM_AVAILABLE_TILES, nTiles));
        execVideoCommand("ctlVmixTileRects", sb.toString());
    }
    
    /**
     * 画面に重ねるテロップ文字列を指定します。
     * @param pfmrId OSD配置パフォーマID
     * @param telop テロップ文字列（nullの場合はパフォーマIDのみ送ります）
     */
    @Override
    public void setTelopString(String pfmrId, String telop)
    {
        String strValue = null;
        // With a telop the value is "id,text", e.g. "p1,Hello"; with a null telop only the id is
        // sent, with no comma, which the receiver can tell apart from an empty text.
        if (telop != null) strValue = String.format(FMT_TELOP_STRING, pfmrId, telop);
        else strValue = pfmrId;
        execVideoCommand("ctlVmixTelopString", strValue);
    }
    
    /**
     * 画面に重ねるテロップの透過度を指定します。
     * @param pfmrId OSD配置パフォーマID
     * @param alpha 透過度
     */
    @Override
    public void setTelopAlphaValue(String pfmrId, double alpha)
    {
        // For example id p1 and alpha 0.5 give "p1,0.500000".
        String strValue = String.format(FMT_TELOP_ALPHA, pfmrId, alpha);
        execVideoCommand("ctlVmixTelopAlpha", strValue);
    }
    
    /**
     * ストリームが終了を検知してから自動終了する時間を設定します。
     * @param eosTime 終了判定時間
     */
    @Override
    public void setMaxEosTime(int eosTime)
    {
        execVideoCommand("ctlVmixMaxEosTime", String.valueOf(eosTime));
    }
    
    /**
     * 終了判定時間に基づく自動終了処理を有効・無効にします。
     * @param doCountdown 「true」のとき有効、「false」無効
     */
    @Override
    public void setEosCountdown(boolean doCountdown)
    {
        // The flag is sent as the text "true" or "false".
        execVideoCommand("ctlVmixEosCountdown", String.valueOf(doCountdown));
    }
    
    /**
     * オーディオミキサの入力を有効にします。
     * @param objId オブジェクトID
     */
    @Override
    public void startAudioInput(String objId)
    {
        execAudioCommand("cltAmixInputStart", objId);
    }
    
    /**
     * オーディオミキサの入力を無効にします。
     * @param objId オブジェクトID
     */
    @Override
    public void stopAudioInput(String objId)
    {
        execAudioCommand("cltAmixInputStop", objId);
    }

    /**
     * オーディオミキサの入力を削除します。
     * @param objId オブジェクトID
     */
    @Override
    public void deleteAudioInput(String objId)
    {
        execAudioCommand("cltAmixInputDelete", objId);
    }

    /**
     * オーディオミキサの音量を設定します。
     * @param pfmrId パフォーマID
     * @param vol 音量
     */
    @Override
    public void setAudioMixerVolume(String pfmrId, double vol)
    {
        // The volume command carries no performer id of its own, so the source command naming the
        // performer is sent first and the two must stay in this order.
        execAudioCommand("ctlAmixInputSource", pfmrId);
        execAudioCommand("ctlAmixInputVolume", Double.toString(vol));
    }
    
//--------------------------------------------------------------------------------------------------------------------
// メソッド

    void propertyUpdate(SystemProperty sp)
    {
        // All three values are read before any is applied, then sent as separate video commands in
        // the order speed, EOS time, countdown.
        double movingSpeed = sp.getSysVidMixMovingSpeed();
        int eosTime = sp.getSysVidMixMaxEosTime();
        boolean eosCountdown = sp.isSysVidMixEosCountdown();
        
        setMovingSpeed(movingSpeed);
        setMaxEosTime(eosTime);
        setEosCountdown(eosCountdown);
    }
    
//--------------------------------------------------------------------------------------------------------------------
// 継承向けメソッド
    
    /**
     * ビデオミキサ用のコマンドを実行します。
     * @param keyword コマンド種別
     * @param value 値
     */
    protected abstract void execVideoCommand(String keyword, String value);
    
    /**
     * オーディオミキサ用のコマンドを実行します。
     * @param keyword コマンド種別
     * @param value 値
     */
    protected abstract void execAudioCommand(String keyword, String value);
    
}
