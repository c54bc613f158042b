package com.bralevio.core.system.rpc;

import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.ExternalConsole;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.rpc.RpcRequest;
import com.bralevio.api.system.rpc.RpcResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 画像や音声のストリーム処理をサーバーアプリケーション向けに提供する.
 * 
 * <P>
 *   このクラスは、画像や音声を SegmentIo に対して入出力する
 *   ストリームパフォーマー層の生成、操作ならびに破棄の処理を、
 *   JSON-RPC リクエストに対して提供する 
 *   Remote Procedure Calls のサーバー側の処理系である。
 * </P>
 */
public class SvrStreamPerformer
{
    /** このクラスの操作対象のリクエストハンドラオブジェクト. */
    private RequestHandler handler = null;
    
    /** 現在サーバーアプリケーションが使用している SegmentIo オブジェクト. */
    private SvrSegmentIo svrSegIo = null;
    
    /** 新規作成される StreamPerformer の識別番号. */
    private int performerNumber = 0;
    
    /** 作成された StreamPerformer オブジェクトのマップ（キーが識別番号） */
    private Map<String, StreamPerformer> mapPfmr = null;

    /**
     * SvrStreamPerformer オブジェクトを構築する.
     *
     * @param handler この処理対象の RequestHandler オブジェクト
     * @param svrSegIo 現在サーバーアプリケーションが使用している SegmentIo オブジェクト
     */
    public SvrStreamPerformer(RequestHandler handler, SvrSegmentIo svrSegIo) {
        
        // Both collaborators are kept by reference. Every performer created here takes its
        // SegmentIo from svrSegIo at creation time.
        this.handler = handler;
        this.svrSegIo = svrSegIo;
        
        // Performers are keyed by the string form of their number, the same string returned to the
        // client as "performerNumber".
        mapPfmr = new HashMap<String, StreamPerformer>();
    }
    

    /**
     * 次の形式の引数の JSON-RPC リクエストに対応して、
     * 新規のストリームパフォーマーを、次の形式の返戻値により生成する.
     * 
     * <pre> 
     * { 
     *     "method":"newInstance", 
     *     "params":{}, 
     *     "id":"ID"
     * } 
     * 
     * {
     *     "result": { 
     *         "performerNumber":"作成したパフォーマーの番号（以降 ###）"
     *     },
     *     "error":null, 
     *     "jsonrpc":"2.0", 
     *     "id":"ID" 
     * } 
     * </pre> 
     * 
     * @param rpcReq このリクエストメッセージオブジェクト
     * 
     * @return このレスポンスメッセージオブジェクト
     */
    public RpcResponse newInstance(RpcRequest rpcReq)
    {
        // Any failure while creating or registering is answered with a server error rather than
        // invalid params.
        try {
            // SegmentIo を取得し、続いて StreamPerformer オブジェクトの生成。 
            SegmentIo segIo = svrSegIo.getSegmentIo();
            StreamPerformer pfmr = StreamPerformer.newInstance(segIo);
        
            // コンソールへの表示依頼.
            MfsNode mfs = MfsNode.getInstance();
            ExternalConsole console = mfs.getExternalConsole();
            // Without an external console the performer is still created and registered; only the
            // display step is skipped.
            if (console != null) {
                console.addNewStreamPerformer(pfmr);
            }
            
            // ストリームパフォーマーを集合させ、作成した要素のキーを返戻値とする.
            String number = newPerformerNumber();
            mapPfmr.put(number, pfmr);
            Map<String, Object> resMap = new TreeMap<String, Object>();
            resMap.put("performerNumber", number);
        
            // レスポンスを生成する.
            RpcResponse rpcRes = handler.createResponseWithResult(rpcReq, resMap);
        
            return rpcRes;
            
        } catch (Exception ex) {
            return handler.serverError(rpcReq, ex.getMessage());
        }
    }
    
    /**
     * 次の形式の引数の JSON-RPC リクエストに対応して、
     * 指定のストリームパフォーマーを開状態に遷移させる.
     * 
     * <pre> 
     * { 
     *     "method":"open", 
     *     "params":{
     *         "performerNumber":"すでに新規作成済みのストリームパフォーマーの番号（##が最初の行にある）"
     *     }, 
     *     "id":"ID"
     * } 
     * 
     * {
     *     "result": true,
     *     "error":null, 
     *     "jsonrpc":"2.0", 
     *     "id":"ID" 
     * } 
     * </pre> 
     * 
     * @param rpcReq このリクエストメッセージオブジェクト
     * 
     * @return このレスポンスメッセージオブジェクト
     */
    public RpcResponse open(RpcRequest rpcReq)
    {
        try {
            // An unknown or missing number yields a null performer. Calling it then throws, and
            // that is reported as invalid params.
            StreamPerformer pfmr = getStreamPerformer(rpcReq);
            pfmr.open();
        
            // レスポンスを生成する.
            return handler.createSuccessResponse(rpcReq, true);
            
        } catch (Exception ex) {
            // Errors raised by the state change itself are also reported as invalid params.
            return handler.invalidParams(rpcReq, ex.getMessage());
        }
    }
    
