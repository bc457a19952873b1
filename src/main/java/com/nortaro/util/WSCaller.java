/*
 * Sends one SOAP 1.1 request with a single string parameter named dataParam to a web service and
 * returns the reply as text. The endpoint comes from the fruitlink.soap_address system property,
 * with a built-in default when it is unset.
 */
package com.nortaro.util;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WSCaller {
	public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	public final String SOAP_ADDRESS = System.getProperty("fruitlink.soap_address", "http://203.0.113.10/Service1.asmx");
	public WSCaller(){
		
	}
	
	public String CallWsOperation(String dataParam, String operationName, String soapActionName){
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, operationName);
	    PropertyInfo pi=new PropertyInfo();
	    pi.setName("dataParam");
	    pi.setValue(dataParam);
	    pi.setType(String.class);
	    request.addProperty(pi);
	
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Makes ksoap2 format the request in the style expected by .NET services.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		
		HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
		Object response = null;
		try {
			se.call(soapActionName, envelope);
			
			response = envelope.getResponse();
		} catch (Exception exception) {
			// A failed call returns the exception's text instead of throwing, so callers always
			// get a string and can tell an error only by its content.
			response = exception.toString();
		}
		
		return response.toString();
	}
}
