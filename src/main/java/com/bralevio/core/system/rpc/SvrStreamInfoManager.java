/*
 * Serves a JSON-RPC request that lists the streams offered by a source node. The request's params
 * map supplies the address, the StreamInfoManager singleton supplies the StreamInfo list, and each
 * entry is flattened into a sorted map of video and audio strings for the response result. The
 * fetched list is kept in a field so that getStreamInfo can later look up an entry by its position
 * in the last result array. Each new fetch replaces that list, so an index holds only until the
 * next call.
 */
package com.bralevio.core.system.rpc;

import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.StreamInfoManager;
import com.bralevio.api.system.rpc.RpcRequest;
import com.bralevio.api.system.rpc.RpcResponse;
import com.bralevio.protocol.StreamInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 画像や音声のストリーム情報の取得処理をサーバーアプリケーション向けに提供する.
 * 
 * <P>
 *   このクラスは、取得処理を JSON-RPC リクエストに対して提供する 
 *   Remote Procedure Calls のサーバー側の処理系である。
 * </P>
 */
public class SvrStreamInfoManager
{
    /** ストリーム情報無効時のあらかじめ定義されたエラーメッセージ文字列. */
    private static final String STR_STREAM_INFO_UNAVAILABLE = "The stream information is unavailable.";
    
    /** このクラスの操作対象のリクエストハンドラオブジェクト. */
    private RequestHandler handler = null;
    
    /** 前回の取得処理で得られたストリーム情報のリスト. */
    private List<StreamInfo> lsStmInf = null;

    /**
     * SvrStreamInfoManager オブジェクトを構築する.
     *
     * @param handler この操作対象の RequestHandler オブジェクト
     */
    public SvrStreamInfoManager(RequestHandler handler) {
        this.handler = handler;
    }
    

    /**
     * 次の形式の引数の JSON-RPC リクエストに対応して、
     * アクティブなストリームの情報の一覧を、次の形式の返戻値によって提供する.
     * 
     * <pre> 
     * { 
     *     "method":"fetchSourceStreamInfoList", 
     *     "params":{ 
     *         "sourceNodeAddress":"ソース側ノードのアドレス"
     *     }, 
     *     "id":"ID"
     * } 
     * 
     * {
     *     "result": [ 
     *         { 
     *             "videoDescription":"ビデオの説明", 
     *             "videoConnection":"アドレスとポート（例：マルチキャスト=224.1.2.3:33110)", 
     *             "videoFormat":"解像度とレート（例：解像度=800x600 レート=15）",
     *             "audioDescription":"オーディオの説明（例：16 bit Stereo 44.1 kHz）", 
     *             "audioConnection":"アドレスとポート（例：マルチキャスト=224.5.6.7:33010)", 
     *             "audioFormat":"（例：フォーマット=L16 レート=44100Hz チャネル数=2）"
     *         }, 
     *         { 
     *             "audioDescription":"オーディオの説明（例：8 bit Monoral 22.05 kHz）", 
     *             "audioConnection":"アドレスとポート（例: ユニキャスト=192.168.1.100:33220）", 
     *             "audioFormat":"（例：フォーマット=L8 レート=22050Hz チャネル数=1）" 
     *         } 
     *     ],
     *     "error":null, 
     *     "jsonrpc":"2.0", 
     *     "id":"ID" 
     * } 
     * </pre> 
     * 
     * <P> ここでの画像や音声に関する属性は次のとおり：
     * <UL> 
     * <LI>ビデオの説明（オブジェクトのタイプ名＋ポイントの説明）：video-capture://xxx.xxx.xxx.xxx/dev/video2
     * <LI>アドレスとポート（マルチキャスト時の例）：マルチキャスト=224.1.2.3:33110　（ユニキャスト時：ユニキャスト=192.168.1.100:33110）
     * <LI>フレームレート（MJPEG時の例）：解像度=800x600, レート=15
     * <LI>フレームサイズ（RAW画像時の例）：解像度=640x480, 色=VU25
     * <LI>オーディオの説明(オブジェクトのタイプ名＋ポイントの説明）：audio-capture://xxx.xxx.xxx.xxx/dev/audio2
     * <LI>アドレスとポート（マルチキャスト時の例）：マルチキャスト=224.5.6.7:33010　（ユニキャスト時：ユニキャスト=192.168.1.100:33010）
     * <LI>フレームサイズ（RAW音声時の例）：フォーマット=L16, レート=44100Hz, チャネル数=2
     * </UL>
     * </P> 
     * 
     * @param rpcReq このリクエストメッセージオブジェクト
     * 
     * @return このレスポンスメッセージオブジェクト
     */
    public RpcResponse fetchSourceStreamInfoList(RpcRequest rpcReq)
    {
        // リクエストを解釈して引数を抽出する.
        String addr = null;
        try {
            // A params value that is not a Map, or is null, throws here or on the next line and
            // ends in an invalid-params response.
            Map<String , Object> reqMap = (Map<String , Object>) rpcReq.getParams();
            
            // A missing key gives a null address, which is passed on unchanged; a non-string value
            // fails the cast and is reported as invalid params.
            addr = (String) reqMap.get("sourceNodeAddress");
        } catch (Exception ex) {
            return handler.invalidParams(rpcReq, ex.getMessage());
        }
        
        // リクエストされた条件でストリーム情報を得る.
        StreamInfoManager stmInfMgr = StreamInfoManager.getInstance();
        // Replaces the list kept from any earlier call, so getStreamInfo sees only this latest
        // list.
        lsStmInf = stmInfMgr.fetchSourceStreamInfoList(addr);
        
        // Map<String, Object> を要素とする List を生成する.
        List<Map<String, Object>> lsResMap = new ArrayList<Map<String, Object>>();
        // The result array keeps the list order, so index 0 of the response is also index 0 for
        // getStreamInfo.
        for (StreamInfo stmInf : lsStmInf) {
            Map<String, Object> resMap = newRpcStreamInfo(stmInf);
            lsResMap.add(resMap);
        }
        
        // レスポンスを生成する.
        RpcResponse rpcRes = handler.createResponseWithResult(rpcReq, lsResMap);

        return rpcRes;
    }
    
