/*
 * Wraps one offer's fields as named string values in the store reached through the inherited
 * getField and setField. Each getter reads one fixed key and each setter writes one, so every
 * value round-trips as a string. Numeric and boolean overloads convert before storing: the double
 * amount and float tax use two fixed decimals with US symbols, quantity uses Integer.toString, and
 * the serial flag becomes "true" or "false". Keys mostly echo method names, but setThreshold
 * writes score_threshold, which getScoreThreshold reads.
 */
package com.selmezo.ics.client.message;

import com.selmezo.ics.base.message.ICSOffer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 *
 * ICSClientOffer gives access to the fields of an offer
 * in an ICS 2.0 request.
 *
 */
public class ICSClientOffer extends ICSOffer {  
/*---------------------------------------------------------
 * getAcceptURL - accept_url
 *
 *	Get the accept URL of this offer.
 *
 *---------------------------------------------------------
 */
	public String getAcceptURL() {
		// Reads accept_url; the result for a key never set depends on the inherited getField.
		return (getField("accept_url"));
	}

/*---------------------------------------------------------
 * getAmount - Amount
 *
 *---------------------------------------------------------
 */
 	public String getAmount() {
		// Returns the stored text as is, so an amount set through setAmount(double) reads back
		// formatted, for example 5 reads back as "5.00".
		return (getField("amount"));
	}

/*---------------------------------------------------------
 * getCarrier - carrier
 *
 *	Get merchandise carrier.
 *
 *---------------------------------------------------------
 */ 
 	public  String getCarrier() {
		// Reads carrier, the same key that setCarrier writes.
		return (getField("carrier"));
	}

/*---------------------------------------------------------
 * getCarrierAccountNumber - carrier_acct_number
 *
 *	Get the carrier's account number.
 *
 *---------------------------------------------------------
 */	
 	public  String getCarrierAccountNumber() {
		// The key is carrier_acct_number, abbreviated, not the method name spelled out.
		return (getField("carrier_acct_number"));
	}

/*---------------------------------------------------------
 * getDescription - Description
 *
 *	Get the merchant description of the merchandise being sold.
 *
 *---------------------------------------------------------
 */	
 	public String getDescription() {
		// Reads description exactly as setDescription stored it; no trimming or formatting happens
		// in this class.
		return (getField("description"));
	}

/*---------------------------------------------------------
 * getDistributor - distributor
 *
 *	Get the name of the merchandise distributor.
 *
 *---------------------------------------------------------
 */ 
 	public  String getDistributor() {
		return (getField("distributor"));
	}

/*---------------------------------------------------------
 * getDistributorAccount - distributor_account
 *
 * 	Get the identification number that the merchant has
 *	been assigned by the merchandise distributor.
 *		
 *---------------------------------------------------------
 */ 
  	public String getDistributorAccount() {
		return (getField("distributor_account"));
	}

/*---------------------------------------------------------
 * getDistributorProductSKU - distributor_product_sku
 *---------------------------------------------------------
 */  
 	public String getDistributorProductSKU() {
		return (getField("distributor_product_sku"));
	}

/*---------------------------------------------------------
 * getExport - export
 *
 *	Get a flag used for export compliance.
 *
 *---------------------------------------------------------
 */ 
	public String getExport() {
		// export and no_export are separate keys, so setting one leaves the other as it was.
		return (getField("export"));
	}

/*---------------------------------------------------------
 * getFloorPlanNumber - floor_plan_number
 *
 *	Get a specific location within a floor plan (like a booth
 *	number at a trade show) where a merchandise sales 
 *	transaction was made.
 *
 *---------------------------------------------------------
 */ 
 	public String getFloorPlanNumber() {
		// Reads floor_plan_number, written by setFloorPlanNumber.
		return (getField("floor_plan_number"));
	}

/*---------------------------------------------------------
 * getMerchantProductSKU - merchant_product_sku
 *
 *	Get the merchant's product number or other identifying value.
 *
 *---------------------------------------------------------
 */ 
 	public String getMerchantProductSKU() {
		return (getField("merchant_product_sku"));
	}

/*---------------------------------------------------------
 * getNexus - nexus
 *
 *	Get the nexus flag for determining if you should charge
 *	tax at this offer.
 *
 *---------------------------------------------------------
 */ 
 	public String getNexus() {
		return (getField("nexus"));
	}

/*---------------------------------------------------------
 * getNoExport - no_export
 *
 * 	Get a flag used for export compliance.
 *
 *---------------------------------------------------------
 */  
 	public String getNoExport() {
		// Reads no_export, the key setNoExport writes even though that setter's parameter is named
		// export.
		return (getField("no_export"));
	}

/*---------------------------------------------------------
 * getOfferID - offer_id
 *
 *	Get the offer_id for this offer.
 *
 *---------------------------------------------------------
 */ 
 	public String getOfferID() {
		// Reads offer_id, the key setOfferID writes.
		return (getField("offer_id"));
	}

/*---------------------------------------------------------
 * getPackerCode - packer_code
 *---------------------------------------------------------
 */ 
 	public String getPackerCode() {
		return (getField("packer_code"));
	}

/*---------------------------------------------------------
 * getProductCode - product_code
 *---------------------------------------------------------
 */ 
	public String getProductCode() {
		return (getField("product_code"));
	}

/*---------------------------------------------------------
 * getProductName - product_name
 *---------------------------------------------------------
 */ 
	public String getProductName() {
		return (getField("product_name"));
	}

/*---------------------------------------------------------
 * getQuantity - Quantity
 *---------------------------------------------------------
 */ 
	public String getQuantity() {
		// A quantity stored with setQuantity(7) reads back as the string "7".
		return (getField("quantity"));
	}

/*---------------------------------------------------------
 * getScoreCategoryGender - score_category_gender
 *---------------------------------------------------------
 */ 
	public  String getScoreCategoryGender() {
		return (getField("score_category_gender"));
	}

/*---------------------------------------------------------
 * getScoreCategoryGift - score_category_gift
 *---------------------------------------------------------
 */ 
	public  String getScoreCategoryGift() {
		return (getField("score_category_gift"));
	}

/*---------------------------------------------------------
 * getScoreCategoryLongTerm - score_category_longterm
 *---------------------------------------------------------
 */ 
	public  String getScoreCategoryLongTerm() {
		// The key is score_category_longterm, all lower case with no underscore inside longterm.
		return (getField("score_category_longterm"));
	}

/*---------------------------------------------------------
 * getScoreCategoryTime - score_category_time
 *---------------------------------------------------------
 */ 
	public  String getScoreCategoryTime() {
		return (getField("score_category_time"));
	}

/*---------------------------------------------------------
 * getScoreHostHedge - score_host_hedge
 *---------------------------------------------------------
 */ 
	public String getScoreHostHedge() {
		return (getField("score_host_hedge"));
	}

/*---------------------------------------------------------
 * getScoreThreshold - score_threshold
 *---------------------------------------------------------
 */ 
	public String getScoreThreshold() {
		// Only setThreshold writes this key; there is no setScoreThreshold.
		return (getField("score_threshold"));
	}

/*---------------------------------------------------------
 * getScoreTimeHedge - score_time_hedge
 *---------------------------------------------------------
 */ 
	public String getScoreTimeHedge() {
		return (getField("score_time_hedge"));
	}

/*---------------------------------------------------------
 * getScoreVelocityHedge - score_velocity_hedge
 *---------------------------------------------------------
 */ 
	public String getScoreVelocityHedge() {
		return (getField("score_velocity_hedge"));
	}

/*---------------------------------------------------------
 * getSerialNumber - serial_number
 *---------------------------------------------------------
 */ 
	public String getSerialNumber() {
		return (getField("serial_number"));
	}

/*---------------------------------------------------------
 * getSerialNumberByQuantity - serial_number_by_quantity
 *---------------------------------------------------------
 */ 
	public String getSerialNumberByQuantity() {
		// Reads back "true" or "false" when the value was stored through the boolean overload, or
		// any text passed to the String overload.
		return (getField("serial_number_by_quantity"));
	}

/*---------------------------------------------------------
 * getShipDate - ship_date
 *---------------------------------------------------------
 */ 
	public String getShipDate() {
		return (getField("ship_date"));
	}

/*---------------------------------------------------------
 * getTaxAmount - tax_amount
 *---------------------------------------------------------
 */ 
	public String getTaxAmount() {
		// A tax set with setTaxAmount(2.5f) reads back as "2.50".
		return (getField("tax_amount"));
	}

/*---------------------------------------------------------
 * setAcceptURL - accept_url
 *---------------------------------------------------------
 */ 
	public void setAcceptURL(String acceptURL) {
		setField("accept_url", acceptURL);
	}

/*---------------------------------------------------------
 * setAmount - Amount
 *---------------------------------------------------------
 */ 
 	public void setAmount(double amount) {
          	// DecimalFormat "#.00" always prints two decimals with an optional integer part: 12.5
          	// gives "12.50", 0.5 gives ".50", -3.1 gives "-3.10", and 1234.5 gives "1234.50" with
          	// no grouping. Rounding uses the default half-even mode. Locale.US keeps the separator
          	// a dot whatever the default locale is.
          	DecimalFormat floatFormat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                // Delegates to the String overload so that every amount form ends up under the
                // single amount key.
                setAmount(floatFormat.format(amount));
        }

/*---------------------------------------------------------
 * setAmount - Amount
 *---------------------------------------------------------
 */ 
	public void setAmount(String amount) {
              	setField("amount", amount);
        }

/*---------------------------------------------------------
 * setAmount - Amount
 *---------------------------------------------------------
 */ 
	public void setAmount(BigDecimal amount) {
                // BigDecimal.toString keeps the value's scale, so 19.9 scale 1 gives "19.9"
                // without padding. A negative scale such as 1E+3 is written in exponent form.
                setAmount(amount.toString());
        }

/*---------------------------------------------------------
 * setCarrier - carrier
 *---------------------------------------------------------
 */ 
	public void setCarrier(String carrier) {
		setField("carrier", carrier);
	}

/*---------------------------------------------------------
 * setCarrierAccountNumber - carrier_acct_number
 *---------------------------------------------------------
 */ 
	public void setCarrierAccountNumber(String carrierAcctNum) {
		setField("carrier_acct_number", carrierAcctNum);
	}

/*---------------------------------------------------------
 * setDescription - description
 *---------------------------------------------------------
 */ 
   	public void setDescription(String description) {
		setField("description", description);
	}

/*---------------------------------------------------------
 * setDistributor - distributor
 *---------------------------------------------------------
 */ 
	public void setDistributor(String distributor) {
		setField("distributor", distributor);
	}

/*---------------------------------------------------------
 * setDistributorAccount - distributor_account
 *---------------------------------------------------------
 */ 
	public void setDistributorAccount(String distAcct) {
		setField("distributor_account", distAcct);
	}

/*---------------------------------------------------------
 * setDistributorProductSKU - distributor_product_sku
 *---------------------------------------------------------
 */ 
	public void setDistributorProductSKU(String distSku) {
		setField("distributor_product_sku", distSku);
	}

/*---------------------------------------------------------
 * setExport - export
 *---------------------------------------------------------
 */ 
	public void setExport(String export) {
		setField("export", export);
	}

/*---------------------------------------------------------
 * setFloorPlanNumber - floor_plan_number
 *---------------------------------------------------------
 */ 
	public void setFloorPlanNumber(String floorPlanNum) {
		setField("floor_plan_number", floorPlanNum);
	}

/*---------------------------------------------------------
 * setMerchantProductSKU - merchant_product_sku
 *---------------------------------------------------------
 */ 
	public void setMerchantProductSKU(String merchantSKU) {
		setField("merchant_product_sku", merchantSKU);
	}

/*---------------------------------------------------------
 * setNexus - nexus
 *---------------------------------------------------------
 */ 
	public void setNexus(String nexus) {
		setField("nexus", nexus);
	}
	
/*---------------------------------------------------------
 * setNoExport - no_export
 *---------------------------------------------------------
 */ 
	public void setNoExport(String export) {
		// The parameter is named export but the value goes to no_export.
		setField("no_export", export);
	}

/*---------------------------------------------------------
 * setOfferID - offer_id
 *---------------------------------------------------------
 */ 
	public void setOfferID(String offerID) {
		setField("offer_id", offerID);
	}

/*---------------------------------------------------------
 * setPackerCode - packer_code
 *---------------------------------------------------------
 */ 
	public void setPackerCode(String packerCode) {
		setField("packer_code", packerCode);
	}

/*---------------------------------------------------------
 * setProductCode - product_code
 *---------------------------------------------------------
 */ 
	public void setProductCode(String productCode) {
		setField("product_code", productCode);
	}

/*---------------------------------------------------------
 * setProductName - product_name
 *---------------------------------------------------------
 */ 
	public void setProductName(String ProductName) {
		setField("product_name", ProductName);
	}

/*---------------------------------------------------------
 * setQuantity - quantity
 *---------------------------------------------------------
 */ 
	public void setQuantity(int quantity) { 
		// Integer.toString writes plain decimal digits, e.g. 3 gives "3" and -1 gives "-1"; no
		// range check is made.
		setQuantity(Integer.toString(quantity));
	}

/*---------------------------------------------------------
 * setQuantity - quantity
 *---------------------------------------------------------
 */ 
	public void setQuantity(String quantity) { 
		setField("quantity", quantity);
	}

/*---------------------------------------------------------
 * setScoreCategoryGender - score_category_gender
 *---------------------------------------------------------
 */ 
	public void setScoreCategoryGender(String score) {
		setField("score_category_gender", score);
	}

/*---------------------------------------------------------
 * setScoreCategoryGift - score_category_gift
 *---------------------------------------------------------
 */ 
	public void setScoreCategoryGift(String score) {
		setField("score_category_gift", score);
	}

/*---------------------------------------------------------
 * setScoreCategoryLongTerm - score_category_longterm
 *---------------------------------------------------------
 */ 
	public void setScoreCategoryLongTerm(String score) {
		setField("score_category_longterm", score);
	}

/*---------------------------------------------------------
 * setScoreCategoryTime - score_category_time
 *---------------------------------------------------------
 */ 
	public void setScoreCategoryTime(String score) {
		setField("score_category_time", score);
	}
 	
/*---------------------------------------------------------
 * setScoreHostHedge - score_host_hedge
 *---------------------------------------------------------
 */ 
	public void setScoreHostHedge(String score) {
		setField("score_host_hedge", score);
	}

/*---------------------------------------------------------
 * setScoreTimeHedge - score_time_hedge
 *---------------------------------------------------------
 */ 
	public void setScoreTimeHedge(String score) {
		setField("score_time_hedge", score);
	}

/*---------------------------------------------------------
 * setScoreVelocityHedge - score_velocity_hedge
 *---------------------------------------------------------
 */ 
	public void setScoreVelocityHedge(String score) {
		setField("score_velocity_hedge", score);
	}

/*---------------------------------------------------------
 * setSerialNumber - serial_number
 *---------------------------------------------------------
 */ 
	public void setSerialNumber(String serialNumber) {
		setField("serial_number", serialNumber);
	}

/*---------------------------------------------------------
 * setSerialNumberByQuantity - serial_number_by_quantity
 *---------------------------------------------------------
 */ 
	public void setSerialNumberByQuantity(String serialNum) {
		setField("serial_number_by_quantity", serialNum);
	}
  
