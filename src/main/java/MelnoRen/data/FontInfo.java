/*
 * Holds one font entry: the constructor sets all four strings, and only the font file, preview
 * image and size have getters, while the name is stored without one.
 */
package MelnoRen.data;

/**
 * 字体信息：服务器字体列表（getFonts）中的一项
 */
public class FontInfo {
	private String m_sName;// 字体名称
	private String m_sFontUrl;// 字体文件地址
	private String m_sPhotoUrl;// 字体预览图地址
	private String m_sSize;// 字体文件大小，如 "3.2M"

	public FontInfo(String sName, String sFontUrl, String sPhotoUrl, String sSize) {
		this.m_sName = sName;
		this.m_sFontUrl = sFontUrl;
		this.m_sPhotoUrl = sPhotoUrl;
		this.m_sSize = sSize;
	}

	public String getFontUrl() {
		return m_sFontUrl;
	}

	public String getFontPhotoUrl() {
		return m_sPhotoUrl;
	}

	public String getFontSize() {
		return m_sSize;
	}
}
