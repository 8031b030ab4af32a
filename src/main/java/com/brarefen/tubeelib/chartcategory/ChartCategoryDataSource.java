/*
 * Fetches a country-specific XML feed of chart categories and turns each entry element into a
 * ChartCategoryItem. The feed URL is computed once, in the constructor, from the country
 * preference, so a later country change needs a new instance. The base fetcher hands each entry to
 * itemFromObject as an SSXmlParser, and an entry that cannot be parsed yields null instead of an
 * item.
 */
package com.brarefen.tubeelib.chartcategory;

import android.content.Context;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewItem;
import com.brarefen.sslib.SSXmlDataSourceFetcher;
import com.brarefen.sslib.xml.SSXmlParser;
import com.brarefen.tubeelib.settings.Preferences;

import org.xmlpull.v1.XmlPullParser;

public class ChartCategoryDataSource extends SSXmlDataSourceFetcher {

    /**
     * get category feed URL from country code
     * @param country
     * @return
     */
    static public String getURL(String country) {
        // A missing preference or the value "worldwide" falls back to the US feed, so the URL
        // always carries a country code; for example "JP" gives the JP_category path and null
        // gives US_category.
        if (country == null || country.equals("worldwide")) {
            country = "US";
        }

        return String.format("http://charts-data.example/data/%s_category", country);
    }

    /**
     * Constructor
     * @param context
     */
    public ChartCategoryDataSource(Context context) {
        this(context, null);
    }

    public ChartCategoryDataSource(Context context, SSListViewActionListener actionListener) {
        super(context, actionListener, getURL(Preferences.shared().getString(Preferences.PREF_COUNTRY)));
    }

    /**
     * Override methods
     * @param data
     * @return
     */
    @Override
    public SSListViewItem itemFromObject(Object data) {
        try {
            if (data instanceof SSXmlParser == false) {
                return null;
            }
            SSXmlParser parser = (SSXmlParser)data;

            ChartCategoryItem item = null;
            String name = null;
            String image = null;
            String url = null;
            // Throws unless the parser sits on an entry start tag; the exception lands in the
            // catch below and the method returns null.
            parser.parser.require(XmlPullParser.START_TAG, null, "entry");
            // Children are read until the entry's own closing tag, and any field the entry lacks
            // stays null.
            while (parser.parser.next() != XmlPullParser.END_TAG) {
                if (parser.parser.getEventType() != XmlPullParser.START_TAG) continue;

                String tag = parser.parser.getName();
                if (tag.equals("title")) {
                    name = parser.readText();
                } else if (tag.equals("image")) {
                    image = parser.readText();
                } else if (tag.equals("link")) {
                    int length = parser.parser.getAttributeCount();
                    for (int i = 0;i < length;i++) {
                        String attr = parser.parser.getAttributeName(i);
                        if (attr.equals("href")) {
                            url = parser.parser.getAttributeValue(i);
                        }
                    }
                    parser.parser.nextTag();
                } else {
                    parser.skip();
                }
            }
            item = new ChartCategoryItem();
            item.setText(name);
            item.setImageUri(image);
            item.URL = url;
            return item;
        } catch (Exception e) {
        }
        return null;
    }
}
