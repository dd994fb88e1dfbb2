/*
 * Sends a Report to a SOAP 1.2 web service on a background thread and hands the outcome to a
 * ReportListener. doInBackground copies the report's fields and the fixed account values into one
 * request and treats a reply of exactly "1" as success. onPostExecute then passes that Boolean to
 * the listener on the UI thread.
 */
package com.jallavik.niems.services;

import android.os.AsyncTask;
import android.util.Log;

import com.jallavik.niems.Constants;
import com.jallavik.niems.models.Report;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WSClient extends AsyncTask<Object, Void, Boolean> {
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String METHOD_NAME = "SendEMSCall_R5";
	private static final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
	// The niems.ws.url setting points a run at another service, such as the stand-in in stubs/.
	private static final String URL = System.getProperty("niems.ws.url", "https://ws.service.example/ws_emscall/ws_ems_call.asmx?wsdl");
	private static final String USERNAME = "YOUR_USERNAME";
	private static final String PASSWORD = "YOUR_PASSWORD";
	/**
	 * Receives the result in onPostExecute.
	 */
	private ReportListener mCallback;
	
	public WSClient(ReportListener caller) {
		mCallback = caller;
	}
	
	@Override
	protected Boolean doInBackground(Object... object) {
		// A null first argument skips the call and reports false.
		if (object[0] == null) {
			return false;
		}
		
		// A non-null first argument that is not a Report throws ClassCastException here.
		Report report = (Report) object[0];
		boolean result = false;

		// Each property becomes a child element of the request under the given name, in this
		// order.
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("inSendDateTime", report.getSendDateTime());
		request.addProperty("inCALLER_NAME", report.getCallerName());
		request.addProperty("inPhoneNumber", report.getPhoneNumber());
		request.addProperty("inProvince", report.getProvince());
		request.addProperty("inPID", report.getPid());
		request.addProperty("inLat", report.getLat());
		request.addProperty("inLng", report.getLng());
		request.addProperty("inSelfTriage", report.getSelfTriage());
		request.addProperty("inOtherDetail", report.getOtherDetail());
		request.addProperty("inUsername", USERNAME);
		request.addProperty("inPassword", PASSWORD);
		request.addProperty("inImgBase64", report.getImgBase64());
		request.addProperty("inImgFormat", report.getImgFormat());
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		// The dotNet flag makes ksoap2 encode the request in the form ASP.NET services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE transport = new HttpTransportSE(URL);

		try {
			transport.call(SOAP_ACTION, envelope);
			SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
			// A reply other than "1", a non-primitive or null response, or a failed call all leave
			// result false; exceptions are only logged.
			if (response.toString().equals("1")) {
				result = true;
			}
		} catch (Exception e) {
			Log.e(Constants.LOG_TAG, e.toString());
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// The listener gets the same false for every failure, so it cannot tell a network error
		// from a rejected report.
		mCallback.onComplete(result);
	}
}
