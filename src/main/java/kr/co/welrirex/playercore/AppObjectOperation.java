/*
 * A plain record the engine fills to add or remove one app object; it has no behaviour of its own.
 */
package kr.co.welrirex.playercore;

/**
 * Filled by the engine: type 1 adds app object id, any other type removes it. appObjectType 0 is an
 * image file under the content folder, other types a web page (mode 0 a URL, others inline HTML).
 */
public class AppObjectOperation {
	public int type;
	public long id;
	public int appObjectType;
	public int mode;
	/**
	 * Carries the file name, URL or HTML, depending on appObjectType and mode.
	 */
	public String stringData;
}
