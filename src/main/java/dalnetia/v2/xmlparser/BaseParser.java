package dalnetia.v2.xmlparser;

import org.xml.sax.helpers.DefaultHandler;

//--------------------------------------------------------------
// A Base XML Parser assume every request have a status and a 
// name value of this.
// Any request must had a status value in a XML-formatted string
//--------------------------------------------------------------
public class BaseParser extends DefaultHandler {
	/**
	 * Subclasses set iTag to 1 while inside their target element, so characters() collects only
	 * that element's text.
	 */
	public int iTag;
	/**
	 * Stays -1 unless a subclass sets it from the response.
	 */
	public int status = -1; // this is a not-in-wise standard status element
}
