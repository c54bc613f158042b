package com.bralevio.protocol;

/**
 * JSON-RPCのメッセージタイプを文字列型で表現したインタフェース.
 * 
 */
public interface MessageType 
{
    /** コネクション確立の要求. */
    public static final String CONNECTION_SETUP_REQUEST = "Connection-Setup-Request";
    
    /** コネクション確立の応答. */
    public static final String CONNECTION_SETUP_RESPONSE = "Connection-Setup-Response";

    /** 認証の要求. */
    public static final String AUTHENTICATION_REQUEST = "Authentication-Request";
    
    /** 認証の応答. */
    public static final String AUTHENTICATION_RESPONSE = "Authentication-Response";
    
    /** パフォーマー生成の要求. */
    public static final String PERFORMER_SETUP_REQUEST = "Performer-Setup-Request";

    /** パフォーマー生成の応答. */
    public static final String PERFORMER_SETUP_RESPONSE = "Performer-Setup-Response";
    
    /** リソース状態の要求. */
    public static final String RESOURCE_STATUS_REQUEST = "Resource-Status-Request";
    
    /** リソース状態の応答. */
    public static final String RESOURCE_STATUS_RESPONSE = "Resource-Status-Response";
    
    /** キープアライブの通知. */
    public static final String KEEP_ALIVE = "Keep-Alive";
    
    /** 未到達パケットの通知. */
    public static final String UNREACHABLE_PACKET = "Unreachable-Packet";
    
    /** エコーの要求. */
    public static final String ECHO_REQUEST = "Echo-Request";
    
    /** エコーの応答. */
    public static final String ECHO_RESPONSE = "Echo-Response";
    
    /** スタジオ状態の要求. */
    public static final String STUDIO_STATUS_REQUEST = "Studio-Status-Request";
    
    /** スタジオ状態の応答. */
    public static final String STUDIO_STATUS_RESPONSE = "Studio-Status-Response";

    /** サーバー状態の要求. */
    public static final String SERVER_STATUS_REQUEST = "Server-Status-Request";
    
    /** サーバー状態の応答. */
    public static final String SERVER_STATUS_RESPONSE = "Server-Status-Response";

    /** セッションプロパティの要求. */
    public static final String SESSION_PROPERTY_REQUEST = "Session-Property-Request";
    
    /** セッションプロパティの応答. */
    public static final String SESSION_PROPERTY_RESPONSE = "Session-Property-Response";  
    
    /** 新規セッションの要求. */
    public static final String SESSION_SETUP_REQUEST = "Session-Setup-Request";
    
    /** 新規セッションの応答. */
    public static final String SESSION_SETUP_RESPONSE = "Session-Setup-Response";  
    
    /** アクティブセッションの要求. */
    public static final String ACTIVE_SESSION_REQUEST = "Active-Session-Request";
    
    /** アクティブセッションの応答. */
    public static final String ACTIVE_SESSION_RESPONSE = "Active-Session-Response";
    
    /** セッション終了の通知. */
    public static final String SESSION_CLOSE_REPORT = "Session-Close-Report";
    
    /** メンバーのミーティングへの参加の要求. */
    public static final String JOIN_MEMBER_REQUEST ="Join-Member-Request";

    /** メンバーのミーティングへの参加の応答. */
    public static final String JOIN_MEMBER_RESPONSE ="Join-Member-Response";

    /** メンバーのミーティングからの離脱の要求. */
    public static final String LEAVE_MEMBER_REQUEST = "Leave-Member-Request";
    
    /** メンバーのミーティングからの離脱の応答. */
    public static final String LEAVE_MEMBER_RESPONSE = "Leave-Member-Response";

    /** ミーティングメンバーの構成更新の通知. */
    public static final String MEMBER_UPDATE_REPORT = "Member-Update-Report";

    /** 選択中入出力ポイントの追加の要求. */
   public static final String ADD_PERFORMER_REQUEST = "Add-Performer-Request";
   
   /** 選択中入出力ポイントの追加の応答. */
   public static final String ADD_PERFORMER_RESPONSE = "Add-Performer-Response";
   
   /** 選択中入出力ポイントの除去の要求. */
  public static final String REMOVE_PERFORMER_REQUEST = "Remove-Performer-Request";
  
  /** 選択中入出力ポイントの除去の応答. */
  public static final String REMOVE_PERFORMER_RESPONSE = "Remove-Performer-Response";
  
  /** アクティブ入出力ポイント変更の通知. */
  public static final String PERFORMER_UPDATE_REPORT = "Performer-Update-Report";
  
    /** 入出力ポイントの非活動化の通知. */
   public static final String PERFORMER_INACTIVE_REPORT = "Performer-Inactive-Report";
   
   /** リレーポイントの生成要求. */
   public static final String RELAY_POINT_SETUP_REQUEST = "Relay-Point-Setup-Request";
 
   /** リレーポイントの生成応答. */
   public static final String RELAY_POINT_SETUP_RESPONSE = "Relay-Point-Setup-Response";
   
   /** 共有ミキサーの制御参照の要求. */
   public static final String GET_SHARED_MIXER_CONTROL = "Get-Shared-Mixer-Control";

   /** テキストメッセージの送信の要求. */
   public static final String TEXT_MESSAGE = "Text-Message";

   /** リング（ベル）の送信の要求. */
   public static final String RING_BELL = "Ring-Bell";

   /** ストリーミング出力情報の要求. */
   public static final String OUTPUT_INFORMATION_REQUEST = "Output-Information-Request";

    /** ストリーミング出力情報の応答. */
   public static final String OUTPUT_INFORMATION_RESPONSE = "Output-Information-Response";

    /** 出力先の追加の要求. */
   public static final String ADD_DESTINATION = "Add-Destination";

    /** 出力先の除去の要求. */
   public static final String REMOVE_DESTINATION = "Remove-Destination";

     /** 入出力先の関係性の通知. */
   public static final String ADDRESS_INFORMATION = "Address-Information";
   
   /** ストリームパフォーマーの制御. */
   public static final String PERFORMER_COMMAND = "Performer-Command";

   /** エクセプションの通知. */
   public static final String EXCEPTION_REPORT = "Exception-Report";
   
   /** ストリームの送信先構成の更新通知. */
   public static final String FLOW_UPDATE_REPORT = "Flow-Update-Report";

   /** ストリームの入出力状態の通知. */
   public static final String IO_STATUS_REPORT = "Io-Status-Report";

   /** ミキサーの制御. */
   public static final String MIXER_COMMAND = "Mixer-Command";

   /** ミキサーのアップデート通知. */
   public static final String MIXER_UPDATE_REPORT = "Mixer-Update-Report";


}
