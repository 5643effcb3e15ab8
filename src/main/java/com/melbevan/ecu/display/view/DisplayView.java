/*
 * JavaFX controller whose @FXML fields are filled from the layout, and which hands itself to
 * DisplayPresenter once initialize runs, so the presenter can push time, message, image, station
 * and extra-info updates back through its setters. A second group of methods rescales the view
 * from the window width. Each scale step starts at a base value and adds a fixed amount per width
 * step above a starting width. The two message texts always get the same font and wrapping width.
 */
package com.melbevan.ecu.display.view;

import com.melbevan.ecu.display.EcuDisplayLauncher;
import com.melbevan.ecu.display.constant.DisplayConstants;
import com.melbevan.ecu.display.presenter.DisplayPresenter;
import com.melbevan.ecu.display.util.CommonUtil;

import javafx.fxml.FXML;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayView {
    private static final Logger log = LoggerFactory.getLogger(DisplayView.class);
    
    DisplayPresenter service;

    @FXML
    private Text timeText;

    @FXML
    private Text engMsgText;

    @FXML
    private Text taMsgText;

    @FXML
    private Text extraInfo;    

    @FXML
    private ImageView statusImage;

    @FXML
    private Text stationNameText;

    @FXML
    private void initialize() {
        log.info("Initializing view . . . . . ");
        // FXML injects the fields before initialize, so the presenter can call the update methods
        // as soon as it holds this view.
        service = DisplayPresenter.getInstance(this);
    }

    public void onTimeChanged(String time) {
        timeText.setText(time);
    }

    public void changeImageStatus(String imageLocation) {
        Image image = new Image(imageLocation);
        statusImage.setImage(image);
    }

    public void changeEngMessageText(String msg) {
        // On a rotated screen the English message goes through CommonUtil.newGateDisplayOperation
        // with 3 before display; the TA message below uses 2.
        if(EcuDisplayLauncher.isScreenRotated) {
            msg = CommonUtil.newGateDisplayOperation(msg, 3);
        }
        engMsgText.setText(msg);
    }

    public void changeTaMessageText(String msg) {
        if(EcuDisplayLauncher.isScreenRotated) {
            msg = CommonUtil.newGateDisplayOperation(msg, 2);
        }
        taMsgText.setText(msg);
    }

    public void changeStationNameTextWidth(double newWidth) {
        stationNameText.setWrappingWidth(calculateStationNameTextWidth(newWidth));
    }

    public void changeStatusImageSize(double newWidth) {
        double increaseDimensions = calculateImageSize(newWidth);
        statusImage.setFitWidth(increaseDimensions);
        statusImage.setFitHeight(increaseDimensions);
    }

    public double calculateStationNameTextWidth(double newWidth) {
        double wrappingWidth = 220d;
        // Adds 65 for each 100-pixel step from STANDARD_RESOLUTION_WIDTH while the step is below
        // newWidth: standard+150 runs at standard and standard+100, giving 220+130 = 350; at or
        // below the standard width it stays 220.
        for (int size = DisplayConstants.STANDARD_RESOLUTION_WIDTH; size < newWidth; size += 100) { wrappingWidth += 65d; }
        return wrappingWidth;
    }

    public int calculateFont(double newWidth) {
        int font = DisplayConstants.STANDARD_FONT_SIZE;
        // Adds 4 per 200-pixel step, so any width just above the standard width already gives
        // STANDARD_FONT_SIZE+4.
        for (int width = DisplayConstants.STANDARD_RESOLUTION_WIDTH; width < newWidth; width += 200) { font += 4; }
        return font;
    }

    public int addFontSize(double width) {
        int fontSize = 0;
        // Widths below the standard width keep the standard font size.
        if (width < DisplayConstants.STANDARD_RESOLUTION_WIDTH) {
            fontSize = DisplayConstants.STANDARD_FONT_SIZE;
        } else {
            fontSize = calculateFont(width);
        }

        return fontSize;
    }

    public double calculateImageSize(double newWidth) {
        double imageSize = DisplayConstants.IMAGE_BASE_SIZE;
        // Steps start from 1000 rather than the standard width: 1250 runs at 1000, 1100 and 1200,
        // adding 15 to IMAGE_BASE_SIZE.
        for (int size = 1000; size < newWidth; size += 100) { imageSize += 5d; }
        return imageSize;
    }

    public void changeTextItemsFontSize(double newWidth) {
        Font fontSize = Font.font(addFontSize(newWidth));
        // Both message texts wrap at the window width minus SPACE_WIDTH and share one font
        // instance.
        double wrapWidth = newWidth - DisplayConstants.SPACE_WIDTH;
        log.info("Request received for changeEngMessageText. width {} , is rotated {}, wrap width {}, font size {}", newWidth, EcuDisplayLauncher.isScreenRotated, wrapWidth, fontSize.getSize());
        engMsgText.setWrappingWidth(wrapWidth);
        engMsgText.setFont(fontSize);
        taMsgText.setWrappingWidth(wrapWidth);
        taMsgText.setFont(fontSize);
    }
    
    public void setStationName(String name) {
        stationNameText.setText(name);
    }

    public void setExtraInfo(String info) {
        extraInfo.setText(info);
    }

}
