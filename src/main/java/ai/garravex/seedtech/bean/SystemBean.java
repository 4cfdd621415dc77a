/*
 * Plain data holder for one system function, holding only the name that SystemAdapter shows.
 */
package ai.garravex.seedtech.bean;

/**
 * 系统功能
 * 
 * 
 */
public class SystemBean {

	/** 功能名称 */
	private String name;

	public SystemBean() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
