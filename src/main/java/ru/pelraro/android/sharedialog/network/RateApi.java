/*
 * Posts a review to a JSON endpoint. sendReview hands the request to doRequest, which builds the
 * URL from string resources, sets a UTF-8 JSON content type and posts through a RestTemplate built
 * by createRestTemplate. Spring converts the request object into the body and the reply into
 * RateResponse. Any failure is caught, its stack trace is printed, and doRequest yields null
 * instead of throwing.
 */
package ru.pelraro.android.sharedialog.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import ru.pelraro.android.sharedialog.R;
import ru.pelraro.android.sharedialog.RateDialog;

public class RateApi {
	
	/**
	 * The response from doRequest is not returned, so callers get no result or error signal from
	 * this method.
	 */
	public void sendReview(RateRequest rateRequest, Context context) {
		this.doRequest(rateRequest, HttpMethod.POST, context);
	}
	
	private String fillFormDataAndHeaders(RateRequest rateRequest) {
		final Gson gson = new Gson();
		
		return gson.toJson(rateRequest);
	}
	
	private ResponseEntity<RateResponse> doRequest(RateRequest rateRequest, HttpMethod httpMethod, Context context) {
		try {
			String url;
			// The static test flag on RateDialog picks either the test base URI or the production
			// one, and the rate method path is appended to either.
			if (RateDialog.IS_TEST_REVIEW) 
				url = context.getString(R.string.base_uri_for_test) + context.getString(R.string.api_rate_method);
			else
				url = context.getString(R.string.base_uri) + context.getString(R.string.api_rate_method);
			
	        HttpHeaders requestHeaders = new HttpHeaders();
	        requestHeaders.setContentType(new MediaType("application", "json", Charset.forName("UTF-8")));
	        fillFormDataAndHeaders(rateRequest);
	        
	        HttpEntity<Object> requestEntity = new HttpEntity<Object>(rateRequest, requestHeaders);
	        RestTemplate restTemplate = createRestTemplate();
	        // postForEntity blocks until the reply arrives; a network failure or an HTTP error
	        // status throws and is handled by the catch below.
	        ResponseEntity<RateResponse> entity = restTemplate.postForEntity(url, requestEntity, RateResponse.class);
	        
	        Log.i(RateApi.class.getName(), String.format("Entity is: %s", entity));
	        return entity;
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Builds a RestTemplate whose converter list keeps its defaults and then has Gson converters
	 * appended, one of them limited to application/json.
	 */
	private RestTemplate createRestTemplate() {
	    RestTemplate restTemplate = new RestTemplate();
	    List<HttpMessageConverter<?>> mc = restTemplate.getMessageConverters();
	    GsonHttpMessageConverter json = new GsonHttpMessageConverter();
	    
	    // add supported media types
	    List<MediaType> jsonSupportedMediaTypes = new ArrayList<MediaType>();
	    
	    jsonSupportedMediaTypes.add(new MediaType("application", "json"));
	    json.setSupportedMediaTypes(jsonSupportedMediaTypes);
	    
	    mc.add(new GsonHttpMessageConverter());
	    mc.add(json);
	    
	    restTemplate.setMessageConverters(mc);
	    
	    return restTemplate;
	}
}
