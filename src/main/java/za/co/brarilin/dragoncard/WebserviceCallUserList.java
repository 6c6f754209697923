/*
 * Makes one SOAP 1.1 call off the main thread with ksoap2 and returns the response as text.
 * doInBackground takes the operation name as its first argument and, if a second is given, adds it
 * as a string property named "dealers". SetEnvelope then wraps the request in an envelope and
 * creates the HTTP transport before the call is made. A failure is returned as the exception's
 * text instead of being thrown, so the caller gets a string either way.
 */
package za.co.brarilin.dragoncard;

import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebserviceCallUserList extends AsyncTask<String, Void, String> {

    private String departments;
    private String jobtypes;
    private String dealers;
    private String namespace = "http://www.dataportal.example/service.php/";
    private String methodName;
    private String SOAP_ACTION;

    private String url = "http://www.dataportal.example/service.php/";

    private HttpTransportSE androidHttpTransport;
    private SoapSerializationEnvelope envelope;
    private SoapObject request = null;

    private SoapObject objMessages = null;

    public WebserviceCallUserList() {
    }

    @Override
    protected String doInBackground(String... strings) {


        // The action is the namespace followed directly by the operation name, which is also the
        // request element's name.
        SOAP_ACTION = namespace + strings[0];

        request = new SoapObject(namespace, strings[0]);

        if(strings.length>1)
        {
            PropertyInfo message = new PropertyInfo();
            message.setName("dealers");
            message.setValue(strings[1]);
            message.setType(String.class);
            request.addProperty(message);
        }

        // Declare the version of the SOAP request
        SoapSerializationEnvelope envelope = SetEnvelope();

        String result = "false";

        try {
            // this is the actual part that will call the webservice
            androidHttpTransport.call(SOAP_ACTION, envelope);
            result = envelope.bodyIn.toString();

        } catch (Exception e) {
            // The returned string is then the exception's description, not a SOAP body.
            result = e.toString();
        }
        return result;
    }

    protected SoapSerializationEnvelope SetEnvelope() {
        try {

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(url);

            androidHttpTransport.debug = true;

        } catch (Exception e) {
            System.out.println("Soap Exception---->>>" + e.toString());
        }
        return envelope;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

    }
}
