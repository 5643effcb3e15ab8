/*
 * Converts raw JSON text into typed IL service requests and builds the typed IL service responses
 * sent back. Each parse method passes the text and a body class to JsonUtil.getILRequestWithBody,
 * and that class sets the body type of the returned IlServiceRequest. Each build method creates an
 * ILServiceResponse, tags it with a Service value, stamps a device code, sets the status string
 * the caller gives and attaches a body. All methods are static and keep no state, and most take
 * the device code from the Config passed in.
 */
package com.melbevan.ecu.il.util;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.ilclient.ILAcknowledgementSyncRequest;
import com.melbevan.ecu.il.model.ilclient.ILAcknowledgementSyncResponse;
import com.melbevan.ecu.il.model.ilclient.ILConnectRequest;
import com.melbevan.ecu.il.model.ilclient.ILDisplayMessageModel;
import com.melbevan.ecu.il.model.ilclient.ILPingRequest;
import com.melbevan.ecu.il.model.ilclient.ILServiceResponse;
import com.melbevan.ecu.il.model.ilclient.ILSpecialModeModel;
import com.melbevan.ecu.il.model.ilclient.ILUnPaidSensorModel;
import com.melbevan.ecu.il.model.ilclient.IlServiceRequest;
import com.melbevan.ecu.il.model.ilclient.Service;
import com.melbevan.ecu.il.model.ilclient.ValidationResult;

import java.util.ArrayList;

public interface QRRequestResponseMapper {

    /**
     * The parse methods differ only in the body class, so pick the one that matches the service
     * named in the incoming message. Nothing here checks content; what JsonUtil does with empty or
     * malformed text is what the caller gets.
     */
    static IlServiceRequest<ILConnectRequest> getConnectRequest(String content) {
        return JsonUtil.getILRequestWithBody(content, ILConnectRequest.class);
    }

    static IlServiceRequest<ValidationResult> getValidationResultRequest(String content) {
        return JsonUtil.getILRequestWithBody(content, ValidationResult.class);
    }

    static IlServiceRequest<ILPingRequest> getILPingRequest(String content) {
        return JsonUtil.getILRequestWithBody(content, ILPingRequest.class);
    }

    static IlServiceRequest<ILDisplayMessageModel> getILDisplayMessageRequest(String content) {
        return JsonUtil.getILRequestWithBody(content, ILDisplayMessageModel.class);
    }

    static IlServiceRequest<ILAcknowledgementSyncRequest> getAckSyncRequest(String content) { return JsonUtil.getILRequestWithBody(content, ILAcknowledgementSyncRequest.class); }

    static IlServiceRequest<ILUnPaidSensorModel> getUnpaidSensorModelRequest(String content) { return JsonUtil.getILRequestWithBody(content, ILUnPaidSensorModel.class); }

    static IlServiceRequest<ILSpecialModeModel> getSpecialModeRequest(String content) { return JsonUtil.getILRequestWithBody(content, ILSpecialModeModel.class); }

    /**
     * Java picks this overload by the body's static type: an ILDisplayMessageModel body is tagged
     * SHOW_MESSAGE, while the ValidationResult overload below is tagged GATE. The status is stored
     * as given; nothing here checks it.
     */
    static ILServiceResponse<ILDisplayMessageModel> getDisplayILResponseModel(Config config, String statusOk, ILDisplayMessageModel ilDisplayMessageModel) {

        ILServiceResponse<ILDisplayMessageModel> ilServiceResponse = new ILServiceResponse<>();

        ilServiceResponse.setService(Service.SHOW_MESSAGE);
        ilServiceResponse.setDeviceCode(config.getDeviceCode());
        ilServiceResponse.setStatus(statusOk);
        ilServiceResponse.setBody(ilDisplayMessageModel);

        return ilServiceResponse;
    }

    /**
     * This overload is tagged GATE like getGateResponseModel, but it leaves the result's message
     * as it is instead of overwriting it.
     */
    static ILServiceResponse<ValidationResult> getDisplayILResponseModel(Config config, String statusOk, ValidationResult ilDisplayMessageModelResult) {
        ILServiceResponse<ValidationResult> ilServiceResponse = new ILServiceResponse<>();

        ilServiceResponse.setService(Service.GATE);
        ilServiceResponse.setDeviceCode(config.getDeviceCode());
        ilServiceResponse.setStatus(statusOk);
        ilServiceResponse.setBody(ilDisplayMessageModelResult);

        return ilServiceResponse;
    }

