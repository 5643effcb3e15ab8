/*
 * Takes one raw request string from the serial port and splits it on Constants.SPLITTER. It maps
 * the parts to an OLServiceRequest, validates it with ILTicketService, and dispatches on the
 * service to build the response string. The adapter is a lazily created singleton. Creating it
 * starts the daily info update, key update and connection-status schedulers once. A static
 * lastRequestTime is refreshed on every request. The connection-status runnable marks the OL side
 * disconnected and asks SerialPortClient to revalidate once no request has arrived for the
 * configured number of minutes.
 */
package com.melbevan.ecu.il.adapter;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.input.SerialPortClient;
import com.melbevan.ecu.il.model.olclient.OLServiceRequest;
import com.melbevan.ecu.il.model.olclient.OLTicketDetail;
import com.melbevan.ecu.il.scheduler.SerialPortScheduler;
import com.melbevan.ecu.il.service.ILTicketService;
import com.melbevan.ecu.il.util.CommonUtil;
import com.melbevan.ecu.il.util.Constants;
import com.melbevan.ecu.il.util.OLRequestResponseMapper;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialPortIntegrationAdapter {
    private static final Logger log = LoggerFactory.getLogger(SerialPortIntegrationAdapter.class);
    private static SerialPortIntegrationAdapter adapter;
    /**
     * Set when the class loads, so the first idle check counts from then until a request arrives.
     */
    private static LocalDateTime lastRequestTime = LocalDateTime.now();
    private static Boolean isScheduleLoaded = false;
    private static Boolean isOlConnected = false;
    final SerialPortScheduler serialPortScheduler;
    final Config config;
    public final Runnable runnable;
    final SerialPortClient serialPortClient;
    final ILTicketService ilTicketService;

    private SerialPortIntegrationAdapter(SerialPortScheduler serialPortScheduler, Config config, SerialPortClient serialPortClient, ILTicketService ilTicketService){
        this.serialPortScheduler = serialPortScheduler;
        this.config = config;
        // The lambda reads serialPortClient and config when it runs, not when it is built, so
        // assigning those fields afterwards in this constructor does not matter.
        runnable = getConnectionStatusRunner();
        this.serialPortClient = serialPortClient;
        this.ilTicketService = ilTicketService;
    }

    public static synchronized SerialPortIntegrationAdapter getAdapter(){
        if(adapter == null){
            adapter = new SerialPortIntegrationAdapter(SerialPortScheduler.getScheduler(), Config.getInstance(), SerialPortClient.getClient(), ILTicketService.getInstance());
            // Schedulers only start inside the first-creation branch, so resetting
            // isScheduleLoaded later does not restart them here.
            if(Boolean.FALSE.equals(isScheduleLoaded)){
                adapter.connectivitySchedulers();
                isScheduleLoaded = true;
            }
        }
        return adapter;
    }

    public String getServiceForSerialPort(String input){
        String responseString;
        try {
            // Refreshed before parsing, so malformed or failing requests still count as activity
            // for the idle check.
            lastRequestTime = LocalDateTime.now();
            final String[] splicedInput = input.split(Constants.SPLITTER);
            final OLServiceRequest<?> olServiceRequest = OLRequestResponseMapper.toOLServiceRequest(splicedInput, config);
            final String validationResult = ilTicketService.validateSerialInput(olServiceRequest);
            if (!validationResult.isEmpty()) {
                log.info("SERIAL:: input validation result: {}.", validationResult);
            }
            // A non-empty validation result is itself the reply and the request is not processed.
            responseString = validationResult.isEmpty()? processSerialPortInput(splicedInput, olServiceRequest) : validationResult;
        }catch (Exception exception){
            log.error("SERIAL:: Get service response from serial port failed.", exception);
            // Any parse or service failure replies with OL_RESPONSE_PING_CBRK instead of
            // propagating.
            responseString = Constants.OL_RESPONSE_PING_CBRK;
        }
        return responseString;
    }

    private String processSerialPortInput(String[] splicedInput, OLServiceRequest olServiceRequest) {
        // Called with an empty string, this returns the reader number that the log reports as
        // cached, and that number is stamped onto every request.
        final String olReaderNumber = CommonUtil.updateOpenLoopReaderSerialNumber("");
        log.info("SERIAL:: Service: {}. Open loop reader number in cache: {}.", olServiceRequest.getService(), olReaderNumber);
        olServiceRequest.setReaderSn(olReaderNumber);
        switch (olServiceRequest.getService()){
            case CONNECT: return ilTicketService.connectServiceResponse(OLRequestResponseMapper.toOLServiceConnectReq(splicedInput, olServiceRequest));
            case PING: return ilTicketService.pingServiceResponse(OLRequestResponseMapper.toOLServicePingReq(splicedInput, olServiceRequest));
            case ISFREE: return ilTicketService.isFreeServiceResponse(olServiceRequest);
            case MAKEBUSY: return ilTicketService.makeGateBusyServiceResponse(olServiceRequest);
            // GATE also copies the reader number into the ticket body as its device code.
            case GATE: final OLServiceRequest<OLTicketDetail> olTicketRequest = OLRequestResponseMapper.toOLServiceTicketReq(splicedInput, olServiceRequest, config); 
                olTicketRequest.getBody().setOlDeviceCode(olReaderNumber);
                return ilTicketService.gateServiceResponse(olTicketRequest);
            // Services without a case here reply with their label followed by "|IRQ".
            default: return olServiceRequest.getService().label + "|IRQ";
        }
    }

    private void connectivitySchedulers(){
        log.info("Connectivity schedulers initiating started");
        serialPortScheduler.dailyUpdateFeigInfo();
        serialPortScheduler.keyUpdateScheduler();
        // Passes the same configured delay that the runnable later compares against, together with
        // this adapter.
        serialPortScheduler.connectionStatusValidate(Config.getInstance().getOLConnectionValidateDelay(), this);
        log.info("Connectivity schedulers initiating completed");
    }

    public static void setIsOlConnected(boolean isConnected){
        isOlConnected = isConnected;
    }

    public static void setIsScheduleLoaded(boolean loaded){
        isScheduleLoaded = loaded;
    }

    public static boolean getIsOlConnected(){
        return isOlConnected;
    }

    private Runnable getConnectionStatusRunner(){
        return () ->{
            int delay = config.getOLConnectionValidateDelay();
            log.info("{} connectionStatusValidate Started", LocalDateTime.now());
            // Counts whole minutes: with a delay of 5, a request 5m30s ago gives 5, which is at
            // least the delay, so the connection is marked down and revalidated; 4m59s gives 4 and
            // nothing happens.
            if (ChronoUnit.MINUTES.between(lastRequestTime, LocalDateTime.now()) >= delay) {
                isOlConnected = false;
                log.info("OL application connection removed. need to connect again");
                serialPortClient.connectionStatusValidate(config);
            }
            log.info("connectionStatusValidate Completed");
        };
    }
}
