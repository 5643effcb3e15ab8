/*
 * Turns the status in a DisplayModel into the icon path, message texts and extra info for one
 * display screen. getDisplayMessageProperty makes a new DisplayMessageProperty, logs the status
 * and switches on it. Each case fills all four fields and returns at once, and some statuses share
 * one case through stacked labels. The setEngMsgText values come from DisplayConstants, while the
 * setTaMsgText values are inline Unicode-escaped literals or EMPTY_STRING. A status with no case
 * goes to the private helper getScannerBeingReadyProperty, and no state is kept between calls
 * apart from the shared logger.
 */
package com.melbevan.ecu.display.presenter;

import com.melbevan.ecu.display.constant.DisplayConstants;
import com.melbevan.ecu.display.constant.DisplayPresenterConstants;
import com.melbevan.ecu.display.model.DisplayMessageProperty;
import com.melbevan.ecu.display.model.DisplayModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only static members live here, so no implementing class is needed. Static interface methods are
 * not inherited, so callers must write DisplayPresenterCondition.getDisplayMessageProperty, even
 * from inside a class that implements this interface.
 */
public interface DisplayPresenterCondition {
	/**
	 * Interface fields are implicitly public, static and final, so this constant is visible to
	 * every implementer and caller. It blanks the fields a screen leaves empty: extra info for the
	 * startup and processing screens, and the setTaMsgText value for the operator switch statuses.
	 */
	String EMPTY_STRING = "";
	/**
	 * Interface fields are implicitly static and final, so every call to both methods shares this
	 * single logger.
	 */
	static Logger log = LoggerFactory.getLogger(DisplayPresenterCondition.class);

