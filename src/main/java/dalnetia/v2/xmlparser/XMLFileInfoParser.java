/*
 * Fills one FileItemModel from attributes in the server's file info XML; getFile returns that same
 * instance once parsing is done.
 */
package dalnetia.v2.xmlparser;

import dalnetia.v2.model.FileItemModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses file information who was got from server.
 */
public class XMLFileInfoParser extends BaseParser{
	private FileItemModel fileItem = new FileItemModel();
	public FileItemModel getFile(){
		return fileItem;	
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Runs for every element, not one chosen tag, so each start element overwrites all fields
		// and the last element parsed wins; an attribute the element lacks sets its field to null.
		fileItem.mName = attributes.getValue("NAME");
		fileItem.mTime = attributes.getValue("TIME");
		fileItem.mSize = attributes.getValue("SIZE");
		fileItem.mMd5 = attributes.getValue("MD5");
		fileItem.mKey = attributes.getValue("KEY");
		fileItem.mPKey = attributes.getValue("PKEY");
		fileItem.mMemo = attributes.getValue("MEMO");
		fileItem.mPriv = attributes.getValue("PRIV");
		fileItem.mInTrash = attributes.getValue("INTRASH");
		fileItem.mStart = attributes.getValue("STAR");
		fileItem.fullPath = attributes.getValue("PATH");
	}
	
}