 	/**
 	 * Stores the literal text "true" or "false" under the same key as the String overload, so a
 	 * later call of either form replaces the earlier value.
 	 */
 	public void setSerialNumberByQuantity(boolean serialNum) {
                if (serialNum == true)
              	  setField("serial_number_by_quantity", "true");
		else 
              	  setField("serial_number_by_quantity", "false");
            
	}

/*---------------------------------------------------------
 * setShipDate - ship_date
 *---------------------------------------------------------
 */ 
	public void setShipDate(String shipDate) {
		setField("ship_date", shipDate);
	}

/*---------------------------------------------------------
 * setTaxAmount - tax_amount
 *---------------------------------------------------------
 */ 
	public void setTaxAmount(float amount) { 
          	// The float is widened to double before formatting, so 0.1f, which is 0.100000001 as a
          	// double, still formats as ".10" with the same "#.00" rules as setAmount(double).
          	DecimalFormat floatFormat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		setField("tax_amount", floatFormat.format(amount));
	}

/*---------------------------------------------------------
 * setTaxAmount - tax_amount
 *---------------------------------------------------------
 */ 
	public void setTaxAmount(String amount) { 
		// Stores the text unchanged, with none of the two-decimal formatting that the float
		// overload applies.
		setField("tax_amount", amount);
	}

/*---------------------------------------------------------
 * setThreshold - score_threshold
 *---------------------------------------------------------
 */ 
	public void setThreshold(String score) {
		// Writes score_threshold, the key that getScoreThreshold reads, despite the shorter method
		// name.
		setField("score_threshold", score);
	}


}
