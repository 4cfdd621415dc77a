/*
 * Holds no state; the sole no-argument constructor just calls Object's constructor.
 */
package ai.garravex.seedtech.bean;

/**
 * 合同商品
 * 
 * 
 */
public class Contractitems {

	public Contractitems() {
		super();
	}
}
