// Stand-in for the ksoap2 SOAP client, which no registry here serves: only the members the app calls.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	/** The answer's first Body element, a SOAP fault included. */
	public Object bodyIn;
	public Object bodyOut;

	public SoapEnvelope(int version) {
	}
}
