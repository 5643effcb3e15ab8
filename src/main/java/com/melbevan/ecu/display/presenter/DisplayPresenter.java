/*
 * Drives a DisplayView as a single shared instance. Its constructor registers it with the
 * DisplayInteractorImpl singleton and starts a clock. Incoming DisplayModel commands are mapped to
 * a DisplayMessageProperty by DisplayPresenterCondition and written to the view. Width changes and
 * station names pass straight through to the view.
 */
package com.melbevan.ecu.display.presenter;

import com.melbevan.ecu.display.interactor.DisplayInteractorImpl;
import com.melbevan.ecu.display.listener.DisplayInteractor;
import com.melbevan.ecu.display.model.DisplayMessageProperty;
import com.melbevan.ecu.display.model.DisplayModel;
import com.melbevan.ecu.display.view.DisplayView;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.util.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayPresenter {

   private static final Logger log = LoggerFactory.getLogger(DisplayPresenter.class);

   private final DisplayView displayView;
   private static DisplayPresenter INSTANCE;
   /**
    * Static and set from the constructor, so it points at the interactor bound to the first
    * presenter built.
    */
   private static DisplayInteractor interactor;

   private DisplayPresenter(DisplayView displayView) {
    this.displayView = displayView;
    interactor = DisplayInteractorImpl.getInstance(this);
    initClock();
  }

  /**
   * Only the first call uses its view; later calls return the existing presenter whatever view
   * they pass.
   */
  public static DisplayPresenter getInstance(DisplayView theDisplayView) {
      if (INSTANCE == null) {
          synchronized (DisplayPresenter.class) {
              INSTANCE = new DisplayPresenter(theDisplayView);
          }
      }
      return INSTANCE;
  }



  public void onCommandReceived(DisplayModel displayModel) {
    log.debug("onCommand Received is called");
    DisplayMessageProperty property = DisplayPresenterCondition.getDisplayMessageProperty(displayModel);
    log.debug("Property received for scanner display");
    changeDisplayContents(property);
  }

  /**
   * A null property throws NullPointerException on the first getter. Extra info is shown before
   * the image and both message texts.
   */
  public void changeDisplayContents(DisplayMessageProperty property) {
        showExtraInfo(property.getExtraInfo());
        displayView.changeImageStatus(property.getImagePath());
        displayView.changeEngMessageText(property.getEngMsgText());
        displayView.changeTaMessageText(property.getTaMsgText());
  }

    /**
     * The handler runs at time zero of each cycle. The empty key frame at one second sets the
     * cycle length, so with INDEFINITE cycles the time text refreshes about once a second.
     * Timeline handlers run on the JavaFX application thread, which is where the view is updated.
     */
    private void initClock(){
        Timeline clock;
        clock = new Timeline( // 1. Create a new timeline
                new KeyFrame( // 2. Create a key frame for animation
                        Duration.ZERO, // a. starts at 0 seconds from now
                        e -> {
                            // Minute precision, with two spaces after the comma, so the shown text
                            // changes only once a minute although it is rewritten every second.
                            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MMM-yyyy,  HH:mm");
                            displayView.onTimeChanged(LocalDateTime.now().format(formatter));
                        }
                ),
                new KeyFrame(Duration.seconds(1)) // c1. ends 1 seconds later
        );
        clock.setCycleCount(Timeline.INDEFINITE); // 3. this animation will run indefinetely
        clock.play(); // 4. Run animation
    }


    /**
     * Applies one width to the station name width, the text font sizes and the status image size,
     * in that order.
     */
    public void changeResponsiveFonts(double newWidth) {
        displayView.changeStationNameTextWidth(newWidth);
        displayView.changeTextItemsFontSize(newWidth);
        displayView.changeStatusImageSize(newWidth);
    }

  public void setCurrentStationName(String stationName) {
    displayView.setStationName(stationName);
  }

    /**
     * A null leaves the previously shown extra info on screen, while an empty string replaces it.
     */
    public void showExtraInfo(String extraInfo) {
        if(extraInfo != null)
            displayView.setExtraInfo(extraInfo);
    }
}
