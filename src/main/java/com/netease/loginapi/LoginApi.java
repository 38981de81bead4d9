package com.netease.loginapi;

import android.content.Context;
import android.os.Handler;

/**
 * <code>LoginApi</code>定义了统一登录所提供的能力。<br/> <b>注意：</b>
 * 所有接口的调用都是异步的。<br/> <br/>
 */
public interface LoginApi {
	/**
	 * 获取Android平台的{@link android.content.Context Context}。
	 * 
	 * @return {@link android.content.Context Context}.
	 */
	Context getContext();

	/**
	 * 注册当请求状态发生变化时的回调。
	 * 
	 * @param handler
	 *            - {@link Handler}。
	 */
	void registerHandler(Handler handler);
	
	/**
	 * 申请令牌。
	 * 
	 * @return 当前请求的消息ID。
	 */
	int initMobApp();

	/**
	 * 移除监听状态变化的回调。
	 * 
	 * @param handler
	 *            - {@link Handler}。
	 */
	void unregisterHandler(Handler handler);

	/**
	 * 用用户名密码登录。
	 * 
	 * @param username
	 *            - 用户名。
	 * @param password
	 *            - 密码。
	 * @return 当前请求的消息ID。
	 */
	int requestUrsLogin(String username, String password);

	/**
	 * 获取票据。
	 * 
	 * @return 当前请求的消息ID。
	 */
	int getTickets();

	/**
	 * 用移动令牌取游戏AccessToken。
	 * 
	 * @param appId
	 *            - AppID,游戏ID。
	 * @return 当前请求的消息ID。
	 */
	public int requestExchangeToken(String appId);

	/**
	 * 退出登录。
	 * 
	 * @return 当前请求的消息ID。
	 */
	int logout();
}
