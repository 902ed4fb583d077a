/*
 * Declares the invoice bus HTTP calls as a Forest client interface, for which Forest builds the
 * implementation. InvoiceBusSource supplies the host and port of every request, and each call puts
 * the caller's key in the "key" header.
 */
package com.valrora.simpleinvoice;

import com.dtflys.forest.annotation.Address;
import com.dtflys.forest.annotation.Header;
import com.dtflys.forest.annotation.JSONBody;
import com.dtflys.forest.annotation.Post;
import com.dtflys.forest.annotation.Put;
import com.dtflys.forest.annotation.Query;
import com.dtflys.forest.callback.OnError;
import com.dtflys.forest.callback.OnSuccess;
import com.dtflys.forest.http.ForestResponse;
import com.valrora.simpleinvoice.data.Document;
import com.valrora.simpleinvoice.data.invoicebus.InvoiceSynchResult;

import java.util.List;
import java.util.Map;

@Address(source = InvoiceBusSource.class)
public interface ForestClientInvoiceBus {

    /**
     * Runs asynchronously; the response body reaches onSuccess as a String and failures reach
     * onError.
     */
    @Post(url = "/invoice", async = true)
    Map<Integer, InvoiceSynchResult> asyncSendInvoice(
            @Header("key") String authorization,
            @JSONBody List<Document> documentList,
            OnSuccess<String> onSuccess,
            OnError onError);
  
    /**
     * The ids to take back go as the idList query parameter, alongside dealer and shop.
     */
    @Put(url = "/invoice", async = true)
    Map<Integer, InvoiceSynchResult> takeBackInvoice(
            @Header("key") String authorization,
            @Query("dealerId") String dealerId,
            @Query("shopId") String shopId,
            @Query("idList") List<Integer> idList,
            OnSuccess<String> onSuccess,
            OnError onError);  
  
    /**
     * Synchronous, unlike the others, so the caller receives the ForestResponse directly.
     */
    @Post("/SwitchBirFatura")
    ForestResponse<String> SwitchBirFatura(
            @Header("key") String authorization,
            @Query("oper") int oper,
            @Query("dealerId") String dealerId,
            @Query("shopId") String shopId);

    /**
     * The payment ids are sent as a JSON array body, and the outcome arrives through the
     * callbacks.
     */
    @Post(url = "/payments", async = true)
    ForestResponse<Void> updatePaymentsToInvoiceBus(
            @Header("key") String authorization,
            @Query("dealerId") String dealerId,
            @JSONBody List<String> paymentIds,
            OnSuccess<String> onSuccess,
            OnError onError);

}
