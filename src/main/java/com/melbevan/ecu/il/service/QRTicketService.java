/*
 * Answers the socket requests of QR validator devices: connection registration, ping, gate
 * availability and reservation, gate opening or invalid-ticket display, message display,
 * acknowledgement sync, unpaid sensor status and special mode. Each handler returns the reply to
 * send, mostly JSON built by QRRequestResponseMapper. The gate's free flag lives in
 * Constants.isGateFree and is shared between the reservation, its timer and the gate command.
 * Acknowledgements arrive through the static setAckResponse and are drained when a device requests
 * an acknowledgement sync. Connected sockets are tracked against their device codes, so that a
 * duplicate connection can be refused.
 */
package com.melbevan.ecu.il.service;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.input.WatchDogClient;
import com.melbevan.ecu.il.model.ilclient.AcknowledgementModel;
import com.melbevan.ecu.il.model.ilclient.App;
import com.melbevan.ecu.il.model.ilclient.ILAcknowledgementSyncRequest;
import com.melbevan.ecu.il.model.ilclient.ILAcknowledgementSyncResponse;
import com.melbevan.ecu.il.model.ilclient.ILConnectRequest;
import com.melbevan.ecu.il.model.ilclient.ILDisplayMessageModel;
import com.melbevan.ecu.il.model.ilclient.ILPingRequest;
import com.melbevan.ecu.il.model.ilclient.ILSpecialModeModel;
import com.melbevan.ecu.il.model.ilclient.ILUnPaidSensorModel;
import com.melbevan.ecu.il.model.ilclient.IlServiceRequest;
import com.melbevan.ecu.il.model.ilclient.Service;
import com.melbevan.ecu.il.model.ilclient.ValidationResult;
import com.melbevan.ecu.il.server.NetworkApi;
import com.melbevan.ecu.il.util.Command;
import com.melbevan.ecu.il.util.CommonUtil;
import com.melbevan.ecu.il.util.Constants;
import com.melbevan.ecu.il.util.JsonUtil;
import com.melbevan.ecu.il.util.QRRequestResponseMapper;
import com.melbevan.ecu.il.util.SerialPortSpecialModeUtil;

