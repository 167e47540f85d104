/*
 * Mutable holder for one string, which starts empty rather than null.
 */
package app.support;

public class TextHolder {
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	private String text = "";
}
