/*
 * Turns an XML feed fetched over HTTP by the parent fetcher into list items. Parsing starts at the
 * feedTag root element. Each entryTag child goes to itemFromObject, and every other child element
 * is skipped whole. Here itemFromObject returns null and null items are dropped, so a subclass
 * must override it before any item appears.
 */
package com.brarefen.sslib;

import android.content.Context;

import com.brarefen.sslib.xml.SSXmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SSXmlDataSourceFetcher extends SSHttpDataSourceFetcher {

    public String feedTag = "feed";
    public String entryTag = "entry";

    public SSXmlDataSourceFetcher(Context ctx) {
        this(ctx, null);
    }

    public SSXmlDataSourceFetcher(Context ctx,
            SSListViewActionListener actionListener) {
        this(ctx, actionListener, null);
    }

    public SSXmlDataSourceFetcher(Context ctx,
            SSListViewActionListener actionListener, String URL) {
        super(ctx, actionListener, URL);
    }

    @Override
    protected void insertResponseDataToItems(String data,
            ArrayList<SSListViewItem> items) {
        try {
            SSXmlParser parser = new SSXmlParser(data);

            ArrayList<SSListViewItem> newItems = readFeed(parser);
            items.addAll(newItems);
        } catch (Throwable e) {
            SSLog.d(getClass(), e.toString());
        }
    }

    public ArrayList<SSListViewItem> readFeed(SSXmlParser parser)
            throws XmlPullParserException, IOException {
        ArrayList<SSListViewItem> items = new ArrayList<SSListViewItem>();

        // Throws unless the current event is the start tag named by feedTag.
        parser.parser.require(XmlPullParser.START_TAG, null, feedTag);
        // The loop ends at the first END_TAG it meets, so an override of itemFromObject should
        // consume its entry through the entry's end tag.
        while (parser.parser.next() != XmlPullParser.END_TAG) {
            if (parser.parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.parser.getName();
            if (tag.equals(entryTag)) {
                SSListViewItem item = itemFromObject(parser);
                if (item != null) {
                    items.add(item);
                }
            } else {
                parser.skip();
            }
        }
        return items;
    }

    public SSListViewItem itemFromObject(Object object) {
        return null;
    }
}