	/**
	 * displayModel must not be null, because getStatus is called on it before any branch runs. The
	 * case labels must be compile-time constants with distinct values, so a new status whose
	 * constant equals an existing one will not compile. Example: a status equal to
	 * OL_SENSOR_BLOCK_MODE stacks onto the SENSOR_BLOCKED case and yields SAD_ICON,
	 * SENSOR_BLOCKED_MSG_ENG and the model's extra info.
	 */
	static DisplayMessageProperty getDisplayMessageProperty(DisplayModel displayModel) {

		// Exactly one branch below fills this object. The default branch passes it to
		// getScannerBeingReadyProperty instead of creating a second one, so each call returns one
		// new instance and callers never share a result.
		DisplayMessageProperty displayMessageProperty = new DisplayMessageProperty();
		
		// The status is logged at debug level before matching, so it appears in the log even when
		// it reaches the default branch.
		log.debug("Display Message Condition: {}", displayModel.getStatus());
		// Every case ends in return, so no group falls through into the next. Removing a return
		// would let the following case's setters overwrite these fields. Stacked labels are the
		// only way two statuses share one screen here.
		switch (displayModel.getStatus()) {
			// Extra info is blanked here rather than copied from the model. The icon, message
			// constant and literal are the same ones getScannerBeingReadyProperty sets, so this
			// status and any unknown status look the same.
			case DisplayPresenterConstants.MAKING_SCANNER_READY:
				displayMessageProperty.setExtraInfo(EMPTY_STRING);
				displayMessageProperty.setImagePath(DisplayConstants.MAKING_SCANNER_READY_ICON);
				displayMessageProperty.setEngMsgText(DisplayConstants.MAKING_SCANNER_READY_MSG_ENG);
				// This literal is the same character sequence as the ones in the SCANNER_READY
				// case and in getScannerBeingReadyProperty, so an edit here must be repeated in
				// both places.
				displayMessageProperty.setTaMsgText("\u0bb8\u0bcd\u0b95\u0bc7\u0ba9\u0bb0\u0bcd \u0ba4\u0baf\u0bbe\u0bb0\u0bbe\u0b95 \u0b89\u0bb3\u0bcd\u0bb3\u0ba4\u0bc1");
				return displayMessageProperty;
	
			case DisplayPresenterConstants.VALID:
				// The model's extra info is passed on unchanged. Every case does this except
				// MAKING_SCANNER_READY, TKT_PROCESSING and the default path, which blank it.
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
				displayMessageProperty.setEngMsgText(DisplayConstants.ENTRY_SUCCESS_MSG_ENG);
				displayMessageProperty.setTaMsgText("\u0b87\u0ba9\u0bbf\u0baf \u0baa\u0bbe\u0ba4\u0bc1\u0b95\u0bbe\u0baa\u0bcd\u0baa\u0bbe\u0ba9 \u0baa\u0baf\u0ba3\u0ba4\u0bcd\u0ba4\u0bc8 \u0bae\u0bc7\u0bb1\u0bcd\u0b95\u0bca\u0bb3\u0bcd\u0bb3\u0bc1\u0b99\u0bcd\u0b95\u0bb3\u0bcd");
				return displayMessageProperty;	

			// Differs from VALID only in the message constant and the literal; both use
			// SUCCESS_ICON and the model's extra info.
			case DisplayPresenterConstants.VALID_EXIT:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
				displayMessageProperty.setEngMsgText(DisplayConstants.EXIT_SUCCESS_MSG_ENG);
				displayMessageProperty.setTaMsgText("\u0ba8\u0ba9\u0bcd\u0bb1\u0bbf  \u0bae\u0bc0\u0ba3\u0bcd\u0b9f\u0bc1\u0bae\u0bcd \u0bb5\u0bb0\u0bc1\u0b95");
				return displayMessageProperty;

			// FAIL_ICON marks rejections here and in the OL_ failure cases further down. The
			// blocked-sensor, balance and no-trips cases use SAD_ICON instead.
			case DisplayPresenterConstants.INVALID:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.FAIL_ICON);
				displayMessageProperty.setEngMsgText(DisplayConstants.ENTRY_INVALID_MSG_ENG);
				displayMessageProperty.setTaMsgText("\u0ba4\u0bb5\u0bb1\u0bbe\u0ba9 \u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0bc6\u0b9f\u0bcd! \u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0bc6\u0b9f\u0bcd \u0b86\u0baa\u0bb0\u0bc7\u0b9f\u0bcd\u0b9f\u0bb0\u0bc8\u0ba4\u0bcd \u0ba4\u0bca\u0b9f\u0bb0\u0bcd\u0baa\u0bc1 \u0b95\u0bca\u0bb3\u0bcd\u0bb3\u0bb5\u0bc1\u0bae\u0bcd");
				return displayMessageProperty;	

			// Unlike MAKING_SCANNER_READY, this case keeps the model's extra info and uses
			// SCANNER_READY_ICON and SCANNER_READY_MSG_ENG, although its literal is the same.
			case DisplayPresenterConstants.SCANNER_READY:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SCANNER_READY_ICON);
				displayMessageProperty.setEngMsgText(DisplayConstants.SCANNER_READY_MSG_ENG);
				displayMessageProperty.setTaMsgText("\u0bb8\u0bcd\u0b95\u0bc7\u0ba9\u0bb0\u0bcd \u0ba4\u0baf\u0bbe\u0bb0\u0bbe\u0b95 \u0b89\u0bb3\u0bcd\u0bb3\u0ba4\u0bc1");
				return displayMessageProperty;	
		
