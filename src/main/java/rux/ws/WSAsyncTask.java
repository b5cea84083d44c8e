/*
 * Calls one operation of a SOAP web service over HTTPS on an Android AsyncTask and returns the
 * response as a string. A constructor builds the task and can show a progress dialog.
 * setUploadData may add a Base64 payload, and execute starts the background call. The result then
 * reaches onExecute on the UI thread, or a caller can block in waitForResult. Exceptions in the
 * call are caught, and composeError turns them into a small XML response with an error attribute;
 * validateResult recognises that response and rethrows it as WSException.
 */
package rux.ws;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import rux.app.R;
import rux.app.utils.Logger;
import rux.app.utils.UIUtils;

public class WSAsyncTask {
	
	
	/**
	 * Built once by a constructor; an AsyncTask can execute only once, so each WSAsyncTask
	 * instance serves a single call.
	 */
	protected AsyncTask<String,Integer,String> task = null;

	/**
	 * Milliseconds handed to HttpsTransportSE as the call timeout, so 30 seconds.
	 */
	public static final int    TIMEOUT = 30000;

	String method 		= null;
	/**
	 * Digits parsed from the request's id attribute for METHOD_CALL; it stays null otherwise, and
	 * composeError then writes "0".
	 */
	String callId 		= null;
	/**
	 * Base64 text sent as an extra "data" property; it is read when doInBackground runs, so it
	 * must be set before execute.
	 */
	String uploadData 	= null;
	
