/*
 * An empty public class that declares no fields, constructors or methods.
 */
package com.brarefen.sslib.xml;

public class SSXmlElement {
}
