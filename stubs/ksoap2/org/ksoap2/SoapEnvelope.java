/*
 * Stand-in for the ksoap2 SOAP client, which no registry here serves: only the members that
 * service/BaseService and service/CompleteService use. See README.md, "Stand-ins".
 */
package org.ksoap2;

/**
 * A SOAP envelope: the object sent in the body, and the one read back from the reply.
 */
public class SoapEnvelope {

    /** SOAP 1.1 */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    /** The body of the reply, set by the transport. */
    public Object bodyIn;
    /** The body to send. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
