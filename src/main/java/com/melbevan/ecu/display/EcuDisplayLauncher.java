/*
 * Starts the JavaFX gate display on a background thread and hands its interactor back to the
 * caller once the window is built. main reads the rotation flag from the arguments, launches the
 * Application and polls the static interactor once a second. start chooses the FXML layout and
 * window size from that flag, shows an undecorated stage and sets interactor, which ends main's
 * wait. A one-second timeline keeps textTime showing the current time.
 */
package com.melbevan.ecu.display;

import com.melbevan.ecu.display.constant.DisplayConstants;
import com.melbevan.ecu.display.interactor.DisplayInteractorImpl;
import com.melbevan.ecu.display.listener.DisplayInteractor;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcuDisplayLauncher extends Application {

	private static final Logger log = LoggerFactory.getLogger(EcuDisplayLauncher.class);

	private Text textTime = new Text("");

	/**
	 * Volatile so the polling loop in main sees the value that start assigns on the JavaFX thread;
	 * it stays null until start reaches that assignment.
	 */
	public static volatile DisplayInteractor interactor;

	/**
	 * Static because launch creates the Application instance itself, so main can only pass the
	 * flag through a static field set before launch.
	 */
	public static boolean isScreenRotated = false;

	private void initClock() {
		// The key frame at zero runs at the start of every cycle and the empty one-second frame
		// sets the cycle length, so the text is refreshed once per second as day, short month,
		// year, two spaces, then 24-hour hours and minutes.
		Timeline clock = new Timeline(new KeyFrame(Duration.ZERO, e -> {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MMM-yyyy,  HH:mm");
			textTime.setText(LocalDateTime.now().format(formatter));
		}), new KeyFrame(Duration.seconds(1)));
		clock.setCycleCount(Animation.INDEFINITE);
		clock.play();
	}

	@Override
	public void start(Stage stage) throws Exception {
		initClock();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		FXMLLoader loader = new FXMLLoader();

		String path;
		double width;
		double height;

		log.info("Is Screen Rotated {} ", isScreenRotated);

		if (isScreenRotated) {
			path = DisplayConstants.FXML_PATH_V2;
			// The rotated layout uses a fixed 1800 x 850 scene and maximizes the stage instead of
			// sizing it to the screen.
			width = 1800.0;
			height = 850.0;
			stage.setMaximized(true);
		} else {
			path = DisplayConstants.FXML_PATH;
			width = screenSize.getWidth();
			height = screenSize.getHeight();
		}
		// The leading slash makes getResource search from the classpath root.
		URL xmlUrl = this.getClass().getResource(path);

		loader.setLocation(xmlUrl);
		Parent root = loader.load();

		Scene scene = new Scene(root, width, height);
		stage.setScene(scene);
		// JavaFX only accepts initStyle before the stage is first shown, so this must stay ahead
		// of show.
		stage.initStyle(StageStyle.UNDECORATED);

		interactor = DisplayInteractorImpl.getInitializedInstance();
		stage.widthProperty().addListener((obs, oldVal, newVal) -> interactor.changeResponsiveFonts(newVal.doubleValue()));

		stage.show();
	}

	@Override
	public void stop() throws Exception {
		super.stop();
		log.info("Display stopped!");
	}

	public static DisplayInteractor main(String[] args) {
		// Only the exact argument isScreenRotated=true matches; isScreenRotated=TRUE or any other
		// spelling leaves the flag false.
		isScreenRotated = Arrays.asList(args).contains("isScreenRotated=true");
		// launch blocks until the application exits, so it runs on its own thread and main can go
		// on to return the interactor.
		new Thread(() -> {
			launch(args);
		}).start();

		while (interactor == null) {
			sleep(1000);
		}
		log.info("Display Initialized!");
		return interactor;
	}

	private static void sleep(long value) {
		try {
			Thread.sleep(value);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
