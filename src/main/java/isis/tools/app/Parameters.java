/*
 * Serializable bag of public configuration fields, as returned by
 * JbCommonBusiness.getDefaultParameters for a company. It holds general application settings,
 * business-rule choices, stock movement codes and document type codes. Callers read and write the
 * fields directly; all are strings except DEBUG_SERVER, and unset fields stay null or false.
 */
package isis.tools.app;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so adding or removing a field changes the computed serial form,
 * and both sides of a remote call need the same set of fields.
 */
public class Parameters implements Serializable {

	public String DEFAULT_COMPANY = null;
	public boolean DEBUG_SERVER;
	public String JAGUAR_NAME;
	public String JAGUAR_PATH;
	public String DEFAULT_IP_ADDRESS;
	public String REPORT_PATH;
	public String ENCODING;
	public String CONTENT_TYPE;
	public String DEFAULT_DATEFORMAT;
	public String DEFAULT_LANGUAGE;
	public String DEFAULT_CSS;
	public String COMP_NAME;
	//REGLES DE GESTION
	public String DEFAULT_WAREHOUSE;
	public String DEPRECIATION_MODE;
	public String STOCK_OUTPUT_PRESELECTION;
	public String CHANGE_RECEPTION_PRICE;
	public String USE_TRANSIT;
	public String SERVER_MODE;
	public String SUPPLIER_TARIF_MODE;
	public String SERVER_LOCATION;
	public String ITMS_VERSION;
	public String FINISHED_GOODS_WAREHOUSE;
	public String PRODUCTION_WAREHOUSE;
	public String PREPARATION_WAREHOUSE;
	public String RECEPTION_WAREHOUSE;
	//MOUVEMENTS STOCK
	public String PRODUCTION_MOVEMENT;
	public String DEFAULT_MOVEMENT;
	public String SALES_MOVEMENT;
	public String PREPARATION_MOVEMENT;
	public String UNPREPARATION_MOVEMENT;
	public String CLIENT_RETURN_MOVEMENT;
	public String SUPPLIER_RETURN_MOVEMENT;
	public String SUPPLIER_ORDER_MOVEMENT;
	public String CONSIGNMENT_MOVEMENT;
	public String INVENTORY_INPUT;
	public String INVENTORY_OUTPUT;
	public String MOVE_BETWEEN_MOVEMENT;
	public String DIRECT_SLITTING;
	public String CONSUMPTION;
	public String STOCK_ORDER_MOVEMENT;
	//TYPES DE DOCUMENTS
	public String DISCOUNT_ID;
	public String OTHER_DISCOUNT_ID;
	public String CONSIGNMENT_ORDER_TYPE;
	public String DISCOUNT_ORDER_TYPE;
	public String STOCK_ORDER_TYPE;
	public String DIVERSIFICATION_ORDER_TYPE;
	public String CONSIGNMENT_INVOICE_TYPE;
	public String BASIC_INVOICE_TYPE;
}
