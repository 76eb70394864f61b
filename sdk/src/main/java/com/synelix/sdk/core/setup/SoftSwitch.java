package com.synelix.sdk.core.setup;

import android.text.TextUtils;

import com.synelix.sdk.core.Response;

/**
 * Engine addresses from the soft-switch query (plain and private-cloud reply alike). The parser
 * fills the fields by name, so the reply carries, besides statusCode/statusMsg:
 * {@code <connector>ip:port[,ip:port...]</connector>} (required), {@code <lvs>ip:port[,...]</lvs>},
 * {@code <nwgid>} (network group id) and {@code <control>} (control address handed to the engine).
 */
public class SoftSwitch extends Response {

	private static final long serialVersionUID = -3719356123504418412L;

	/** Engine connector address(es), "ip:port", comma-separated when several. */
	public String connector;
	/** Load-balancer address(es), same form; may be empty. */
	public String lvs;
	/** Network group id. */
	public String nwgid;
	/** Control value for connectToCCPWithXML. */
	public String control;

	/** True when a connector address is present. */
	public boolean validate() {
		// TextUtils.isEmpty is true for both null and "", so either one fails validation.
		return !TextUtils.isEmpty(connector);
	}

	public String getNetworkGroupId() {
		return nwgid;
	}

	public String getControl() {
		return control;
	}

	/**
	 * Registration XML for the engine: {@code <Switch>} with one {@code <connector>} and one
	 * {@code <lvs>} element per address.
	 */
	public String toXMLBody() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Switch>");
		append(xml, "connector", connector);
		// Connector elements always come before lvs elements. An empty or null lvs adds nothing.
		append(xml, "lvs", lvs);
		return xml.append("</Switch>").toString();
	}

	private static void append(StringBuilder xml, String name, String addresses) {
		if (TextUtils.isEmpty(addresses)) {
			return;
		}
		// For example, "a:1, b:2" gives <connector>a:1</connector><connector>b:2</connector>.
		// split drops trailing empty pieces, but "a,,b" yields an empty element.
		for (String address : addresses.split(",")) {
			xml.append('<').append(name).append('>').append(address.trim()).append("</").append(name).append('>');
		}
	}
}
