/*
 * HTTP verbs for HttpExecutor; POST makes it attach a JSON body.
 */
package com.seldeno.sdk.comm.constants;

public enum MethodName {
    GET, POST
}
