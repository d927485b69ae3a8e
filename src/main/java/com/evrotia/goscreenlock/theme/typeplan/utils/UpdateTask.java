/*
 * Runs once on the service's worker thread: when a network is present it performs a single
 * ImageUpdater download, and otherwise it does nothing, because PicDowmloadService picks
 * PeriodicUpdateTask for the no-network case.
 */
package com.evrotia.goscreenlock.theme.typeplan.utils;

import com.evrotia.goscreenlock.theme.typeplan.HiWorldUtil;

/**
 * 搞更新
 *
 */
final class UpdateTask implements Runnable {
  private final PicDowmloadService service;

  /**
   * Instantiates a new update task.
   *
   * @param service the service
   */
  UpdateTask(final PicDowmloadService service) {
    this.service = service;
  }

  @Override
  public void run() {
    if (HiWorldUtil.getNetworkType(service) != -1) {
      ImageUpdater updater = new ImageUpdater(service);
      updater.downloadAndSavaImage();
    }
  }
}
