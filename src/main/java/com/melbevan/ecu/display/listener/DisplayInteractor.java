/*
 * Contract for pushing status messages, width changes and the station name to the display.
 */
package com.melbevan.ecu.display.listener;

import com.melbevan.ecu.display.model.DisplayModel;

public interface DisplayInteractor {

  public void changeTextMsgs(DisplayModel displayModel);

    void changeResponsiveFonts(double newWidth);

    void setCurrentStationName(String stationName);
}
