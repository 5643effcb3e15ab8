/*
 * Answers requests from an open-loop card reader on the serial link and returns pipe-delimited
 * reply strings. validateSerialInput screens every request. Until a connect has set the shared
 * static connection flag, it rejects anything that is not a connect with "|CBRK". Once connected,
 * it asks the handshake utility to check each request key. connectServiceResponse checks the
 * reader serial against the connected-device list, runs the security handshake when it is enabled,
 * and records the outcome in the flag and in handshakeStatus. Gate requests are mapped to a
 * validation result, then either shown as a rejection or queued to open the gate; in both cases
 * the ticket detail is saved through OLDataSyncService. Ping, is-free and make-busy replies are
 * built from constants and the shared gate-free flag that IntegrationService sets when a gate
 * acknowledgement arrives.
 */
package com.melbevan.ecu.il.service;

import com.melbevan.ecu.il.adapter.SerialPortIntegrationAdapter;
import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.ilclient.App;
import com.melbevan.ecu.il.model.ilclient.ILDisplayMessageModel;
import com.melbevan.ecu.il.model.ilclient.ILSpecialModeModel;
import com.melbevan.ecu.il.model.ilclient.Service;
import com.melbevan.ecu.il.model.ilclient.ValidationResult;
import com.melbevan.ecu.il.model.ilclient.ValidationStatus;
import com.melbevan.ecu.il.model.olclient.OLConnectRequest;
import com.melbevan.ecu.il.model.olclient.OLPingRequest;
import com.melbevan.ecu.il.model.olclient.OLServiceRequest;
import com.melbevan.ecu.il.model.olclient.OLTicketDetail;
import com.melbevan.ecu.il.util.Command;
import com.melbevan.ecu.il.util.CommonUtil;
import com.melbevan.ecu.il.util.Constants;
import com.melbevan.ecu.il.util.OLRequestResponseMapper;
import com.melbevan.ecu.il.util.SerialPortHandShakeUtil;
import com.melbevan.ecu.il.util.SerialPortSpecialModeUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handling serial port communications and internally managed ticket scan services
 */
public class ILTicketService {
    private static Logger log = LoggerFactory.getLogger(ILTicketService.class);
    /**
     * Lazily created single instance, handed out only by getInstance.
     */
    private static ILTicketService instance;
    private final Config config;
    private final SerialPortHandShakeUtil handShakeUtil;
    private final ConnectedDeviceService connectedDeviceService;
    private final TicketQueueService ticketQueueService;
    private final IntegrationService integrationService;
    private final OLDataSyncService olDataSyncService;
    /**
     * Shared by all callers and copied into SerialPortIntegrationAdapter whenever it changes. It
     * starts false, so every request other than a connect fails validation until a connect
     * succeeds.
     */
    private static Boolean isOlConnected = false;

    /**
     * Set by connectServiceResponse to OL_FAILURE_RESPONSE for an unknown device, to CONNECT while
     * the handshake is incomplete or has failed, and to OL_SUCCESS_RESPONSE once connected. It
     * starts as NO_REQUEST.
     */
    public static String handshakeStatus = Constants.NO_REQUEST;


    private ILTicketService(Config config,
                            SerialPortHandShakeUtil handShakeUtil,
                            ConnectedDeviceService connectedDeviceService,
                            TicketQueueService ticketQueueService,
                            IntegrationService integrationService,
                            OLDataSyncService olDataSyncService) {
        this.config = config;
        this.handShakeUtil = handShakeUtil;
        this.connectedDeviceService = connectedDeviceService;
        this.ticketQueueService = ticketQueueService;
        this.integrationService = integrationService;
        this.olDataSyncService = olDataSyncService;
    }


    /**
     * Synchronized so that concurrent first calls build only one instance; each dependency comes
     * from its own singleton at that moment.
     */
    public static synchronized ILTicketService getInstance(){
        if(instance == null){
            instance = new ILTicketService(
                    Config.getInstance(),
                    SerialPortHandShakeUtil.getInstance(),
                    ConnectedDeviceService.getInstance(),
                    TicketQueueService.getInstance(),
                    IntegrationService.getIntegratorService(),
                    OLDataSyncService.getInstance());
        }
        return instance;
    }



    /**
     * To validate the mandatory input params from the OL device
     * @param olServiceRequest details of the requested service.
     * @return invalid input validation response instead of service response.
     */
    public String validateSerialInput(OLServiceRequest<?> olServiceRequest) {
        // With no request or no service there is no label to echo, so the rejection is reported
        // under the connect label.
        if (olServiceRequest == null || olServiceRequest.getService() == null) {
            return Service.CONNECT.label + "|CBRK";
        } else if(Boolean.FALSE.equals(isOlConnected) && ( !olServiceRequest.getService().equals(Service.CONNECT))) {
            // Not connected yet and the request is not a connect: reject it under the request's
            // own service label.
            return olServiceRequest.getService().label + "|CBRK";
        }else if(Boolean.TRUE.equals(isOlConnected) && !Service.CONNECT.equals(olServiceRequest.getService())) {
            // Connected: every non-connect request key is checked again by the handshake utility.
            // Only an explicit false rejects; a null answer falls through to the empty reply.
            Boolean connectionResponse = handShakeUtil.requestValidate(olServiceRequest.getKey());
            if(Boolean.FALSE.equals(connectionResponse)) {
                return olServiceRequest.getService().label + "|CBRK";
            }
        }
        // An empty string means no rejection applies and the request may be served.
        return "";
    }

