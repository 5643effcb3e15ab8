/*
 * Routes JSON requests arriving on socket connections to QRTicketService. It reads the "service"
 * property, and QRRequestResponseMapper converts the same JSON into the typed request for that
 * service. Each call returns the response string directly. The adapter is a lazily created
 * singleton. A request whose service cannot be read closes the socket, whereas an unrecognised
 * service only gets an invalid-request reply.
 */
package com.melbevan.ecu.il.adapter;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.ilclient.IlServiceRequest;
import com.melbevan.ecu.il.model.ilclient.Service;
import com.melbevan.ecu.il.model.ilclient.ValidationResult;
import com.melbevan.ecu.il.service.QRDataSyncService;
import com.melbevan.ecu.il.service.QRTicketService;
import com.melbevan.ecu.il.util.Command;
import com.melbevan.ecu.il.util.JsonUtil;
import com.melbevan.ecu.il.util.QRRequestResponseMapper;

import java.net.Socket;
import java.util.Objects;

public class SocketClientIntegrationAdapter {

    private static SocketClientIntegrationAdapter adapter;
    final Config config;
    private final QRTicketService qrTicketService;
    private final QRDataSyncService qrDataSyncService;

    private SocketClientIntegrationAdapter(Config config, QRTicketService qrTicketService, QRDataSyncService qrDataSyncService){
        this.config = config;
        this.qrTicketService = qrTicketService;
        this.qrDataSyncService = qrDataSyncService;
    }

    public static synchronized SocketClientIntegrationAdapter getAdapter(){
        if(adapter == null){
            adapter = new SocketClientIntegrationAdapter(Config.getInstance(), QRTicketService.getInstance(), QRDataSyncService.getInstance());
        }
        return adapter;
    }

    public String getServiceForSocketClient(final String json, Socket socket){
        Service service = JsonUtil.getSpecificProperty(json, "service", Service.class);
        if(Objects.nonNull(service)){
            switch(service){
                // CONNECT is the only service that receives the socket itself.
                case CONNECT: return qrTicketService.connectServiceResponse(QRRequestResponseMapper.getConnectRequest(json), socket);
                case PING: return qrTicketService.pingServiceResponse(QRRequestResponseMapper.getILPingRequest(json));
                case ISFREE: return qrTicketService.isGateFreeServiceResponse(QRRequestResponseMapper.getValidationResultRequest(json));
                case MAKEBUSY: return qrTicketService.makeGateBusyServiceResponse(QRRequestResponseMapper.getValidationResultRequest(json));
                case GATE: final IlServiceRequest<ValidationResult> ilServiceRequest = QRRequestResponseMapper.getValidationResultRequest(json);
                    // GATE passes the request to the data sync service before the gate response is
                    // built from the same request object.
                    qrDataSyncService.saveQRTransactionAsync(ilServiceRequest);
                    return qrTicketService.gateServiceResponse(ilServiceRequest);
                case SHOW_MESSAGE: return qrTicketService.showMessage(QRRequestResponseMapper.getILDisplayMessageRequest(json));
                case ACK_SYNC: return qrTicketService.getAcknowledgementSync(QRRequestResponseMapper.getAckSyncRequest(json));
                case SENSOR_BLOCK: return qrTicketService.getUnPaidSensorStatus(QRRequestResponseMapper.getUnpaidSensorModelRequest(json));
                case SPL_MODE: return qrTicketService.processSpecialMode(QRRequestResponseMapper.getSpecialModeRequest(json));
                // Unlike the null-service branch, this leaves the socket open.
                default: return Command.INVALID_REQUEST;
            }
        } else{
            // When no service can be read from the JSON, the connection is closed as well as
            // rejected.
            qrTicketService.closeConnection(socket);
            return Command.INVALID_REQUEST;
        }
    }
}