    /**
     * The body is a new ILConnectRequest that carries the same device code as the envelope plus
     * the caller's message, so the envelope and the body both name this device.
     */
    static ILServiceResponse<ILConnectRequest> getConnectResponseModel(Config config, String statusOk, String message) {

        String ilDeviceCode = config.getDeviceCode();

        ILServiceResponse<ILConnectRequest> ilServiceResponse = new ILServiceResponse<>();
        ILConnectRequest ilConnectRequest = new ILConnectRequest();

        ilConnectRequest.setDeviceCode(ilDeviceCode);
        ilConnectRequest.setMessage(message);

        ilServiceResponse.setService(Service.CONNECT);
        ilServiceResponse.setDeviceCode(ilDeviceCode);
        ilServiceResponse.setStatus(statusOk);
        ilServiceResponse.setBody(ilConnectRequest);

        return ilServiceResponse;
    }

    /**
     * Same shape as getConnectResponseModel, but tagged PING with an ILPingRequest body.
     */
    static ILServiceResponse<ILPingRequest> getPingResponseModel(Config config, String statusOk, String message) {

        String ilDeviceCode = config.getDeviceCode();

        ILServiceResponse<ILPingRequest> ilServiceResponse = new ILServiceResponse<>();
        ILPingRequest ilPingRequest = new ILPingRequest();

        ilPingRequest.setDeviceCode(ilDeviceCode);
        ilPingRequest.setMessage(message);

        ilServiceResponse.setService(Service.PING);
        ilServiceResponse.setDeviceCode(ilDeviceCode);
        ilServiceResponse.setStatus(statusOk);
        ilServiceResponse.setBody(ilPingRequest);

        return ilServiceResponse;
    }

    static ILServiceResponse<ValidationResult> getGateResponseModel(Config config, String statusOk, String message, ValidationResult validationResult) {

        String ilDeviceCode = config.getDeviceCode();

        ILServiceResponse<ValidationResult> ilServiceResponse = new ILServiceResponse<>();
        // This changes the caller's ValidationResult in place. Its message is overwritten before
        // it becomes the body, so the caller's object holds the new message afterward.
        validationResult.setMessage(message);

        ilServiceResponse.setService(Service.GATE);
        ilServiceResponse.setDeviceCode(ilDeviceCode);
        ilServiceResponse.setStatus(statusOk);
        ilServiceResponse.setBody(validationResult);

        return ilServiceResponse;

    }

    /**
     * The list, empty or not, is passed to setBody unchanged; nothing here filters or checks its
     * entries.
     */
    static ILServiceResponse<ArrayList<ILAcknowledgementSyncResponse>> getAckResponseModel(Config config, String statusOk, ArrayList<ILAcknowledgementSyncResponse> acknowledgementSyncResponseList) {

        ILServiceResponse<ArrayList<ILAcknowledgementSyncResponse>> ilServiceResponse = new ILServiceResponse<>();
        String ilDeviceCode = config.getDeviceCode();

        ilServiceResponse.setService(Service.ACK_SYNC);
        ilServiceResponse.setDeviceCode(ilDeviceCode);
        ilServiceResponse.setStatus(statusOk);
        ilServiceResponse.setBody(acknowledgementSyncResponseList);

        return ilServiceResponse;
    }

    static ILServiceResponse<ILUnPaidSensorModel> getUnpaidSensorModelResponse(Config config, String statusOk, IlServiceRequest<ILUnPaidSensorModel> unPaidSensorModelRequest) {

        String ilDeviceCode = config.getDeviceCode();
        ILServiceResponse<ILUnPaidSensorModel> ilServiceResponse = new ILServiceResponse<>();
        ILConnectRequest ilConnectRequest = new ILConnectRequest();

        ilConnectRequest.setDeviceCode(ilDeviceCode);
        ilConnectRequest.setMessage("");

        ilServiceResponse.setService(Service.SENSOR_BLOCK);
        ilServiceResponse.setDeviceCode(ilDeviceCode);
        ilServiceResponse.setStatus(statusOk);
        // The response echoes the request's own body back under SENSOR_BLOCK. Only the envelope
        // fields come from this device's Config.
        ilServiceResponse.setBody(unPaidSensorModelRequest.getBody());

        return ilServiceResponse;
    }

    /**
     * Unlike the other builders, this one takes the device code as a parameter instead of a
     * Config. It always sets Command.SUCCESS_RESPONSE as the status and echoes the request's body
     * under SPL_MODE.
     */
    static ILServiceResponse<ILSpecialModeModel> getSpecialModeStatus(IlServiceRequest<ILSpecialModeModel> ilSpecialModeModel, String ecuDeviceCode) {

        ILServiceResponse<ILSpecialModeModel> ilServiceResponse = new ILServiceResponse<>();
        ILConnectRequest ilConnectRequest = new ILConnectRequest();

        ilConnectRequest.setDeviceCode(ecuDeviceCode);
        ilConnectRequest.setMessage("");

        ilServiceResponse.setService(Service.SPL_MODE);
        ilServiceResponse.setDeviceCode(ecuDeviceCode);
        ilServiceResponse.setStatus(Command.SUCCESS_RESPONSE);
        ilServiceResponse.setBody(ilSpecialModeModel.getBody());

        return ilServiceResponse;
    }
}
