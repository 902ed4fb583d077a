/*
 * Gives each Forest request the invoice bus address, building a new ForestAddress from the shared
 * InvoiceBusInfo scheme, host, port and path each time it is asked.
 */
package com.valrora.simpleinvoice;

import com.dtflys.forest.callback.AddressSource;
import com.dtflys.forest.http.ForestAddress;
import com.dtflys.forest.http.ForestRequest;

public class InvoiceBusSource implements AddressSource {

    @Override
    public ForestAddress getAddress(ForestRequest request) {

        String host = InvoiceBusInfo.getInstance().getHost();
        int port = InvoiceBusInfo.getInstance().getPort();
        return new ForestAddress(InvoiceBusInfo.getInstance().getScheme(), host, port, InvoiceBusInfo.getInstance().getPath());
    }
}