	public WSAsyncTask(Activity activity, final String method, final String arg1Name, final String arg1Value, final String arg2Name,final String arg2Value ){ 
		this.method = method;
		
		this.dialog = null;
		// With an activity, a progress dialog using the dialog_progress layout is shown at once,
		// before execute, and is dismissed in onPostExecute after onExecute has run.
		if(activity != null){
			View v = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
			this.dialog =ProgressDialog.show(activity,"", "", true);
			this.dialog.setContentView(v);
		}

		// Parsed here so the id is already known when a failure has to be reported.
		if(WSAsyncTask.METHOD_CALL.equals(method)){
			this.extractCallId(arg2Value);
		}
		
		task = new AsyncTask<String,Integer,String>(){

			@Override
			protected String doInBackground(String... args) {
				String result = null;
				
				try {
					// Each run opens its own transport on port 443 with the service path and
					// TIMEOUT; the args passed to execute are not read, only the captured method
					// and arguments.
					HttpsTransportSE ht = new HttpsTransportSE("soap-gateway.example",443,WSAsyncTask.FILE_URL, WSAsyncTask.TIMEOUT);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			    	SoapObject so = new SoapObject(NAMESPACE, method);
			    	PropertyInfo pi = new PropertyInfo();
			    	pi.setName(arg1Name);
			    	pi.setValue(arg1Value);
			    	pi.setType(String.class);
			    	so.addProperty(pi);
			    	
			    	pi = new PropertyInfo();
			    	pi.setName(arg2Name);
			    	pi.setValue(arg2Value);
			    	pi.setType(String.class);
			    	so.addProperty(pi);
			    	
			    	// The "data" property is added only when setUploadData was called.
			    	if(uploadData != null){
			    		pi = new PropertyInfo();
			    		pi.setName("data");
			    		pi.setValue(uploadData);
			    		pi.setType(String.class);
			    		so.addProperty(pi);
			    	}
			    	envelope.setOutputSoapObject(so);			    
					// SOAP 1.1 call with an empty SOAPAction; the response must be a primitive,
					// and its text becomes the result.
					ht.call("", envelope);
					SoapPrimitive rsp = (SoapPrimitive)envelope.getResponse();
					result = rsp.toString();
				} catch (Exception ex) {
					// Any exception, including a response that is not a SoapPrimitive, becomes an
					// error XML string, so onExecute always gets a string.
					result = composeError(ex);
				}
				
				return result;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				WSAsyncTask.this.onProgress(progress[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				WSAsyncTask.this.onExecute(result);
				if(dialog != null){
					if(dialog.isShowing())
						dialog.dismiss();
				}
			}
		};
	}

	/**
	 * Same call without a progress dialog; here exceptions are also logged through Logger before
	 * they become error XML.
	 */
	public WSAsyncTask(final String method, final String arg1Name, final String arg1Value, final String arg2Name,final String arg2Value ){ 
		this.method = method;
		if(WSAsyncTask.METHOD_CALL.equals(method)){
			this.extractCallId(arg2Value);
		}
		
		task = new AsyncTask<String,Integer,String>(){

			@Override
			protected String doInBackground(String... args) {
				String result = null;
				try {
					HttpsTransportSE ht = new HttpsTransportSE("soap-gateway.example",443,WSAsyncTask.FILE_URL, WSAsyncTask.TIMEOUT);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			    	SoapObject so = new SoapObject(NAMESPACE, method);
			    	PropertyInfo pi = new PropertyInfo();
			    	pi.setName(arg1Name);
			    	pi.setValue(arg1Value);
			    	pi.setType(String.class);
			    	so.addProperty(pi);
			    	
			    	pi = new PropertyInfo();
			    	pi.setName(arg2Name);
			    	pi.setValue(arg2Value);
			    	pi.setType(String.class);
			    	so.addProperty(pi);
			    	
			    	if(uploadData != null){
			    		pi = new PropertyInfo();
			    		pi.setName("data");
			    		pi.setValue(uploadData);
			    		pi.setType(String.class);
			    		so.addProperty(pi);
			    	}
			    	envelope.setOutputSoapObject(so);			    
					ht.call("", envelope);
					SoapPrimitive rsp = (SoapPrimitive)envelope.getResponse();
					result = rsp.toString();
				} catch (Exception ex) {
					Logger.e("WSAsyncTask","" ,ex);
					result = composeError(ex);
				}
				
				return result;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				WSAsyncTask.this.onProgress(progress[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				WSAsyncTask.this.onExecute(result);
			}
		};
	}

	public void setUploadData(byte[] data) {
		this.uploadData = Base64.encode(data);
	}

    public AsyncTask getTask() {
		return this.task;
	}

	@SuppressLint("NewApi")
	public void execute(){
		
    	// Past Honeycomb, THREAD_POOL_EXECUTOR lets several calls run in parallel instead of
    	// queuing on the default serial executor.
    	if(UIUtils.isAfterVersion(Build.VERSION_CODES.HONEYCOMB)){
    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{this.method});
    	}
    	else
    		this.task.execute(this.method);
    }

	/**
	 * Blocks the calling thread in task.get() until the call ends; interruption, cancellation or
	 * execution failure becomes error XML like a failed call. execute must have been called first,
	 * or get waits for a task that never starts.
	 */
	public String waitForResult(){
		String rsp = null;
		try {
			rsp = task.get();
		} catch (Exception ex) {
			rsp = this.composeError(ex);
		}
		return rsp;
	}

	public String waitForValidatedResult() throws WSException {
		return validateResult(waitForResult());
	}

	// Throws when the response element carries an error attribute near its start
	public String validateResult(String rsp) throws WSException {		
			int rspStart = rsp.indexOf("<response");
			if(rspStart >= 0){
				int errStart = rsp.indexOf("error=\"",rspStart);
				// The error attribute counts only if it starts less than 30 characters after
				// "<response". In composeError output it starts at 16 plus the number of id
				// digits, so ids of up to 13 digits are caught; id "7" puts it at 17.
				if(errStart > 0 && errStart < rspStart + 30){
					// The message runs up to the last quote before "/>" and stays XML-escaped;
					// '<response id="7" error="Timeout"/>' throws WSException("Timeout").
					int end = rsp.lastIndexOf("\"/>");
					if(end > errStart){
						throw new WSException(rsp.substring(errStart+"error=\"".length(),end));
					}
				}
			}
		return rsp;
	}

	protected void onProgress(int position){
	}
	
	/**
	 * Called on the UI thread with the result string, which is either the service's response text
	 * or composed error XML; it does nothing unless overridden.
	 */
	protected void onExecute(Object obj){
	}

	protected void extractCallId(String arg){
		this.callId = null;
		// Finds "id=" after "<request", skips non-digits such as the opening quote, and keeps the
		// run of digits that follows; '<request id="42">' gives "42". Without "<request", "id=" or
		// digits, callId stays null.
		int start = arg.indexOf("<request");
		if(start >=0){
			int pos = arg.indexOf("id=",start);
			if(pos > 0){
				pos += 3;
				int size = arg.length();
				while(pos<size){
					if(Character.isDigit(arg.charAt(pos))){
						break;
					}
					pos += 1;
				}
				int end = pos;
				while(end<size){
					if(!Character.isDigit(arg.charAt(end))){
						break;
					}
					end += 1;
				}
				if(end > pos){
					this.callId = arg.substring(pos,end);
				}
			}
		}
	}
	
	protected String composeError(Exception ex){
		// The message falls back to the exception's class name when it is null or empty.
		String callId = (this.callId == null ? "0" : this.callId);
		String err = ex.getMessage();
		if (err == null || err.length() == 0) {
			err = ex.getClass().getName();
		}
		
		// The message is escaped, so the error response stays well-formed XML.
		err = err.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
		// Same shape that validateResult checks; a message 'a<b' with no call id yields '<response
		// id="0" error="a&lt;b"/>'.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response id=\"" + callId + "\" error=\"" + err + "\"/>";
	}
	
	public static final String NAMESPACE         = "http://jag";
	public static final String FILE_URL         = "/JAGWS/services/JavaGramService";
	public static final String SERVICE_URL         = "http://soap-gateway.example/JAGWS/services/JavaGramService";
	
	/**
	 * Only this method name makes the constructors parse a call id from the second argument value.
	 */
	public static final String METHOD_CALL         = "methodCall";
	public static final String DOWNLOAD_FILE       = "downloadFile";
	public static final String UPLOAD_FILE         = "uploadFile";
	public static final String AUTHENTICATE        = "authenticate";
	private ProgressDialog dialog;
}
