package com.valrora.mobilecommande.data;

/**
 * 代表国家布局。
 * 
 */
public class Layout {
	/** 国家代码。 */
	private String countryIso;
	/** 模板代码。 */
	private String templateIso;
	/** 国家英文名称。 */
	private String countryNameEn;
	/** 国家布局的路径。 */
	private String path;

	/**
	 * 创建一个空的国家布局信息对象。
	 * 
	 * Default Constructor
	 */
	public Layout() {
		// Leaves every field null until its setter is called.
		super();
	}

	/**
	 * 根据基本信息，创建一个国家布局信息。
	 * 
	 * Parameterized Constructor
	 * 
	 * @param countryIso    国家的标准代码
	 * @param templateIso   模板标准代码
	 * @param countryNameEn 国家英文名称
	 * @param path          布局的路径
	 */
	public Layout(String countryIso, String templateIso, String countryNameEn, String path) {
		super();
		// Values are kept as given. Nothing is checked for null or format.
		this.countryIso = countryIso;
		this.templateIso = templateIso;
		this.countryNameEn = countryNameEn;
		this.path = path;
	}

	/**
	 * 获取国家代码。
	 * 
	 * @return the countryIso
	 */
	public String getCountryIso() {
		return countryIso;
	}

	/**
	 * 设置国家代码。
	 * 
	 * @param countryIso the countryIso to set
	 */
	public void setCountryIso(String countryIso) {
		this.countryIso = countryIso;
	}

	/**
	 * 获取模板代码。
	 * 
	 * @return the templateIso
	 */
	public String getTemplateIso() {
		return templateIso;
	}

	/**
	 * 设置模板代码。
	 * 
	 * @param templateIso the templateIso to set
	 */
	public void setTemplateIso(String templateIso) {
		this.templateIso = templateIso;
	}

	/**
	 * 获取国家英文名称。
	 * 
	 * @return the countryNameEn
	 */
	public String getCountryNameEn() {
		return countryNameEn;
	}

	/**
	 * 设置国家英文名称。
	 * 
	 * @param countryNameEn the countryNameEn to set
	 */
	public void setCountryNameEn(String countryNameEn) {
		this.countryNameEn = countryNameEn;
	}

	/**
	 * 获取国家布局页面的路径。
	 * 
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * 设置国家布局页面的路径。
	 * 
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

}
