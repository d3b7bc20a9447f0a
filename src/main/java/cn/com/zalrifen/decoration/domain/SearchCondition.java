/*
 * Serializable project filter made up of keywords, region fields, a status and a category.
 */
package cn.com.zalrifen.decoration.domain;

import java.io.Serializable;

/**项目筛选条件；statu 为 -1 时不限状态**/
public class SearchCondition implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The text fields start as null, not as empty strings.
	 */
	private String keyWords, province, city, direct;
	/**
	 * Starts at -1, the no-filter value, so a new condition applies no status filter until
	 * setStatu stores a real status.
	 */
	private int statu = -1;
	private ItemCategory category;

	public String getKeyWords() {
		return keyWords;
	}

	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDirect() {
		return direct;
	}

	public void setDirect(String direct) {
		this.direct = direct;
	}

	public int getStatu() {
		return statu;
	}

	public void setStatu(int statu) {
		this.statu = statu;
	}

	public ItemCategory getCategory() {
		return category;
	}

}
