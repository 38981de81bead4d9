package im.yixin.sdk.api;

import android.os.Bundle;

/**
 * 请求基类
 */
public abstract class BaseRequest {
	/** 请求的唯一标识 */
	public String transaction;

	/**
	 * 检测数据
	 * 
	 * @param resultContainer
	 *            检测结果容器
	 * @return 检测结果
	 */
	public abstract boolean verify(CheckResult resultContainer);

	/**
	 * 获得请求动作
	 * 
	 * @return int动作
	 */
	public abstract int getCommandType();

	/**
	 * 转换至Bundle
	 * 
	 * @param out
	 *            输出Bundle
	 */
	public void toBundle(Bundle out) {
		// Subclasses call this first so every bundle carries the command type. Transaction may be
		// null.
		out.putInt("_yxapi_command_type", getCommandType());
		out.putString("_yxapi_basereq_transaction", transaction);
	}
}
