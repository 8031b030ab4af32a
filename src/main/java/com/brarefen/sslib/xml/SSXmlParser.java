package com.brarefen.sslib.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SSXmlParser {
	public XmlPullParser parser;

	// leaves the parser on the document's first start tag
	public SSXmlParser(String xml) throws XmlPullParserException, IOException {
		this.parser = Xml.newPullParser();
		this.parser.setInput(new StringReader(xml));
		this.parser.nextTag();
	}

	// returns the current element's text and ends on its end tag
	public String readText() throws XmlPullParserException, IOException {
		String result = "";
		if (this.parser.next() == XmlPullParser.TEXT) {
			result = this.parser.getText();
			this.parser.nextTag();
		}
		return result;
	}

	public String readAttribute(String name) {
		return this.parser.getAttributeValue(null, name);
	}

	// skips the current element with everything in it
	public void skip() throws XmlPullParserException, IOException {
		if (this.parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (this.parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