    public String connectServiceResponse(OLServiceRequest<OLConnectRequest> olServiceRequest) {
        OLConnectRequest olConnectRequest = olServiceRequest.getBody();
        // A handshake-key operation means the reader lost its connection. The flag is cleared
        // first, so the security branch below runs the handshake again.
        if(olConnectRequest.getOperation().equals(Constants.HAND_SHAKE_KEY)){
            log.info("SERIAL::OL device connection lost");
            isOlConnected = false;
            SerialPortIntegrationAdapter.setIsOlConnected(false);
        }
        final String deviceCode = olConnectRequest.getDeviceSerialNumber();
        final List<String> validDevices = connectedDeviceService.connectedDevices();
        log.info("SERIAL:: Device code: {}, valid Devices: {}", deviceCode, String.join(",", validDevices));
        // A device code missing from the list gets the reply "<connect label>|<operation>|NOK" and
        // a failure status; both branches return the same text.
        if(Objects.nonNull(validDevices) && !validDevices.contains(deviceCode)) {
            log.info("SERIAL:: invalid device code try to connect: {}", deviceCode);
            handshakeStatus = Constants.OL_FAILURE_RESPONSE;
            return olServiceRequest.getService().label + "|" + olConnectRequest.getOperation() +"|NOK";
        } else if(validDevices == null || validDevices.isEmpty()) {
            log.info("SERIAL:: No devices configured in IL {}", deviceCode);
            handshakeStatus = Constants.OL_FAILURE_RESPONSE;
            return olServiceRequest.getService().label + "|" + olConnectRequest.getOperation() +"|NOK";
        }
        log.info("SERIAL:: Device code: {}, valid Devices: {}", deviceCode, String.join(",", validDevices));
        // The handshake runs only when security is on and no connection is held; an
        // already-connected reader gets a plain OK without any state change.
        if(Boolean.TRUE.equals(config.isOLSecurityEnabled()) && Boolean.FALSE.equals(isOlConnected)) {
            String response = handShakeUtil.serialPortRequestHandshake(olConnectRequest);
            log.info("SERIAL:: CONNECT response: {}",response);

            // A handshake-key operation, or a handshake reply containing the failure code, leaves
            // the reader disconnected with status CONNECT. Any other reply marks it connected and
            // records its serial number.
            if (olConnectRequest.getOperation().equals(Constants.HAND_SHAKE_KEY) || response.contains(Constants.OL_FAILURE_RESPONSE)) {
                handshakeStatus = Constants.CONNECT;
            } else {
                isOlConnected = true;
                SerialPortIntegrationAdapter.setIsOlConnected(true);
                String connectedDevice = CommonUtil.updateOpenLoopReaderSerialNumber(deviceCode);
                log.info("SERIAL::OL:: {} device got connected",connectedDevice);
                handshakeStatus = Constants.OL_SUCCESS_RESPONSE;
            }
            // The handshake utility's reply is passed back unchanged, prefixed with the connect
            // label.
            return Service.CONNECT.label + "|" +response;
        } else {
            // With security off, any connect from a listed device marks the reader connected
            // without a handshake.
            if(Boolean.FALSE.equals(config.isOLSecurityEnabled())) {
                isOlConnected = true;
                SerialPortIntegrationAdapter.setIsOlConnected(true);
            }
            return Service.CONNECT.label + "|OK";
        }
    }

    public String gateServiceResponse(OLServiceRequest<OLTicketDetail> olServiceRequest) {
        // The mapped validation status alone decides which of the three branches below is taken.
        ValidationResult validationResult = OLRequestResponseMapper.fromOlTicketDetailToValidationResult(olServiceRequest.getBody());
        // A rejected ticket is shown on the display with its status name and message, saved, and
        // still answered with GATE|OK.
        if(isItBelongsToAnyInvalidStatus(validationResult.getValidationStatus())) {
            log.info("SERIAL::{} Gate command received from Open loop card reader for the invalid", validationResult.getTicketNumber());
            integrationService.showMessageInDisplay(App.OL, validationResult.getValidationStatus().name() , validationResult.getMessage());
            olDataSyncService.saveOLTicketDetailAsyncBeforeAck(olServiceRequest.getBody());
           return Service.GATE.label + "|OK";
        } else if(ValidationStatus.VALID.equals(validationResult.getValidationStatus()) || ValidationStatus.VALID_EXIT.equals(validationResult.getValidationStatus())) {
            log.info("SERIAL::{} Gate command received from Open loop card reader for the valid ticket", validationResult.getTicketNumber());
            // A valid entry or exit is queued to open the gate for the OL app and saved before the
            // reply is built. The reply text is ACK_NO_RESPONSE, passed through unchanged unless
            // it equals the IL failure code.
            ticketQueueService.addToOpenGateQueue(validationResult, App.OL);
            olDataSyncService.saveOLTicketDetailAsyncBeforeAck(olServiceRequest.getBody());
            return Service.GATE.label + "|"+ modifyToOlSpecificResponse(Constants.ACK_NO_RESPONSE);
        } else {
            log.info("SERIAL:: GATE command with invalid expectation at input");
            // Any other status, including null, is neither displayed nor saved.
            return Service.GATE.label + "|IRQ";
        }
    }