    /**
     * 次の形式の引数の JSON-RPC リクエストに対応して、
     * 指定のストリームパフォーマーを開始状態へ遷移させる.
     * 
     * <pre> 
     * { 
     *     "method":"start", 
     *     "params":{
     *         "performerNumber":"すでに新規作成済みのストリームパフォーマーの番号（##が最初の行にある）"
     *     }, 
     *     "id":"ID"
     * } 
     * 
     * {
     *     "result": true,
     *     "error":null, 
     *     "jsonrpc":"2.0", 
     *     "id":"ID" 
     * } 
     * </pre> 
     * 
     * @param rpcReq このリクエストメッセージオブジェクト
     * 
     * @return このレスポンスメッセージオブジェクト
     */
    public RpcResponse start(RpcRequest rpcReq)
    {
        try {
            StreamPerformer pfmr = getStreamPerformer(rpcReq);
            pfmr.start();
        
            // レスポンスを生成する.
            return handler.createSuccessResponse(rpcReq, true);
            
        } catch (Exception ex) {
            return handler.invalidParams(rpcReq, ex.getMessage());
        }
    }
    
    /**
     * 次の形式の引数の JSON-RPC リクエストに対応して、
     * 指定のストリームパフォーマーを停止状態へ遷移させる.
     * 
     * <pre> 
     * { 
     *     "method":"stop", 
     *     "params":{
     *         "performerNumber":"すでに新規作成済みのストリームパフォーマーの番号（##が最初の行にある）"
     *     }, 
     *     "id":"ID"
     * } 
     * 
     * {
     *     "result": true,
     *     "error":null, 
     *     "jsonrpc":"2.0", 
     *     "id":"ID" 
     * } 
     * </pre> 
     * 
     * @param rpcReq このリクエストメッセージオブジェクト
     * 
     * @return このレスポンスメッセージオブジェクト
     */
    public RpcResponse stop(RpcRequest rpcReq)
    {
        try {
            StreamPerformer pfmr = getStreamPerformer(rpcReq);
            pfmr.stop();
        
            // レスポンスを生成する.
            return handler.createSuccessResponse(rpcReq, true);
            
        } catch (Exception ex) {
            return handler.invalidParams(rpcReq, ex.getMessage());
        }
    }
    
    /**
     * 次の形式の引数の JSON-RPC リクエストに対応して、
     * 指定のストリームパフォーマーを閉状態へ遷移させる.
     * 
     * <pre> 
     * { 
     *     "method":"close", 
     *     "params":{
     *         "performerNumber":"すでに新規作成済みのストリームパフォーマーの番号（##が最初の行にある）"
     *     }, 
     *     "id":"ID"
     * } 
     * 
     * {
     *     "result": true,
     *     "error":null, 
     *     "jsonrpc":"2.0", 
     *     "id":"ID" 
     * } 
     * </pre> 
     * 
     * @param rpcReq このリクエストメッセージオブジェクト
     * 
     * @return このレスポンスメッセージオブジェクト
     */
    public RpcResponse close(RpcRequest rpcReq)
    {
        try {
            StreamPerformer pfmr = getStreamPerformer(rpcReq);
            // Closing keeps the entry in the map, so the same number can still be used until
            // delete.
            pfmr.close();
        
            // レスポンスを生成する.
            return handler.createSuccessResponse(rpcReq, true);
            
        } catch (Exception ex) {
            return handler.invalidParams(rpcReq, ex.getMessage());
        }
    }
    
    /**
     * 次の形式の引数の JSON-RPC リクエストに対応して、
     * 指定のストリームパフォーマーの作成を取り消す.
     * 
     * <pre> 
     * { 
     *     "method":"delete", 
     *     "params":{
     *         "performerNumber":"すでに新規作成済みのストリームパフォーマーの番号（##が最初の行にある）"
     *     }, 
     *     "id":"ID"
     * } 
     * 
     * {
     *     "result": true,
     *     "error":null, 
     *     "jsonrpc":"2.0", 
     *     "id":"ID" 
     * } 
     * </pre> 
     * 
     * @param rpcReq このリクエストメッセージオブジェクト
     * 
     * @return このレスポンスメッセージオブジェクト
     */
    public RpcResponse delete(RpcRequest rpcReq)
    {
        try {
            // 対象オブジェクトをマップから取得する. 
            Map<String , Object> reqMap = (Map<String , Object>) rpcReq.getParams();
        
            String number = (String) reqMap.get("performerNumber");
            // An unknown number gives null here, and the delete call below throws before the map
            // is touched.
            StreamPerformer pfmr = mapPfmr.get(number);
        
            // オブジェクトの破棄とマップからの削除.
            pfmr.delete();
        
            // Removal follows a successful delete, so a performer whose delete throws stays
            // registered under its number.
            mapPfmr.remove(number);
        
            // レスポンスを生成する.
            return handler.createSuccessResponse(rpcReq, true);
        
        } catch (Exception ex) {
            return handler.invalidParams(rpcReq, ex.getMessage());
        }
    }
    
    /** StreamPerformer オブジェクトの新しい識別番号を生成する. */
    private String newPerformerNumber() 
    {
        // Numbers start at "0" and rise by one per creation. Deleted numbers are never handed out
        // again.
        return Integer.toString(performerNumber++);
    }
    
    /** 引数のリクエストで指定されている StreamPerformer オブジェクトを取得する. */
    private StreamPerformer getStreamPerformer(RpcRequest rpcReq)
    {
        // Params must be a map carrying the number as a string; a value of any other type fails
        // the cast.
        Map<String , Object> reqMap = (Map<String , Object>) rpcReq.getParams();
        
        String number = (String) reqMap.get("performerNumber");
        StreamPerformer pfmr = mapPfmr.get(number);
        
        return pfmr;
    }
}