			// Two statuses share this screen. Another status can be added by stacking one more
			// case label here, with no need to copy the setters.
			case DisplayPresenterConstants.SENSOR_BLOCKED:
			case DisplayPresenterConstants.OL_SENSOR_BLOCK_MODE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SAD_ICON);
				displayMessageProperty.setEngMsgText(DisplayConstants.SENSOR_BLOCKED_MSG_ENG);
				displayMessageProperty.setTaMsgText("\u0b9a\u0bb1\u0bcd\u0bb1\u0bc1 \u0baa\u0bbf\u0ba9\u0bcd\u0ba9\u0bbe\u0bb2\u0bcd \u0b9a\u0bc6\u0ba9\u0bcd\u0bb1\u0bc1 QR \u0b90 \u0bb8\u0bcd\u0b95\u0bc7\u0ba9\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0baf\u0bb5\u0bc1\u0bae\u0bcd \u0b85\u0bb2\u0bcd\u0bb2\u0ba4\u0bc1 \u0bb5\u0b99\u0bcd\u0b95\u0bbf \u0b85\u0b9f\u0bcd\u0b9f\u0bc8\u0baf\u0bc8\u0ba4\u0bcd \u0ba4\u0b9f\u0bcd\u0b9f\u0bb5\u0bc1\u0bae\u0bcd");
				return displayMessageProperty;	

			// The literal holds two \n escapes, so the setTaMsgText value has three lines wherever
			// line breaks are honoured. NO_TRIPS_AVAILABLE is built the same way.
			case DisplayPresenterConstants.INSUFFISCIENT_BALANCE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SAD_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.INSUFFISCIENT_BALANCE_MSG_ENG);
				displayMessageProperty.setTaMsgText("\u0baa\u0bcb\u0ba4\u0bc1\u0bae\u0bbe\u0ba9 \u0b87\u0bb0\u0bc1\u0baa\u0bcd\u0baa\u0bc1 \u0b87\u0bb2\u0bcd\u0bb2\u0bc8! \n\u0bb0\u0bc0\u0b9a\u0bbe\u0bb0\u0bcd\u0b9c\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0baf\u0bc1\u0b99\u0bcd\u0b95\u0bb3\u0bcd \u0b85\u0bb2\u0bcd\u0bb2\u0ba4\u0bc1 \u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0bc6\u0b9f\u0bcd \u0b86\u0baa\u0bb0\u0bc7\u0b9f\u0bcd\u0b9f\u0bb0\u0bc8 \n\u0ba4\u0bca\u0b9f\u0bb0\u0bcd\u0baa\u0bc1 \u0b95\u0bca\u0bb3\u0bcd\u0bb3\u0bb5\u0bc1\u0bae\u0bcd");
				return displayMessageProperty;	
	
		
			// Blanks extra info like the startup screen does, so anything the model carries while
			// a ticket is processed is not shown.
			case DisplayPresenterConstants.TKT_PROCESSING:
				displayMessageProperty.setExtraInfo(EMPTY_STRING);
				displayMessageProperty.setImagePath(DisplayConstants.PROCESSING_ICON);
				displayMessageProperty.setEngMsgText(DisplayConstants.TKT_PROCESSING_MSG_ENG);
				displayMessageProperty.setTaMsgText("\u0b9a\u0bc6\u0baf\u0bb2\u0bbe\u0b95\u0bcd\u0b95\u0bc1\u0bae\u0bcd\u0baa\u0bcb\u0ba4\u0bc1 \u0b95\u0bbe\u0ba4\u0bcd\u0ba4\u0bbf\u0bb0\u0bc1\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd");
				return displayMessageProperty;	


			// Shares SAD_ICON with the balance case but has its own message constant and
			// three-line literal.
			case DisplayPresenterConstants.NO_TRIPS_AVAILABLE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
			    displayMessageProperty.setImagePath(DisplayConstants.SAD_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.NO_TRIPS_AVAILABLE_MSG_ENG);
			    displayMessageProperty.setTaMsgText("\u0baa\u0bcb\u0ba4\u0bc1\u0bae\u0bbe\u0ba9 \u0baa\u0baf\u0ba3 \u0b87\u0bb0\u0bc1\u0baa\u0bcd\u0baa\u0bc1 \u0b87\u0bb2\u0bcd\u0bb2\u0bc8! \n\u0baa\u0bc1\u0ba4\u0bc1\u0baa\u0bcd\u0baa\u0bbf\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd \u0b85\u0bb2\u0bcd\u0bb2\u0ba4\u0bc1 \u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0bc6\u0b9f\u0bcd \u0b86\u0baa\u0bb0\u0bc7\u0b9f\u0bcd\u0b9f\u0bb0\u0bc8 \n\u0ba4\u0bca\u0b9f\u0bb0\u0bcd\u0baa\u0bc1 \u0b95\u0bca\u0bb3\u0bcd\u0bb3\u0bb5\u0bc1\u0bae\u0bcd");
				return displayMessageProperty;	
		
			// Its literal is the same sequence as the one in the station-closed entry case, and
			// both use YELLOW_EXCLAMATION_ICON, so only the message constant sets these two groups
			// apart.
			case DisplayPresenterConstants.INCIDENT_MODE:
			case DisplayPresenterConstants.OL_INCIDENT_MODE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.YELLOW_EXCLAMATION_ICON);
				displayMessageProperty.setEngMsgText(DisplayConstants.INCIDENT_MODE_MSG_ENG);
			    displayMessageProperty.setTaMsgText("\u0ba8\u0bc1\u0bb4\u0bc8\u0bb5\u0ba4\u0bb1\u0bcd\u0b95\u0bc1 \u0b85\u0ba9\u0bc1\u0bae\u0ba4\u0bbf\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bb5\u0bbf\u0bb2\u0bcd\u0bb2\u0bc8");
				return displayMessageProperty;
		
			// The only group that uses RED_EXCLAMATION_ICON. The EMERGENCY_ENABLE and
			// EMERGENCY_DISABLE switch statuses further down show SUCCESS_ICON instead.
			case DisplayPresenterConstants.EMERGENCY_MODE:
			case DisplayPresenterConstants.OL_EMERGENCY_MODE:		
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.RED_EXCLAMATION_ICON);
				displayMessageProperty.setEngMsgText(DisplayConstants.EMERGENCY_MODE_MSG_ENG);
			    displayMessageProperty.setTaMsgText("\u0b85\u0bb5\u0b9a\u0bb0\u0bae\u0bcd! \u0ba4\u0baf\u0bb5\u0bc1\u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b89\u0b9f\u0ba9\u0b9f\u0bbf\u0baf\u0bbe\u0b95 \u0ba8\u0bbf\u0bb2\u0bc8\u0baf\u0ba4\u0bcd\u0ba4\u0bc8 \u0bb5\u0bbf\u0b9f\u0bcd\u0b9f\u0bc1 \u0bb5\u0bc6\u0bb3\u0bbf\u0baf\u0bc7\u0bb1\u0bc1\u0b99\u0bcd\u0b95\u0bb3\u0bcd");
				return displayMessageProperty;

			// Both entry-side station-closed statuses map here. OL_STATION_CLOSE_MODE therefore
			// always gets the entry message, never the exit one.
			case DisplayPresenterConstants.STATION_CLOSED_ENTRY_MODE: 
			case DisplayPresenterConstants.OL_STATION_CLOSE_MODE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.YELLOW_EXCLAMATION_ICON);
				displayMessageProperty.setEngMsgText(DisplayConstants.STATION_CLOSED_MODE_ENTRY_ENG);
				displayMessageProperty.setTaMsgText("\u0ba8\u0bc1\u0bb4\u0bc8\u0bb5\u0ba4\u0bb1\u0bcd\u0b95\u0bc1 \u0b85\u0ba9\u0bc1\u0bae\u0ba4\u0bbf\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bb5\u0bbf\u0bb2\u0bcd\u0bb2\u0bc8");
				return displayMessageProperty;	
	

			// The exit counterpart has no OL_ label of its own and uses
			// STATION_CLOSED_MODE_EXIT_ENG with a literal of its own.
			case DisplayPresenterConstants.STATION_CLOSED_EXIT_MODE: 
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.YELLOW_EXCLAMATION_ICON);
				displayMessageProperty.setEngMsgText(DisplayConstants.STATION_CLOSED_MODE_EXIT_ENG);
				displayMessageProperty.setTaMsgText("\u0bb5\u0bc6\u0bb3\u0bbf\u0baf\u0bc7 \u0b9a\u0bc6\u0bb2\u0bcd\u0bb2 \u0b85\u0ba9\u0bc1\u0bae\u0ba4\u0bbf\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bb5\u0bbf\u0bb2\u0bcd\u0bb2\u0bc8");
				return displayMessageProperty;	
	
			// The braces only open a block scope. The return inside still ends the case; without
			// it, control would fall into OL_INSUFFICIENT_BALANCE and its setters would replace
			// these values.
			case DisplayPresenterConstants.SAME_TICKET_SCANNED:
				{
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.YELLOW_EXCLAMATION_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.SAME_TICKET_SCANNED_ENG);
				displayMessageProperty.setTaMsgText("\u0b87\u0ba8\u0bcd\u0ba4 \u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0bc6\u0b9f\u0bcd \u0b8f\u0bb1\u0bcd\u0b95\u0ba9\u0bb5\u0bc7 \u0bb8\u0bcd\u0b95\u0bc7\u0ba9\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0baf\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1");
				return displayMessageProperty;	
			}

			// From here through OL_EXCESS_TIME, each OL_ status gets FAIL_ICON, its own message
			// constant and its own literal. INSUFFISCIENT_BALANCE above is a separate status with
			// SAD_ICON, a different constant and a different literal.
			case DisplayPresenterConstants.OL_INSUFFICIENT_BALANCE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.FAIL_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.OL_INSUFFICIENT_BALANCE_MSG_ENG);
				displayMessageProperty.setTaMsgText("\u0baa\u0bcb\u0ba4\u0bbf\u0baf \u0b87\u0bb0\u0bc1\u0baa\u0bcd\u0baa\u0bc1 \u0b87\u0bb2\u0bcd\u0bb2\u0bc8, \u0bb5\u0bbe\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0bc8\u0baf\u0bbe\u0bb3\u0bb0\u0bcd \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0ba4\u0bca\u0b9f\u0bb0\u0bcd\u0baa\u0bc1 \u0b95\u0bca\u0bb3\u0bcd\u0bb3\u0bb5\u0bc1\u0bae\u0bcd");
				return displayMessageProperty;	

			case DisplayPresenterConstants.OL_BLACK_LIST:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.FAIL_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.OL_BLACK_LIST_MSG_ENG);
				displayMessageProperty.setTaMsgText("\u0baa\u0bbf\u0bb3\u0bbe\u0b95\u0bcd\u0bb2\u0bbf\u0bb8\u0bcd\u0b9f\u0bcd \u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0bc6\u0b9f\u0bcd, \u0bb5\u0bbe\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0bc8\u0baf\u0bbe\u0bb3\u0bb0\u0bcd \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0ba4\u0bca\u0b9f\u0bb0\u0bcd\u0baa\u0bc1 \u0b95\u0bca\u0bb3\u0bcd\u0bb3\u0bb5\u0bc1\u0bae\u0bcd");
				return displayMessageProperty;	

			case DisplayPresenterConstants.OL_INVALID_ENTRY:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.FAIL_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.OL_INVALID_ENTRY_MSG_ENG);
				displayMessageProperty.setTaMsgText("\u0ba4\u0bb5\u0bb1\u0bbe\u0ba9 \u0ba8\u0bc1\u0bb4\u0bc8\u0bb5\u0bc1, \u0bb5\u0bbe\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0bc8\u0baf\u0bbe\u0bb3\u0bb0\u0bcd \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0ba4\u0bca\u0b9f\u0bb0\u0bcd\u0baa\u0bc1 \u0b95\u0bca\u0bb3\u0bcd\u0bb3\u0bb5\u0bc1\u0bae\u0bcd");
				return displayMessageProperty;

			case DisplayPresenterConstants.OL_INVALID_EXIT:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.FAIL_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.OL_INVALID_EXIT_MSG_ENG);
				displayMessageProperty.setTaMsgText("\u0ba4\u0bb5\u0bb1\u0bbe\u0ba9 \u0bb5\u0bc6\u0bb3\u0bbf\u0baf\u0bc7\u0bb1\u0bc1, \u0bb5\u0bbe\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0bc8\u0baf\u0bbe\u0bb3\u0bb0\u0bcd \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0ba4\u0bca\u0b9f\u0bb0\u0bcd\u0baa\u0bc1 \u0b95\u0bca\u0bb3\u0bcd\u0bb3\u0bb5\u0bc1\u0bae\u0bcd");
				return displayMessageProperty;	

			// OL_EXCESS_TRAVEL and OL_EXCESS_TIME share FAIL_ICON and extra info handling and
			// differ only in the message constant and the literal.
			case DisplayPresenterConstants.OL_EXCESS_TRAVEL:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.FAIL_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.OL_EXCESS_TRAVEL_MSG_ENG);
				displayMessageProperty.setTaMsgText("\u0b85\u0ba4\u0bbf\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bbf\u0baf\u0bbe\u0ba9 \u0baa\u0baf\u0ba3\u0bae\u0bcd, \u0bb5\u0bbe\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0bc8\u0baf\u0bbe\u0bb3\u0bb0\u0bcd \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0ba4\u0bca\u0b9f\u0bb0\u0bcd\u0baa\u0bc1 \u0b95\u0bca\u0bb3\u0bcd\u0bb3\u0bb5\u0bc1\u0bae\u0bcd");
				return displayMessageProperty;	
	
			case DisplayPresenterConstants.OL_EXCESS_TIME:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.FAIL_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.OL_EXCESS_TIME_MSG_ENG);
				displayMessageProperty.setTaMsgText("\u0b85\u0ba4\u0bbf\u0b95 \u0ba8\u0bc7\u0bb0\u0bae\u0bcd, \u0bb5\u0bbe\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0bc8\u0baf\u0bbe\u0bb3\u0bb0\u0bcd \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0ba4\u0bca\u0b9f\u0bb0\u0bcd\u0baa\u0bc1 \u0b95\u0bca\u0bb3\u0bcd\u0bb3\u0bb5\u0bc1\u0bae\u0bcd");
				return displayMessageProperty;	

			// From here through STATION_CLOSE_MODE_DISABLE, every case is an on/off or
			// enable/disable switch status. Each shows SUCCESS_ICON with an empty setTaMsgText
			// value, so only the message constant and the model's extra info tell them apart.
			case DisplayPresenterConstants.DEGRADATION_MODE_ON:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.DEGRADATION_MODE_ON_MSG);
				displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;  

			case DisplayPresenterConstants.DEGRADATION_MODE_OFF:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.DEGRADATION_MODE_OFF_MSG);
				displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;	

			case DisplayPresenterConstants.TIME_OVERRIDE_ENABLE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.TIME_OVERRIDE_ENABLE_MSG_ENG);
				displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;	

			case DisplayPresenterConstants.TIME_OVERRIDE_DISABLE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.TIME_OVERRIDE_DISABLE_MSG_ENG);
				displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;	

			// A separate status from INCIDENT_MODE above. This one confirms a switch with
			// SUCCESS_ICON, while INCIDENT_MODE shows YELLOW_EXCLAMATION_ICON and a literal.
			case DisplayPresenterConstants.INCIDENT_ENABLE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.INCIDENT_ENABLE_MSG_ENG);
				displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;	

			case DisplayPresenterConstants.INCIDENT_DISABLE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.INCIDENT_DISABLE_MSG_ENG);
				displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;	

			case DisplayPresenterConstants.EMERGENCY_ENABLE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.EMERGENCY_ENABLE_MSG_ENG);
			    displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;	

			case DisplayPresenterConstants.FARE_BYPASS_ONE_ENABLE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.FARE_BYPASS_ONE_ENABLE_MSG_ENG);
			    displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;	

			case DisplayPresenterConstants.FARE_BYPASS_TWO_ENABLE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.FARE_BYPASS_TWO_ENABLE_MSG_ENG);
			    displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;	

			case DisplayPresenterConstants.EXCESS_FARE_ENABLE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.EXCESS_FARE_ENABLE_MSG_ENG);
			    displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;

			case DisplayPresenterConstants.ENTRY_EXIT_OVERRIDE_ENABLE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.ENTRY_EXIT_OVERRIDE_ENABLE_MSG_ENG);
			    displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;

			case DisplayPresenterConstants.ENTRY_EXIT_OVERRIDE_DISABLE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.ENTRY_EXIT_OVERRIDE_DISABLE_MSG_ENG);
			    displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;

			// Not the same status as STATION_CLOSED_ENTRY_MODE. This one reports the switch being
			// turned on and falls in the SUCCESS_ICON group with empty setTaMsgText text.
			case DisplayPresenterConstants.STATION_CLOSE_MODE_ENABLE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.STATION_CLOSE_MODE_ENABLE_MSG_ENG);
			    displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;

			case DisplayPresenterConstants.FARE_BYPASS_ONE_DISABLE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.FARE_BYPASS_ONE_DISABLE_MSG_ENG);
			    displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;
			
			case DisplayPresenterConstants.FARE_BYPASS_TWO_DISABLE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.FARE_BYPASS_TWO_DISABLE_MSG_ENG);
			    displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;
			
			case DisplayPresenterConstants.EXCESS_FARE_DISABLE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.EXCESS_FARE_DISABLE_MSG_ENG);
			    displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;

			case DisplayPresenterConstants.EMERGENCY_DISABLE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.EMERGENCY_DISABLE_MSG_ENG);
			    displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;
			
			case DisplayPresenterConstants.STATION_CLOSE_MODE_DISABLE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.STATION_CLOSE_MODE_DISABLE_MSG_ENG);
			    displayMessageProperty.setTaMsgText(EMPTY_STRING);
				return displayMessageProperty;

			// Goes back to the pattern of VALID: SUCCESS_ICON with a literal, not EMPTY_STRING.
			case DisplayPresenterConstants.PASS_GATE:
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.SUCCESS_ICON);
			    displayMessageProperty.setEngMsgText(DisplayConstants.PASS_GATE_MSG_ENG);
			    displayMessageProperty.setTaMsgText("\u0ba4\u0baf\u0bb5\u0bc1 \u0b95\u0bc2\u0bb0\u0bcd\u0ba8\u0bcd\u0ba4\u0bc1 \u0b95\u0b9f\u0ba8\u0bcd\u0ba4\u0bc1 \u0b9a\u0bc6\u0bb2\u0bcd\u0bb2\u0bb5\u0bc1\u0bae\u0bcd");
				return displayMessageProperty;	
			// Logs a second debug line in addition to the general status log. It reuses
			// MAKING_SCANNER_READY_ICON but pairs it with SCANNER_NOT_READY_MSG_ENG. Its literal
			// is not the one shared by the scanner-ready cases, so edits to that shared literal do
			// not carry over here.
			case DisplayPresenterConstants.SCANNER_ERROR:
				log.debug("Display::SCANNER_ERROR received");
				displayMessageProperty.setExtraInfo(displayModel.getExtraInfo());
				displayMessageProperty.setImagePath(DisplayConstants.MAKING_SCANNER_READY_ICON);
				displayMessageProperty.setEngMsgText(DisplayConstants.SCANNER_NOT_READY_MSG_ENG);
			    displayMessageProperty.setTaMsgText("\u0bb8\u0bcd\u0b95\u0bc7\u0ba9\u0bb0\u0bcd \u0ba4\u0baf\u0bbe\u0bb0\u0bbe\u0b95 \u0b87\u0bb2\u0bcd\u0bb2\u0bc8");
				return displayMessageProperty;


			// Extra info from the model is dropped on this path because the helper receives only
			// the property object.
			default:
				// Unknown statuses fall back to the scanner-being-ready screen
				return getScannerBeingReadyProperty(displayMessageProperty);
		}
	}
	
	/**
	 * Private static interface methods can be called only from inside this interface. The helper
	 * fills the given object in place and returns the same reference. Its values match the
	 * MAKING_SCANNER_READY case, so both need the same edits for unknown statuses to keep looking
	 * like that status.
	 */
	private static DisplayMessageProperty getScannerBeingReadyProperty(DisplayMessageProperty displayMessageProperty) {
		// No DisplayModel reaches this helper, so there is no extra info to copy and the field is
		// blanked.
		displayMessageProperty.setExtraInfo(EMPTY_STRING);
		displayMessageProperty.setImagePath(DisplayConstants.MAKING_SCANNER_READY_ICON);
		displayMessageProperty.setEngMsgText(DisplayConstants.MAKING_SCANNER_READY_MSG_ENG);
		displayMessageProperty.setTaMsgText("\u0bb8\u0bcd\u0b95\u0bc7\u0ba9\u0bb0\u0bcd \u0ba4\u0baf\u0bbe\u0bb0\u0bbe\u0b95 \u0b89\u0bb3\u0bcd\u0bb3\u0ba4\u0bc1");
		return displayMessageProperty;
	}
	
}
