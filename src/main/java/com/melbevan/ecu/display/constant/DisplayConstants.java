/*
 * Shared text, icon paths, layout file paths and sizing numbers for the gate display. Most
 * passenger messages come in pairs, an English string ending in _ENG and a Tamil string ending in
 * _TA, with one Tamil processing string ending in _TN instead. The operator mode notices near the
 * end are English only. The launcher reads the two FXML paths. The other constants are plain
 * static values with no behaviour of their own.
 */
package com.melbevan.ecu.display.constant;

public class DisplayConstants {

	/**
	 * Entry and exit result messages shown after a scan. The English and Tamil strings of a pair
	 * are separate constants, so editing one language leaves the other unchanged.
	 */
	public static final String ENTRY_SUCCESS_MSG_ENG = "Happy and Safe Journey";

	public static final String ENTRY_SUCCESS_MSG_TA = "இனிய பாதுகாப்பான பயணத்தை மேற்கொள்ளுங்கள்";

	public static final String EXIT_SUCCESS_MSG_ENG = "Thank you ! Visit Again";

	public static final String EXIT_SUCCESS_MSG_TA = "நன்றி  மீண்டும் வருக";

	public static final String ENTRY_INVALID_MSG_ENG = "Invalid Ticket! Please contact Ticket Operator";

	public static final String ENTRY_INVALID_MSG_TA = "தவறான டிக்கெட்! டிக்கெட் ஆபரேட்டரைத் தொடர்பு கொள்ளவும்";

	public static final String SCANNER_READY_MSG_ENG = "Scanner is Ready";

	public static final String SCANNER_READY_MSG_TA = "ஸ்கேனர் தயாராக உள்ளது";

	public static final String SCANNER_NOT_READY_MSG_ENG = "Scanner is not Ready";

	public static final String SCANNER_NOT_READY_MSG_TA = "ஸ்கேனர் தயாராக இல்லை";

	public static final String TKT_PROCESSING_MSG_ENG = "Please wait while processing";

	/**
	 * Named with _TN rather than _TA, so code that looks for a _TA partner of
	 * TKT_PROCESSING_MSG_ENG will not find one under that name.
	 */
	public static final String TKT_PROCESSING_MSG_TN = "செயலாக்கும்போது காத்திருக்கவும்";

	public static final String MAKING_SCANNER_READY_MSG_ENG = "Scanner is being Ready";

	public static final String MAKING_SCANNER_READY_MSG_TA = "ஸ்கேனர் தயாராக உள்ளது";

	/**
	 * The embedded \n breaks the text onto separate lines. The English text has one break and the
	 * Tamil text two, so each language wraps at its own points.
	 */
	public static final String INSUFFISCIENT_BALANCE_MSG_ENG = "Insufficient Balance ! \nPlease recharge or contact ticket operator";

	public static final String INSUFFISCIENT_BALANCE_MSG_TA = "போதுமான இருப்பு இல்லை! \nரீசார்ஜ் செய்யுங்கள் அல்லது டிக்கெட் ஆபரேட்டரை \nதொடர்பு கொள்ளவும்";

	public static final String NO_TRIPS_AVAILABLE_MSG_ENG = "No Trip Available ! \nPlease renew or contact ticket operator";

	public static final String NO_TRIPS_AVAILABLE_MSG_TA = "போதுமான பயண இருப்பு இல்லை! \nபுதுப்பிக்கவும் அல்லது டிக்கெட் ஆபரேட்டரை \nதொடர்பு கொள்ளவும்";
	
	public static final String INCIDENT_MODE_MSG_ENG = "Incident Mode! Entry Not Permitted";

	public static final String INCIDENT_MODE_MSG_TA = "நுழைவதற்கு அனுமதிக்கப்படவில்லை";
	
	public static final String EMERGENCY_MODE_MSG_ENG = "Emergency! Please leave the station immediately";

	public static final String EMERGENCY_MODE_MSG_TA = "அவசரம்! தயவுசெய்து உடனடியாக நிலையத்தை விட்டு வெளியேறுங்கள்";
	
	public static final String STATION_CLOSED_MODE_ENTRY_ENG = "Station Closed! Entry Not Permitted";

	public static final String STATION_CLOSED_MODE_ENTRY_TA = "நுழைவதற்கு அனுமதிக்கப்படவில்லை";
	
	public static final String STATION_CLOSED_MODE_EXIT_ENG = "Station Closed! Exit Not Permitted";

	public static final String STATION_CLOSED_MODE_EXIT_TA = "வெளியே செல்ல அனுமதிக்கப்படவில்லை";
	
	public static final String SAME_TICKET_SCANNED_ENG = "This ticket is already scanned";

	public static final String SAME_TICKET_SCANNED_TA = "இந்த டிக்கெட் ஏற்கனவே ஸ்கேன் செய்யப்பட்டது";
	
	/**
	 * The degradation notices have no language suffix and no Tamil counterpart.
	 */
	public static final String DEGRADATION_MODE_ON_MSG = "Degradation mode ON";
	
	public static final String DEGRADATION_MODE_OFF_MSG = "Degradation mode is OFF";

	public static final String SENSOR_BLOCKED_MSG_ENG = "Kindly step back and scan the QR/ tap the card";

	public static final String SENSOR_BLOCKED_MSG_TA = "சற்று பின்னால் சென்று QR ஐ ஸ்கேன் செய்யவும் அல்லது வங்கி அட்டையைத் தட்டவும்";
	
	/**
	 * Every OL_ message, in both languages, refers the passenger to Customer Care. Some English
	 * strings keep a trailing space or a double space after the comma, and these are shown exactly
	 * as written.
	 */
	public static final String OL_INSUFFICIENT_BALANCE_MSG_ENG = "Insufficient Balance, please contact Customer Care";