    /** サブモジュールによるストリーム情報の取得. */
    StreamInfo getStreamInfo(int stmInfIdx) {
        StreamInfo stmInf = null;
        try {
            // Before any fetch the list is null, and an index outside 0 to size-1 is out of range;
            // both cases land in the catch.
            stmInf = lsStmInf.get(stmInfIdx);
        } catch (Exception ex) {
            // The cause is kept, so a caller can tell a missing fetch apart from a bad index.
            throw new RuntimeException(STR_STREAM_INFO_UNAVAILABLE, ex);
        }
        return stmInf;
    }
    
    /** RPC 用のストリーム情報オブジェクトを新しく生成する. */
    private Map<String, Object> newRpcStreamInfo(StreamInfo stmInf) {
        
        // TreeMap orders keys alphabetically, so the audio entries come before the video entries
        // when the map is iterated.
        Map<String, Object> resMap = new TreeMap<String, Object>();
        
        IoParam vidPrm = stmInf.restoreVideoParam();
        // A stream without video adds none of the three video keys. An audio-only stream therefore
        // yields a three-key map like the second example in the fetchSourceStreamInfoList doc, and
        // a stream with neither part yields an empty map.
        if (vidPrm != null) {
            resMap.put("videoDescription", vidPrm.getDescription());
            resMap.put("videoConnection", vidPrm.getConnectionInfo());
            StreamFormat stmFmt = vidPrm.getStreamFormat();
            resMap.put("videoFormat", stmFmt.toString());
        }
        
        IoParam audPrm = stmInf.restoreAudioParam();
        if (audPrm != null) {
            resMap.put("audioDescription", audPrm.getDescription());
            resMap.put("audioConnection", audPrm.getConnectionInfo());
            StreamFormat stmFmt = audPrm.getStreamFormat();
            resMap.put("audioFormat", stmFmt.toString());
        }
        
        return resMap;
    }
}
