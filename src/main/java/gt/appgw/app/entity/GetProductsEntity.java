/*
 * Response type for a product listing: a status, a message, and products in a map that keeps
 * insertion order. The message is null for the two shorter constructors, and data is also null for
 * the status-only one.
 */
package gt.appgw.app.entity;

import java.util.LinkedHashMap;

public class GetProductsEntity {
	public enum GetProductsRespStatus {
		SUCCESS,
		ERROR,
		API_NOT_FOUND,
		CONFIG_ERROR,
		INVALID_PARAMS,
		CALL_API_ERROR,
		SERVER_ERROR
	}

	public String message;									// error code message mapping
	public GetProductsRespStatus status;					// error code
	/**
	 * LinkedHashMap keeps entries in the order they were put, so a listing built from this map
	 * comes out in that same order.
	 */
	public LinkedHashMap<String, AppProduct> data;

	public GetProductsEntity(String message, GetProductsRespStatus status, LinkedHashMap<String, AppProduct> data) {
		this.message = message;
		this.status = status;
		this.data = data;
	}

	public GetProductsEntity(GetProductsRespStatus status, LinkedHashMap<String, AppProduct> data) {
		this.message = null;
		this.status = status;
		this.data = data;
	}

	/**
	 * Leaves data null, so readers must check it before they look up products.
	 */
	public GetProductsEntity(GetProductsRespStatus status) {
		this.message = null;
		this.status = status;
		this.data = null;
	}

	public static class AppProduct {
		public String itemID;
		public String itemName;
		public boolean itemEnable;								// true:open false:closed
		public long itemPrice;
		public Object info;										// addition info
		public String itemValue;
		public String itemType;
		public String itemBonus;
		public String itemDescription;

		/**
		 * Leaves itemValue, itemType, itemBonus and itemDescription null.
		 */
		public AppProduct(String itemID, String itemName, boolean itemEnable, long itemPrice, Object info) {
			this.itemID = itemID;
			this.itemName = itemName;
			this.itemEnable = itemEnable;
			this.itemPrice = itemPrice;
			this.info = info;
		}

		/**
		 * Sets all nine fields, in the same order as the shorter constructor followed by the four
		 * extra Strings.
		 */
		public AppProduct(String itemID, String itemName, boolean itemEnable, long itemPrice, Object info, String itemValue, String itemType, String itemBonus, String itemDescription) {
			this.itemID = itemID;
			this.itemName = itemName;
			this.itemEnable = itemEnable;
			this.itemPrice = itemPrice;
			this.info = info;
			this.itemValue = itemValue;
			this.itemType = itemType;
			this.itemBonus = itemBonus;
			this.itemDescription = itemDescription;
		}
	}
}
