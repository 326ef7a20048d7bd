package com.garveto.jinyong.other;

/**
 * 用于和支付宝进行交互的一些参数的定义
 */
public final class Keys {
	// 商户的PID
	public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";
	// 商户收款账号
	public static final String DEFAULT_SELLER = "";

	// 商户私钥
	public static final String PRIVATE = "";

	// 支付宝公钥
	public static final String PUBLIC = "";
}
