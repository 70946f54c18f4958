package dalnetia.v2.xmlparser;

import dalnetia.v2.log.Log;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

public class XMLParserFactory {
	public XMLParserFactory(){
	}
	/**
	 * Any exception, from the parser or the handler, is logged and swallowed. The caller only sees
	 * what the handler had stored before the failure.
	 */
	public void parserXML(String inputstring , BaseParser parseHandler){
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        try {
			saxParserFactory.setNamespaceAware(true); // handlers read localName, which only a namespace-aware parser is sure to fill
			SAXParser saxParser = saxParserFactory.newSAXParser();
			// external entities are not needed; switch them off where the parser supports it
			try {
				XMLReader xmlReader = saxParser.getXMLReader();
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			saxParser.parse(new ByteArrayInputStream(inputstring.getBytes()), parseHandler);
		} catch (Exception e) {
			Log.w("XMLParserFactory: "+e);
		}

	}
}