import java.net.Socket;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QRTicketService {
    private static final Logger log = LoggerFactory.getLogger(QRTicketService.class);
    private static QRTicketService instance = null;
    private final Config config;
    private final WatchDogClient watchDogClient;
    private final IntegrationService integrationService;
    private final TicketQueueService ticketQueueService;
    private final NetworkApi networkApi;
    /**
     * Holds one device code per socket; duplicate detection scans the values, so while connections
     * go through connectServiceResponse a code maps to at most one socket.
     */
    private final Map<Socket, String> socketDeviceCodesMap = new ConcurrentHashMap<>();
    /**
     * Static so setAckResponse can queue without an instance; the queue is unbounded, filled in
     * arrival order and drained by getAcknowledgementSync.
     */
    private static final LinkedBlockingQueue<AcknowledgementModel> ACKNOWLEDGEMENTS = new LinkedBlockingQueue<>();
    /**
     * Frees the gate getGateBlockMilliSecs after a reservation; a newer reservation replaces it.
     */
    private Timer gateBlockTimer;

    private QRTicketService(Config config, WatchDogClient watchDogClient, IntegrationService integrationService,
                            NetworkApi networkApi, TicketQueueService ticketQueueService) {
        this.config = config;
        this.watchDogClient = watchDogClient;
        this.integrationService = integrationService;
        this.networkApi = networkApi;
        this.ticketQueueService = ticketQueueService;
        // Gives the queue service a reference back to this instance while it is still being
        // constructed.
        this.ticketQueueService.setQrTicketService(this);
    }

    public static synchronized QRTicketService getInstance() {
        if (Objects.isNull(instance)) {
            instance = new QRTicketService(Config.getInstance(), WatchDogClient.getInstance(),
                    IntegrationService.getIntegratorService(), NetworkApi.getInstance(), TicketQueueService.getInstance());
        }
        return instance;
    }

    /**
     * There are three outcomes. An unlisted device is refused and its new socket closed. A code
     * that is already connected is refused, the older socket is closed and the new one is not
     * registered, so a retry succeeds once the old socket has been removed. Otherwise the app is
     * reported to networkApi and the socket registered. A null device list from config lets every
     * code through the first check.
     */
    public String connectServiceResponse(IlServiceRequest<ILConnectRequest> connectReq, Socket socket) {
        var deviceCode = connectReq.getDeviceCode();
        List<String> validDevices = config.getConnectedDevices();
        if (Objects.nonNull(validDevices) && !validDevices.contains(deviceCode)) {
            log.info("Socket::{}::{} Invalid device code try to connect", connectReq.getApp(), connectReq.getDeviceCode());
            watchDogClient.sendEvent(Service.CONNECT.label, "invalid device code try to connect", App.QR.label);
            this.closeConnection(socket, deviceCode);
            return JsonUtil.toJson(QRRequestResponseMapper.getConnectResponseModel(config, Command.INVALID_DEVICE_ERR, "Invalid device:".concat(deviceCode)));
        } else if (socketDeviceCodesMap.containsValue(deviceCode)) {
            log.info("Socket:: Duplicate connection request found with device code {}", deviceCode);
            watchDogClient.sendEvent(Service.CONNECT.label, "Duplicate connection request found with device code", App.QR.label);
            var existingSocket = CommonUtil.getSocketByDeviceId(socketDeviceCodesMap, deviceCode);
            this.closeConnection(existingSocket, deviceCode);
            return JsonUtil.toJson(QRRequestResponseMapper.getConnectResponseModel(config, Command.INVALID_DEVICE_ERR,
                    "Duplicate device:".concat(deviceCode)));
        } else {
            networkApi.connectApplication(connectReq.getApp().label, deviceCode, JsonUtil.toJson(connectReq));
            socketDeviceCodesMap.put(socket, deviceCode);
            watchDogClient.sendEvent(Service.CONNECT.label, Command.SUCCESS_RESPONSE, App.QR.label);
            return JsonUtil.toJson(QRRequestResponseMapper.getConnectResponseModel(config, Command.SUCCESS_RESPONSE, ""));
        }
    }

    public String pingServiceResponse(IlServiceRequest<ILPingRequest> ticketRequest) {
        log.info("Socket:: PING message received from QR validator device:{}", ticketRequest.getDeviceCode());
        return JsonUtil.toJson(QRRequestResponseMapper.getPingResponseModel(config, Command.SUCCESS_RESPONSE, ""));
    }

    public String isGateFreeServiceResponse(IlServiceRequest<ValidationResult> ticketRequest) {
        log.info("Socket:: IS GATE FREE CHECK message received from QR validator device:{}" +
                        " for the ticket:{}",
                ticketRequest.getDeviceCode(),
                ticketRequest.getBody().getTicketNumber());

        // Returns the bare command string rather than JSON and only reads the flag; it reserves
        // nothing, so a later makeGateBusyServiceResponse can still fail.
        return Constants.isGateFree ? Command.SUCCESS_RESPONSE : Command.FAILURE_RESPONSE;
    }

    /**
     * Synchronized so that two devices reserving at once cannot both see the gate free; the timer
     * thread and gateServiceResponse write the flag without this lock.
     */
    public synchronized String makeGateBusyServiceResponse(IlServiceRequest<ValidationResult> ilServiceRequest) {
        log.info("Socket:: Gate reserve message received from QR validator device:{}" +
                        " for the ticket:{}",
                ilServiceRequest.getDeviceCode(),
                ilServiceRequest.getBody().getTicketNumber());
        // Gives the same answer as isGateFreeServiceResponse. A free gate is then held busy for
        // getGateBlockMilliSecs, or until a GATE request frees it.
        if (Constants.isGateFree) {
            Constants.isGateFree = false;
            if (Objects.nonNull(gateBlockTimer)) {
                // A pending timer from an earlier reservation would free the gate early during the
                // new one, so it is cancelled first. For example, with getGateBlockMilliSecs at
                // 5000, a reservation at 0 that a GATE request frees at 2000, followed by a new
                // reservation at 3000, frees the gate at 8000, not at 5000.
                gateBlockTimer.cancel();
            }
            var timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Constants.isGateFree = true;
                    timer.cancel();
                }
            }, config.getGateBlockMilliSecs());
            gateBlockTimer = timer;
            log.info("Gate blocked for {} milliseconds by app {}",
                    config.getGateBlockMilliSecs(), ilServiceRequest.getApp());
            return Command.SUCCESS_RESPONSE;
        } else {
            return Command.FAILURE_RESPONSE;
        }
    }

    /**
     * The status is compared by enum name against the Constants strings. INVALID shows the invalid
     * message and replies success. VALID or VALID_EXIT queues the gate opening and frees the gate
     * at once, releasing any reservation before its timer runs. Any other status replies failure.
     */
    public String gateServiceResponse(IlServiceRequest<ValidationResult> ilServiceRequest) {

        String validationStatus = ilServiceRequest.getBody().getValidationStatus().name();

        if (Constants.INVALID.equals(validationStatus)) {
            integrationService.showMessageInDisplay(App.QR, Constants.INVALID);
            log.info("Socket:: Invalid ticket message show command received {}", ilServiceRequest.getBody().getTicketNumber());
            return JsonUtil.toJson(QRRequestResponseMapper.getGateResponseModel(config, Command.SUCCESS_RESPONSE, Constants.INVALID, ilServiceRequest.getBody()));
        } else if (Constants.VALID.equals(validationStatus) || Constants.VALID_EXIT.equals(validationStatus)) {
            log.info("Socket:: Valid ticket message show command received {}", ilServiceRequest.getBody().getTicketNumber());
            ticketQueueService.addToOpenGateQueue(ilServiceRequest.getBody(), ilServiceRequest.getApp());
            Constants.isGateFree = true;
            return JsonUtil.toJson(QRRequestResponseMapper.getGateResponseModel(config, Constants.ACK_NO_RESPONSE, "", ilServiceRequest.getBody()));
        }

        log.info("Socket:: Empty IL command received for GATE service {}", JsonUtil.toJson(ilServiceRequest));
        return JsonUtil.toJson(QRRequestResponseMapper.getGateResponseModel(config, Command.FAILURE_RESPONSE, "", ilServiceRequest.getBody()));
    }

    /**
     * Only a registered socket is closed here; a socket missing from the map is left untouched.
     */
    public void closeConnection(Socket socket) {
        socketDeviceCodesMap.entrySet()
                .stream().filter(keyVal -> socket.equals(keyVal.getKey()))
                .findFirst().ifPresent(keyVal -> {
                    this.closeConnection(keyVal.getKey(), keyVal.getValue());
                });
    }

    public String showMessage(IlServiceRequest<ILDisplayMessageModel> request) {
        log.info("Show message command received from :{}", request.getDeviceCode());
        integrationService.showMessageByCommand(App.QR, request.getBody());
        return JsonUtil.toJson(QRRequestResponseMapper.getDisplayILResponseModel(config, Command.SUCCESS_RESPONSE, request.getBody()));
    }

    /**
     * The removal and close run one second later on a new Timer thread, which ends after this
     * single run; a null socket is only logged.
     */
    private void closeConnection(Socket socket, String deviceCode) {
        var timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    log.info("Socket:: Closing connection for the socket: {} device:{}", socket, deviceCode);
                    if (Objects.nonNull(socket)) {
                        socketDeviceCodesMap.remove(socket);
                        log.info("Socket:: Removed connection for the device: {}", deviceCode);
                        socket.close();
                        log.info("Socket:: Closed connection for the device: {}", deviceCode);
                    }
                } catch (Exception e) {
                    log.info("Socket::Error while trying to close the device:{} " +
                            "socket connection:{}", deviceCode, socket);
                    log.error("Socket::Error in closing socket connection", e);
                }
                timer.cancel();
            }
        }, 1000L);
    }

    /**
     * Drains only as many entries as the queue held when its size was read. Acknowledgements
     * queued meanwhile wait for the next sync, and a null poll, such as when a concurrent sync has
     * emptied the queue, is logged and skipped.
     */
    public String getAcknowledgementSync(IlServiceRequest<ILAcknowledgementSyncRequest> ackSyncRequest) {
        var acknowledgementSyncResponseList = new ArrayList<ILAcknowledgementSyncResponse>();
        IntStream.range(0, ACKNOWLEDGEMENTS.size()).forEach(index -> {
            var acknowledgementModel = ACKNOWLEDGEMENTS.poll();
            if (Objects.nonNull(acknowledgementModel)) {
                var response = new ILAcknowledgementSyncResponse();
                response.setTicketNumber(acknowledgementModel.getTicketNumber());
                response.setAcknowledgementStatus(acknowledgementModel.getAcknowledgementStatus());
                response.setMessage(acknowledgementModel.getMessage());
                response.setReceivedDateTime(acknowledgementModel.getReceivedDateTime());
                acknowledgementSyncResponseList.add(response);
            } else {
                log.info("Received null acknowledgement in ack sync");
            }
        });

        return JsonUtil.toJson(QRRequestResponseMapper.getAckResponseModel(config, Command.SUCCESS_RESPONSE, acknowledgementSyncResponseList));
    }

    /**
     * Each acknowledgement is queued with the YES status, and with the local time as
     * LocalDateTime.toString text.
     */
    public static void setAckResponse(String ticketNumber) {
        var model = new AcknowledgementModel();
        model.setMessage(Constants.SOURCE_FROM_ACK);
        model.setTicketNumber(ticketNumber);
        model.setAcknowledgementStatus(Constants.ACK_YES_RESPONSE);
        model.setReceivedDateTime(LocalDateTime.now().toString());
        ACKNOWLEDGEMENTS.add(model);
        log.info("Acknowledgements in que {}", JsonUtil.toJson(ACKNOWLEDGEMENTS));
    }

    public String getUnPaidSensorStatus(IlServiceRequest<ILUnPaidSensorModel> unpaidSensorModelRequest) {
        return integrationService.unPaidSensorStatus(unpaidSensorModelRequest);
    }

    /**
     * The status "OFF" (case-sensitive) removes every stored entry of the same special mode, and
     * any other status appends the body; so sending the same mode twice stores two entries, which
     * one OFF removes together.
     */
    public String processSpecialMode(IlServiceRequest<ILSpecialModeModel> specialModeRequest) {
        if (specialModeRequest.getBody().getStatus().equals("OFF")) {
            SerialPortSpecialModeUtil.specialModeMessages.removeIf(mode ->
                    mode.getSpecialMode().equals(specialModeRequest.getBody().getSpecialMode()));
        } else {
            SerialPortSpecialModeUtil.specialModeMessages.add(specialModeRequest.getBody());
        }
        return JsonUtil.toJson(QRRequestResponseMapper.getSpecialModeStatus(specialModeRequest, config.getECUDeviceCode()));
    }
}
