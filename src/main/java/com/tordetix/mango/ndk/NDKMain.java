package com.tordetix.mango.ndk;

/**
 * JNI bridge to the native library; all methods run in native code loaded here.
 */
public class NDKMain {
	static {
		System.loadLibrary("mango_d");
	}

	/**
	 * 程序主线程是否就绪
	 */
	public static boolean ready = false;

	/**
	 * 游戏数据生成
	 * @param width 游戏屏幕宽度
	 * @param height 游戏屏幕高度
	 */
	public native static void gmaincreate(int width, int height);

	/**
	 * 游戏数据销毁
	 */
	public native static void gmaindestroy();

	/**
	 * GL初始化
	 */
	public native static void gmaininitgl();

	/**
	 * 游戏主循环
	 */
	public native static void gmainloop();

	/**
	 * 游戏数据全局初始化
	 * @param server 服务器的IP地址或域名
	 * @param partner 合作渠道
	 * @param deviceid 设备号
	 * @param cooperId 合作平台的用户ID
	 * @param cooperToken 合作平台用户的信任码
	 * @param modelName 机型
	 */
	public native static void gmaininitialization(int maskvalue, int week, String server, String partner, String deviceid, String cooperId, String cooperToken, String modelName, String nick);

	/**
	 * 合作平台调用结果
	 * @param partner 合作平台名称
	 * @param cmd 合作平台处理命令
	 */
	public native static void partnerInvokeResult(String partner, int cmd, String param);

	/**
	 * 机型名称
	 * @param modelName 机型
	 */
	public native static void phonemodel(String modelName);

	/**
     * 找回全局属性
     * @param key 键
     * @return 对应键值（如果不存在对应键值，则返回null）
     */
	public native static String getGlobalValue(String key);

    /**
     * 接受游戏中的键盘事件
     * @param keyCode 键盘键码
     * @param action 事件类型
     */
    public native static void WndKeyEventProc(int keyCode, int action);

    /**
     * 接受游戏中的触摸事件
     * @param x 触屏座标x点
     * @param y 触屏座标y点
     * @param action 事件类型(press, release ,move)
     */
    public native static void WndTouchEventProc(int x, int y, int action);

    /**
     * 接受游戏中的多点触摸事件
     * @param id 多点触摸序列
     * @param x 触屏座标x点
     * @param y 触屏座标y点
     * @param action 事件类型(press, release ,move)
     */
    public native static void MultiWndTouchEventProc(int[] id, float[] x, float[] y, int action);
}