    public String pingServiceResponse(OLServiceRequest<OLPingRequest> olServiceRequest) {
        log.info("SERIAL::OL::{} Ping message received from OL device {}", olServiceRequest.getReaderSn(),olServiceRequest.getBody().getReaderStatus());
        // Always answered with the same fixed constant; the reader status is only logged.
        return Constants.OL_RESPONSE_PING_OK;
    }

    public String isFreeServiceResponse(OLServiceRequest olServiceRequest) {
        log.info("SERIAL:: Is gate Free message received from OL device {}", olServiceRequest.getReaderSn());
        // Reads the static flag that IntegrationService's gate listener sets to true on each
        // acknowledgement.
        return Constants.isGateFree ?Constants.OL_ISDF_OK:Constants.OL_ISDF_NOK;
    }

    public String makeGateBusyServiceResponse(OLServiceRequest olServiceRequest) {
        // Takes the first message rule whose predicate accepts TIMEOVERRIDE, in the map's
        // iteration order. If none matches, the in-service code is kept.
        final Optional<String> message = SerialPortSpecialModeUtil.getOpenLoopMessageRules().entrySet()
                .stream().filter(m -> m.getKey().test(ILSpecialModeModel.SpecialMode.TIMEOVERRIDE))
                .map(Map.Entry::getValue).findFirst();
        String olSpecialModeCode = Constants.OL_IN_SERVICE_CODE;
        if(message.isPresent()) {
            olSpecialModeCode = message.get();
        }

        // Some special-mode codes suppress the ticket-processing message; the others show it
        // before the reply is built.
        if(SerialPortSpecialModeUtil.IS_SKIP_TICKET_PROCESSING_PAGE_OL_SPECIAL_MODE.test(olSpecialModeCode)) {
            log.info("Special mode Occurs no transaction processing message");
        } else {
            showTicketProcessingMessage(olServiceRequest);
        }
        // The reply is the OK or NOK busy constant followed by "|" and the code. This method reads
        // the gate-free flag but does not change it.
        olSpecialModeCode = "|"+olSpecialModeCode;
        if(Constants.isGateFree) {
            log.info("SERIAL::OL::{} Gate blocked for {} milliseconds", olServiceRequest.getReaderSn(), config.getGateBlockMilliSecs());
            return Constants.OL_GFMB_OK+olSpecialModeCode;
        }
        return Constants.OL_GFMB_NOK+olSpecialModeCode;
    }

    public void showTicketProcessingMessage(OLServiceRequest olServiceRequest) {
        log.info("SERIAL::OL:{} Showing ticket processing message in the display", olServiceRequest.getReaderSn());
        // The first two model fields are left as empty strings; only the processing text is
        // supplied.
        integrationService.showMessageByCommand(App.OL, new ILDisplayMessageModel("","", Constants.TKT_PROCESSING));
    }

    /**
     * Modify to OL specific response
     * @param message ILbased message that required to changed in valid OL specific format
     * @return String
     */
    private String modifyToOlSpecificResponse(String message) {
        // Only the IL failure code is translated to the OL failure code; any other message is
        // returned as given.
        if(message.equals(Command.FAILURE_RESPONSE)){
            return Constants.OL_FAILURE_RESPONSE;
        }
        return message;
    }


    private boolean isItBelongsToAnyInvalidStatus(ValidationStatus status) {
        // Eleven statuses count as rejections. A null status matches none of them and returns
        // false.
        return ValidationStatus.INVALID.equals(status) ||
                ValidationStatus.OL_BLACK_LIST.equals(status) ||
                ValidationStatus.OL_EXCESS_TIME.equals(status) ||
                ValidationStatus.OL_EXCESS_TRAVEL.equals(status) ||
                ValidationStatus.OL_INVALID_ENTRY.equals(status) ||
                ValidationStatus.OL_INVALID_EXIT.equals(status) ||
                ValidationStatus.OL_INSUFFICIENT_BALANCE.equals(status) ||
                ValidationStatus.OL_INCIDENT_MODE.equals(status) ||
                ValidationStatus.OL_EMERGENCY_MODE.equals(status) ||
                ValidationStatus.OL_STATION_CLOSE_MODE.equals(status) ||
                ValidationStatus.OL_SENSOR_BLOCK_MODE.equals(status);
    }
}
