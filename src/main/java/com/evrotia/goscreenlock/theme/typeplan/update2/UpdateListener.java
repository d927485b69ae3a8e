/*
 * Outcome callbacks for UpdateTask, invoked on its worker thread, at most one per check.
 */
package com.evrotia.goscreenlock.theme.typeplan.update2;

public interface UpdateListener {
    // 已是最新 
	void onUpToDate();
    // 可更新
	void onUpdateAvailable(UpdateInfo info);
	/**
	 * Sent for response type 5.
	 */
	void onCancelled();
    // 需强制更新
	void onForceUpdate();
    // 更新失败
	void onFailed();
}
