/*
 * Declares an empty type with no fields; its constructor only calls super().
 */
package ai.garravex.seedtech.bean;

/**
 * 合同商品规格
 * 
 * 
 */
public class ContractitemSkus {

	public ContractitemSkus() {
		super();
	}
}
