/*
 * Wraps one raw request string into a single-element list of IntegrationLayerRequest, stamped with
 * the current time from CommonUtil, the station code from the given Config and the fixed connect
 * service.
 */
package com.melbevan.ecu.il.util;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.IntegrationLayerRequest;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface ILRequestResponseMapper {
    Logger log = LoggerFactory.getLogger(ILRequestResponseMapper.class);

    static List<IntegrationLayerRequest> toIntegrationLayerRequest(String app, String deviceCode, String request, Config config) {
        List<IntegrationLayerRequest> integrationLayerRequestList = new ArrayList<>();
        String stationCode = config.getStationCode();
        IntegrationLayerRequest integrationLayerRequest = new IntegrationLayerRequest();
        integrationLayerRequest.setDeviceCode(deviceCode);
        integrationLayerRequest.setRequest(request);
        integrationLayerRequest.setRequestedTime(CommonUtil.getCurrentDateTimeAsString());
        integrationLayerRequest.setService(Constants.CONNECT_SERVICE);
        integrationLayerRequest.setApplication(app);
        // The ticket number is always null here; only the application, device code and request
        // text vary per call.
        integrationLayerRequest.setTicketNumber(null);
        integrationLayerRequest.setStationCode(stationCode);
        integrationLayerRequestList.add(integrationLayerRequest);
        return integrationLayerRequestList;
    }

}
