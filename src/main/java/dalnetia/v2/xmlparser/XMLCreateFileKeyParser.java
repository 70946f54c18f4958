/*
 * Reads the reply to a file key request. The FILE element's NAME, KEY and PKEY attributes fill the
 * FileItemModel that getFile returns, and its MSG attribute becomes getMsgErr. Its text, gathered
 * while iTag is 1, is parsed into the inherited status when FILE closes.
 */
package dalnetia.v2.xmlparser;

import dalnetia.v2.model.FileItemModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLCreateFileKeyParser extends BaseParser{
	private FileItemModel model = new FileItemModel();
	private String msgErr;
	private StringBuffer buff;
	public FileItemModel getFile(){return model;}
	public String getMsgErr() {
		return msgErr;
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The parser may split one text node over several calls, so chunks are appended rather
		// than assigned.
		if(iTag==1){
			buff.append(new String(ch,start,length));
		}
		super.characters(ch, start, length);
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if(localName.equals("FILE")){
			this.status = Integer.parseInt(this.buff.toString());
		}
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if(localName.equals("FILE")){
			this.buff = new StringBuffer();
			this.model.mName = attributes.getValue("NAME");
			this.model.mKey = attributes.getValue("KEY");
			this.model.mPKey = attributes.getValue("PKEY");
			this.msgErr = attributes.getValue("MSG");
			iTag = 1;
		}else{
			iTag = 0;
		}
	}
	
}
