/*
 * Runs on the service's worker thread when no network was found at start. Every 300000 ms (five
 * minutes) it checks the network again, and once one is present it runs a single ImageUpdater
 * download. The shared updateDone flag ends the loop and is reset to false afterwards, so a later
 * run starts polling again.
 */
package com.evrotia.goscreenlock.theme.typeplan.utils;

import com.evrotia.goscreenlock.theme.typeplan.HiWorldUtil;

final class PeriodicUpdateTask implements Runnable {
  private final PicDowmloadService service;

  /**
   * Instantiates a new periodic update task.
   *
   * @param service the service
   */
  PeriodicUpdateTask(final PicDowmloadService service) {
    this.service = service;
  }

  @Override
  public void run() {
    while (!service.updateDone) {
      try {
        Thread.sleep(300000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      service.updateDone = (HiWorldUtil.getNetworkType(service) != -1);
      if (service.updateDone) {
        ImageUpdater updater = new ImageUpdater(service);
        updater.downloadAndSavaImage();
      }
    }
    service.updateDone = false;
  }
}