	public static final String OL_INSUFFICIENT_BALANCE_MSG_TA = "போதிய இருப்பு இல்லை, வாடிக்கையாளர் சேவையை தொடர்பு கொள்ளவும்";
	
	public static final String OL_BLACK_LIST_MSG_ENG = "Blacklist Ticket, please contact Customer Care";
	
	public static final String OL_BLACK_LIST_MSG_TA = "பிளாக்லிஸ்ட் டிக்கெட், வாடிக்கையாளர் சேவையை தொடர்பு கொள்ளவும்";
	
	public static final String OL_INVALID_ENTRY_MSG_ENG = "Invalid Entry,  please contact Customer Care";

	public static final String OL_INVALID_ENTRY_MSG_TA = "தவறான நுழைவு, வாடிக்கையாளர் சேவையை தொடர்பு கொள்ளவும்";
	
	public static final String OL_INVALID_EXIT_MSG_ENG = "Invalid Exit,  please contact Customer Care";

	public static final String OL_INVALID_EXIT_MSG_TA = "தவறான வெளியேறு, வாடிக்கையாளர் சேவையை தொடர்பு கொள்ளவும்";
	
	public static final String OL_EXCESS_TRAVEL_MSG_ENG = "Excess Travel, please contact Customer Care ";

	public static final String OL_EXCESS_TRAVEL_MSG_TA = "அதிகப்படியான பயணம், வாடிக்கையாளர் சேவையை தொடர்பு கொள்ளவும்";
	
	public static final String OL_EXCESS_TIME_MSG_ENG = "Excess Time, please contact Customer Care";
	
	public static final String OL_EXCESS_TIME_MSG_TA = "அதிக நேரம், வாடிக்கையாளர் சேவையை தொடர்பு கொள்ளவும்";

	public static final String PASS_GATE_MSG_ENG = "Kindly Pass Through Gate";

	public static final String PASS_GATE_MSG_TA = "தயவு கூர்ந்து கடந்து செல்லவும்";

	/**
	 * Every icon path starts with a slash, so resolving it with Class.getResource, as the launcher
	 * does for FXML, searches from the classpath root.
	 */
	public static final String SUCCESS_ICON = "/icons/success1.5x.png";

	public static final String FAIL_ICON = "/icons/fail1.5x.png";

	public static final String SCANNER_ICON = "/icons/scanner1.5x.png";

	public static final String SCANNER_READY_ICON = "/icons/scanner_ready1.5x.png";

	public static final String PROCESSING_ICON = "/icons/processing1.5x.png";

	public static final String MAKING_SCANNER_READY_ICON = "/icons/making_scanner_ready_1.5x.png";

	public static final String SAD_ICON = "/icons/sad1.5x.png";

	public static final String RED_EXCLAMATION_ICON = "/icons/red_exclamation1.5x.png";

	public static final String YELLOW_EXCLAMATION_ICON = "/icons/yellow_exclamation1.5x.png";

	/**
	 * The launcher loads FXML_PATH for the normal layout and FXML_PATH_V2 when started with
	 * isScreenRotated=true.
	 */
	public static final String FXML_PATH = "/view/finalui.fxml";

	public static final String FXML_PATH_V2 = "/view/finalui-v2.fxml";

	/**
	 * These four sizing values lack final, so they are ordinary static fields. Any assignment
	 * changes the value seen by every reader of the class.
	 */
	public static int SPACE_WIDTH = 39;

	public static int STANDARD_FONT_SIZE = 40;

	public static int STANDARD_RESOLUTION_WIDTH = 800;

	public static int IMAGE_BASE_SIZE = 125;
	
	/**
	 * Operator mode notices, English only, with one ENABLE string and one DISABLE string per mode.
	 */
	public static final String TIME_OVERRIDE_ENABLE_MSG_ENG = "Time Override mode ON";

	public static final String TIME_OVERRIDE_DISABLE_MSG_ENG = "Time Override mode is OFF";
	
	public static final String INCIDENT_ENABLE_MSG_ENG = "Incident mode ON";

	public static final String INCIDENT_DISABLE_MSG_ENG = "Incident mode is OFF";
	
	public static final String EMERGENCY_ENABLE_MSG_ENG = "Emergency mode ON";

	public static final String EMERGENCY_DISABLE_MSG_ENG = "Emergency mode is OFF";
	
	public static final String FARE_BYPASS_ONE_ENABLE_MSG_ENG = "Fare Bypass mode 1 ON";

	public static final String FARE_BYPASS_ONE_DISABLE_MSG_ENG = "Fare Bypass mode 1  is OFF";
	
	public static final String FARE_BYPASS_TWO_ENABLE_MSG_ENG = "Fare Bypass Mode 2 ON";

	public static final String FARE_BYPASS_TWO_DISABLE_MSG_ENG = "Fare Bypass Mode 2 is OFF";
	
	public static final String EXCESS_FARE_ENABLE_MSG_ENG = "Excess Fare Override mode ON";

	public static final String EXCESS_FARE_DISABLE_MSG_ENG = "Excess Fare Override is OFF";
	
	public static final String ENTRY_EXIT_OVERRIDE_ENABLE_MSG_ENG = "Entry Exit Override mode ON";

	public static final String ENTRY_EXIT_OVERRIDE_DISABLE_MSG_ENG = "Entry Exit Override mode is OFF";

	public static final String STATION_CLOSE_MODE_ENABLE_MSG_ENG = "Station Close mode ON";

	public static final String STATION_CLOSE_MODE_DISABLE_MSG_ENG = "Station Close mode OFF";
}
