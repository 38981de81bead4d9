package im.yixin.sdk.api;

import android.content.Context;

/**
 * 易信OpenApi接口
 */
public interface YXApi {
	/**
	 * 获取AppId
	 * 
	 * @return AppId
	 */
	String getAppId();

	/**
	 * 获取上下文
	 * 
	 * @return 上下文
	 */
	Context getContext();

	/**
	 * 检测应用是否已注册
	 * 
	 * @return 已注册返回true，否则返回false
	 */
	boolean isAppRegistered();

	/**
	 * 注册应用
	 * 
	 * @return 注册成功返回true
	 */
	boolean registerApp();

	/**
	 * 发送请求数据到IM
	 * 
	 * @param req
	 *            IM请求信息
	 * @return 操作结果状态, true发送成功
	 */
	boolean sendRequest(BaseRequest req);
}
