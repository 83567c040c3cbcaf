/*
 * The callback through which a popup reports the user's answer.
 */
package kr.co.welrirex.playercore;

/**
 * Answer of a popup: yes with the value entered (null where there is none), or no.
 */
public interface IActionListener {
	void actionYes(String value);

	void actionNo();
}
