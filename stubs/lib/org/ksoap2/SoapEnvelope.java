/*
 * Stand-in for kSOAP2's SoapEnvelope (ksoap2-android is not served): the SOAP version and the bodies
 * that go out and come back. Only what WebserviceCallUserList uses.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
