/*
 * Stand-in for the ksoap2 SOAP client, which no registry here serves: only the members that
 * service/BaseService and service/CompleteService use. See README.md, "Stand-ins".
 */
package org.ksoap2.transport;

import java.io.IOException;

/** The service answered with an HTTP status other than 200. */
public class HttpResponseException extends IOException {

    public HttpResponseException(String message) {
        super(message);
    }
}
