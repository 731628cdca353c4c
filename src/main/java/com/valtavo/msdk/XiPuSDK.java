/*
 * Exposes BXiPuSDK through one lazily created instance; the first getInstance call sets debug
 * logging from the test-environment flag.
 */
package com.valtavo.msdk;

import app.image.SdkManager;

import com.startobj.util.log.SOLogUtil;

public class XiPuSDK extends BXiPuSDK{
	
	private final static String TAG = XiPuSDK.class.getName();
	
    /**
     * 	标记本类唯一实例
     */
    private static XiPuSDK kwSDK = null;

    /**
     * These equal ActivityInfo's sensor landscape and portrait constants, for passing as init's
     * mode.
     */
    public static final int SENSOR_LANDSCAPE = 6;
    public static final int SENSOR_PORTRAIT = 7;
    /**
     * 	私有化构造方法
     */
    private XiPuSDK(){}
    /**
     * 	获取本类的唯一实例
     *  1.初始化本类的唯一实例
     *  2.设置SDK调试日志
     * @return XiPuSDK 的一个实例
     */
    public static XiPuSDK getInstance() {
    	if(kwSDK == null) {
            kwSDK = new XiPuSDK();
            SOLogUtil.mDebug = SdkManager.isTestEnv();
        }
		return kwSDK;
    }
	
}
