/*
 * Binds a target object's annotated show methods to ad results. If the annotations load, the
 * listener subscribes to EventBus and passes each AdsEvent to those methods on the main thread.
 */
package com.valsaro.minebex.ad;

import com.valsaro.android.ads.AdsAnnotationBinder;

import de.greenrobot.event.EventBus;

/**
 * desc: 广告生命周期管理类，用来在应用中更好的加载广告
 */
@SuppressWarnings("unused")
public class AdsLifecycleListener extends AdsAnnotationBinder {
	// 注解读取成功时自动注册EventBus
	public AdsLifecycleListener(Object loadTarget) {
		super(loadTarget);
        if (loadAnnotation(loadTarget)) {//从注解中读取要加载的广告
	        EventBus.getDefault().register(this);
        } else {//读取失败则直接释放
	        requestAll();
        }
	}

	/**
	 * 注销事件并释放持有的引用
	 */
	public void requestAll() {
		// Also runs when annotation loading fails, so afterwards the listener holds no reference
		// to the target.
		EventBus.getDefault().unregister(this);
		target = null;
		showMethods = null;
	}

	/**
	 * 页面开始时加载注解声明的广告（Activity.onStart）
	 */
	public void startAds() {
		scanAnnotations();
	}

	/**
	 * Fragment.onStart 时加载广告
	 */
	public void onStart() {
		startAds();
	}

    /**
     * 处理所有事件
     */
    public void onEventMainThread(AdsEvent event) {
        dispatchToShowMethods(event);
    }
}
