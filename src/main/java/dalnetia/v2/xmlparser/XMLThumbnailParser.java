/*
 * Collects the base64 text inside a THUMBNAIL element along with its KEY, and decodes that text
 * into bytes when getThumdata is called.
 */
package dalnetia.v2.xmlparser;

import android.util.Base64;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parse the Thumbnail response who was got from server.
 */
public class XMLThumbnailParser extends BaseParser{
	private StringBuffer thumbBase64  = new StringBuffer();
	public String key;
	
	public byte[] getThumdata(){
		return Base64.decode(thumbBase64.toString(), Base64.DEFAULT);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if(localName.equals("THUMBNAIL")){
			key = attributes.getValue("KEY");
			// A missing or empty KEY is stored as "DEFAULT", so key is never null once a THUMBNAIL
			// element has been read.
			if(key==null || key.equals("")){
				key = "DEFAULT";
			}
			iTag = 1;
		}else{
			iTag = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(iTag == 1){
			// Appended, since one text node may arrive over several calls.
			thumbBase64.append(new String(ch,start,length));
		}
		super.characters(ch, start, length);
	}
	
}
