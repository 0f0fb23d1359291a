package com.velberel.android.data;

/**
 * 全局设置：接口的 apiId 与密钥、服务器地址、图片地址，以及运行时的状态。
 * 服务器地址默认指向本机；测试和启动命令把它改成正在运行的接口服务器。
 */
public class CacheSetting {
	public static String gen_key = "velberel-android";// 接口 apiId
	public static String gen_secret = "8d3f6b2a91c4e705";// 签名密钥
	public static String server_url = "http://localhost:8080/api";// 接口地址
	public static String img_url = "http://localhost:8080/img/";// 图片地址
	public static boolean isVip = false;// 是否显示 VIP 价格
	public static boolean hasinstall = false;// 本次进程是否已开始下载更新
	public static String goodtype = "";// 车型商品列表的分类条件
	public static String WeixinFlag = "";// 下一次微信回调是分享（share）还是登录（login）
}
