package com.valrora.tools;

import com.dtflys.forest.annotation.Get;
import com.dtflys.forest.annotation.Header;
import com.dtflys.forest.annotation.JSONBody;
import com.dtflys.forest.annotation.Post;
import com.dtflys.forest.annotation.Var;
import com.dtflys.forest.callback.OnError;
import com.dtflys.forest.callback.OnSuccess;
import com.dtflys.forest.http.ForestResponse;
import com.valrora.mobilecommande.data.output.OrderStandard;
import com.valrora.simpleinvoice.data.vatvalidation.VatValidationResponse;

/**
 * HTTP client declarations for Forest.
 * 
 */
public interface ForestClient {

	/**
	 * Check a VAT number by requesting the given URL. 
	 * @param theUrl	the full URL of the VAT check request
	 * @return a response object 
	 */
    @Get(url = "{theURL}", dataType = "json")
    public ForestResponse<VatValidationResponse> checkVatNumber(@Var("theURL") String theUrl);
    
    
	
    /**
     * Send the order to the specified URL, asynchronously, with headers key, shopId and isTesting.
     * @param theUrl	order receiver's url
     * @param key		API key
     * @param shopId	shop's ID
     * @param isTesting whether it is just a test 
     * @param order		order object that will be a JSON string to be sent
     * @param successHandler	a handler to handle successful response
     * @param errorHandler		a handler to handle failed requests
     */
    @Post(url = "{theURL}", async = true)
    public void asyncSendOrder(
		@Var("theURL") String theUrl,
	    @Header("key") String key,
	    @Header("shopId") int shopId,
	    @Header("isTesting") boolean isTesting,
	    @JSONBody OrderStandard order,
	    OnSuccess<String> successHandler,
	    OnError errorHandler
    );
    
}
