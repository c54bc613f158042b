package com.bralevio.api.system;

import com.bralevio.api.util.Log;

/**
 * このクラスは、このシステムにおける例外の基底クラスである。
 */
public abstract class MfsException extends java.lang.Exception {

	// --------------------------------------------------------------
	// スタティックなメソッド
	// --------------------------------------------------------------
	/**
	 * 指定の例外に関するメッセージとその中の「原因（cause）」のメッセージを
	 * 順にたどって取得して返すメソッド。<br>
	 * <p>
	 * 
	 * @param cause Throwable
	 * @return 例外のメッセージとその「原因」のメッセージ
	 */
	public static String getMessageWithCause(Throwable cause) {
		StringBuilder sb = new StringBuilder();

		// The outermost message gets the ITEM_STAR marker and each nested cause gets ITEM_POINT,
		// one line each. A null argument yields "".
		if (cause != null) {
			sb.append(String.format(Log.ITEM_STAR, cause.getMessage() + "\n"));
			cause = cause.getCause();
		}

		while (cause != null) {
			sb.append(String.format(Log.ITEM_POINT, cause.getMessage() + "\n"));
			cause = cause.getCause();
		}

		return sb.toString();
	}

	/**
	 * コンストラクタ（メッセージのみ）<br>
	 * <p>
	 * 
	 * @param msg     この例外のメッセージ
	 */
	public MfsException(String msg) {
		super(msg);
	}

	/**
	 * コンストラクタ（メッセージとCause）<br>
	 * <p>
	 * 
	 * @param msg     この例外のメッセージ
	 * @param cause 　この例外の「原因」となる例外
	 */
	public MfsException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	
	/**
	 * この例外におけるメッセージを取得するメソッド。<br>
	 * <p>
	 * 
	 * @return メッセージ（原因がある場合は、その原因もあわせて返す）
	 */
	public String getMessageWithCause() {
		// The result starts with this exception's own message, followed by every cause in the
		// chain.
		String msg = MfsException.getMessageWithCause(this);
		return msg;
	}
}
