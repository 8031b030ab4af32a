/*
 * Holds DOM nodes from a feed; getNextLink returns the href of the first link whose rel is next,
 * else null.
 */
package com.brarefen.youtube;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SSYouTubeFeed {

	public ArrayList<Node> links = new ArrayList<Node>();
	public ArrayList<Node> entries = new ArrayList<Node>();

	public String getNextLink() {
		for(Node node : links) {
			Element link = (Element) node;
			if (link.getAttribute("rel").equals("next")) {		
				return link.getAttribute("href");
			}
		}	
		return null;
	}
}
