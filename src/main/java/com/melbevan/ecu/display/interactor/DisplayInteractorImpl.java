/*
 * Implements DisplayInteractor by forwarding each call unchanged to one DisplayPresenter, kept in
 * a static INSTANCE. DisplayPresenter's constructor creates it, so getInitializedInstance only
 * succeeds after the presenter exists.
 */
package com.melbevan.ecu.display.interactor;

import com.melbevan.ecu.display.listener.DisplayInteractor;
import com.melbevan.ecu.display.model.DisplayModel;
import com.melbevan.ecu.display.presenter.DisplayPresenter;

public class DisplayInteractorImpl implements DisplayInteractor {
    final DisplayPresenter presenter;
    public static DisplayInteractorImpl INSTANCE = null;

    private DisplayInteractorImpl(DisplayPresenter service) {
    this.presenter = service;
  }

  /**
   * Only the first call builds the instance; once INSTANCE is set, the service passed by later
   * calls is ignored.
   */
  public static DisplayInteractorImpl getInstance(DisplayPresenter service) {
      if (INSTANCE == null) {
          synchronized (DisplayInteractorImpl.class) {
              INSTANCE = new DisplayInteractorImpl(service);
          }
      }
      return INSTANCE;
  }

  /**
   * Throws a RuntimeException instead of returning null when no presenter has created the instance
   * yet.
   */
  public static DisplayInteractorImpl getInitializedInstance() {
      if (INSTANCE == null) {
          throw new RuntimeException("FX application is not ready");
      }
      return INSTANCE;
  }




  @Override
  public void changeTextMsgs(DisplayModel displayModel) {
    presenter.onCommandReceived(displayModel);
  }

    @Override
    public void changeResponsiveFonts(double newWidth) {
        presenter.changeResponsiveFonts(newWidth);

    }

    @Override
    public void setCurrentStationName(String stationName) {
        presenter.setCurrentStationName(stationName);
    }


}
