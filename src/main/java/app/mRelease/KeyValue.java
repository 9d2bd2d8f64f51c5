/*
 * Plain public pair of a key string and a value string, both set by the constructor.
 */
package app.mRelease;

public class KeyValue {
	public String key = "";
	public String value = "";

	public KeyValue(String k, String v) {
		this.key = k;
		this.value = v;
	}
}
