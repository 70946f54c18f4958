/*
 * Reads an upload reply: a SAX handler that copies the NAME, SIZE, PKEY and KEY attributes of a
 * FILE element and turns that element's text into an integer result. startElement opens a new text
 * buffer and sets tag, characters appends to the buffer while tag is 1, and endElement parses it
 * when FILE closes.
 */
package dalnetia.v2.xmlparser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLCameraParser extends BaseParser {
	int tag;
	public String mName;
	public String mSize;
	public String mKey;
	public String mPKey;
	public int result;
	StringBuffer buffer;
	public static int DUPLICATE_UPLOAD = -1;
	public static int NEW_UPLOAD = 1;
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if(localName.equals("FILE")){
			buffer = new StringBuffer();
			this.mName = attributes.getValue("NAME");
			this.mSize = attributes.getValue("SIZE");
			this.mPKey = attributes.getValue("PKEY");
			this.mKey = attributes.getValue("KEY");
			tag = 1;
		}else
			tag = 0;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Any other start element sets tag to 0, so only text that arrives after FILE opens and
		// before another element opens is kept; it is appended because one text node may come over
		// several calls.
		if (tag==1) {
			buffer.append(new String(ch,start,length));
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if(localName.equals("FILE")){
			try {
				// A body of "1" gives 1 (NEW_UPLOAD); an empty or non-numeric body such as "abc"
				// throws and falls back to DUPLICATE_UPLOAD (-1).
				result = Integer.parseInt(buffer.toString());
			} catch (Exception e) {
				result = DUPLICATE_UPLOAD;
			}
		}
	}
}
