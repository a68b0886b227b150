package com.selmezo.ics.client.message;

import com.selmezo.ics.base.message.ICSMessage;
import com.selmezo.ics.base.message.ICSMessageParseException;
import com.selmezo.ics.base.message.ICSReply;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;

/**
 * A reply whose data lives as strings in the field table inherited from ICSReply. Each accessor
 * reads or writes one fixed key, so two accessors that share a key share one value. Setters
 * overwrite any earlier value for their key.
 */
public class ICSClientReply extends ICSReply {


	/**
	 * ICSClientReply constructor.
	 */
	public ICSClientReply(int replyCode, String replyFlag, String replyMessage) {
		// The fields are set only after the base object exists, because each setter writes into
		// the base field table.
		super();
		// Stored as decimal text under "ics_rcode": a code of -1 is kept as "-1".
		setReplyCode(replyCode);
		setReplyFlag(replyFlag);
		setReplyMessage(replyMessage);
	}
	/**
	 * Creates a reply from already parsed fields.
	 */
	public ICSClientReply(Hashtable fields) {
		// The table comes from the caller, for example the result of ICSMessage.parseICSMessage,
		// and is handed to the base class unchanged here.
		super(fields);
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getAVSResults() {
		return getField("auth_auth_avs");
	}
	/**
	 * @return float
	 */
	public float getAuthAmount() {
		String temp = getField("auth_auth_amount");
		// A missing amount reads as 0.0, so it cannot be told apart from a real zero amount.
		if (temp == null) {
			return 0.0f;
		} else {
			// Any text that is not a float, including an empty string, throws
			// NumberFormatException. A float keeps only about seven significant digits, so large
			// amounts lose cents.
			return Float.valueOf(temp).floatValue();
		}
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getAuthCode() {
		return getField("auth_auth_code");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getAuthTime() {
		return getField("auth_auth_time");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getBillRequestTime() {
		return getField("bill_bill_request_time");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getCityTax() {
		return getField("tax_total_city_tax");
	}

	/**
	 * @return java.lang.String
	 */
	public java.lang.String getCountyTax() {
		return getField("tax_total_county_tax");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getCreditRequestTime() {
		return getField("credit_credit_request_time");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getCreditResult() {
		return getField("credit_credit_result");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getCybercashKey() {
		return getField("auth_cybercash_key");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getDistrictTax() {
		return getField("tax_total_district_tax");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getELCCount() {
		return getField("elc_elc_count");
	}
	/**
	 * @return java.lang.String
	 */

	public java.lang.String getELCLicenseNumbers() {
		return getField("elc_elc_license_numbers");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getFraudList() {
		return getField("score_fraud_list");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getLineGrossPercent() {
		return getField("line_gross_percent");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getLineNetAmount() {
		return getField("line_net_amount");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getLineVATAmount() {
		return getField("line_vat_amount");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getLineVATPercent() {
		return getField("line_vat_percent");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getPaymentTransID() {
		return getField("bill_payment_trans_id");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getReplyFlag() {
		return getField("ics_rflag");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getReplyMessage() {
		return getField("ics_rmsg");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getRequestID() {
		return getField("request_id");
	}
	public java.lang.String getScoreResult() {
		return getField("score_score_result");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getStateTax() {
		return getField("tax_total_state_tax");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getTotalGrossAmount() {
		return getField("vat_total_gross_amount");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getTotalNetAmount() {
		return getField("vat_total_net_amount");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getTotalTax() {
		return getField("tax_total_tax");
	}
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getTotalVATAmount() {
		return getField("vat_total_vat_amount");
	}
	/**
	 * @return com.selmezo.ics.client.message.ICSClientReply
	 * @param messageString java.lang.String
	 * @exception ICSMessageParseException if the message cannot be parsed.
	 */
	public static ICSClientReply parseICSClientReply(String messageString) throws ICSMessageParseException    {
		// Splits the text with the separators defined in ICSReply, so it only reads text written
		// with those same separators. A parse failure propagates, and no reply is built.
		return new ICSClientReply(ICSMessage.parseICSMessage(messageString, ICSReply.RECORD_SEPARATOR, ICSReply.VALUE_SEPARATOR));
	}
	/**
	 * @return com.selmezo.ics.client.message.ICSClientReply
	 * @param messageString byte[]
	 * @exception ICSMessageParseException if the message cannot be parsed.
	 */
	public static ICSClientReply parseICSClientReply(byte [] messageString) throws ICSMessageParseException    {
		// Decodes the bytes with the platform default charset, so non-ASCII values can come out
		// differently on hosts with different defaults.
		return parseICSClientReply(new String(messageString));
	}
	/**
	 * @param newAVSres java.lang.String
	 */
	public void setAVSResults(java.lang.String newAVSres) {
		setField("auth_auth_avs", newAVSres);
	}
	/**
	 * @param newAuthAmount float
	 */
	public void setAuthAmount(float newAuthAmount) {
		// Always writes two decimals with no grouping, rounding half-even, and values below one
		// get no leading zero: 1234.5f gives "1234.50", 0.5f gives ".50". The decimal separator
		// is a point in every default locale.
		setField("auth_auth_amount", new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)).format(newAuthAmount));
	}
	/**
	 * @param newauthAmount java.lang.String
	 */
	public void setAuthAmount(String newauthAmount) {
		// Stores the text as given, with no format check, so getAuthAmount can later throw on it.
		setField("auth_auth_amount", newauthAmount);
	}
	/**
	 * @param newAuthCode java.lang.String
	 */
	public void setAuthCode(String newAuthCode) {
		setField("auth_auth_code", newAuthCode);
	}
	/**
	 * @param newAuthTime java.lang.String
	 */
	public void setAuthTime(String newAuthTime) {
		setField("auth_auth_time", newAuthTime);
	}
	/**
	 * @param newBillRequestTime java.lang.String
	 */
	public void setBillRequestTime(String newBillRequestTime) {
		setField("bill_bill_request_time", newBillRequestTime);
	}
	/**
	 * @param newCityTax java.lang.String
	 */
	public void setCityTax(java.lang.String newCityTax) {
		setField("tax_total_city_tax", newCityTax);
	}
	/**
	 * @param newCountyTax java.lang.String
	 **/
	public void setCountyTax(java.lang.String newCountyTax) {
		setField("tax_total_county_tax", newCountyTax);
	}
	/**
	 * @param newCreditRequestTime java.lang.String
	 */
	public void setCreditRequestTime(String newCreditRequestTime) {
		setField("credit_credit_request_time", newCreditRequestTime);
	}
	/**
	 * @param newCreditResult java.lang.String
	 */
	public void setCreditResult(String newCreditResult) {
		setField("credit_credit_result", newCreditResult);
	}
	/**
	 * @param newCybercahshKey java.lang.String
	 */
	public void setCybercashKey(java.lang.String newCybercahshKey) {
		setField("auth_cybercash_key", newCybercahshKey);
	}
	/**
	 * @param newDistrictTax java.lang.String
	 */

	public void setDistrictTax(java.lang.String newDistrictTax) {
		setField("tax_total_district_tax", newDistrictTax);
	}
	/**
	 * @param newELCCount java.lang.String
	 */

	public void setELCCount(String newELCCount) {
		setField("elc_elc_count", newELCCount);
	}
	/**
	 * @param newValue java.lang.String
	 */
	public void setELCLicenseNumbers(String newValue) {
		setField("elc_elc_license_numbers", newValue);
	}
	/**
	 * @param newfraudList java.lang.String
	 */

	public void setFraudList(String newfraudList) {
		setField("score_fraud_list", newfraudList);
	}
	/**
	 * @param newLineGrossPercent java.lang.String
	 */
	public void setLineGrossPercent(java.lang.String newLineGrossPercent) {
		setField("line_gross_percent", newLineGrossPercent);
	}
	/**
	 * @param newLineNetAmount java.lang.String
	 */
	public void setLineNetAmount(java.lang.String newLineNetAmount) {
		setField("line_net_amount", newLineNetAmount);
	}
	/**
	 * @param newLineVATAmount java.lang.String
	 */
	public void setLineVATAmount(java.lang.String newLineVATAmount) {
		setField("line_vat_amount", newLineVATAmount);
	}
	/**
	 * @param newLineVATPercent java.lang.String
	 */
	public void setLineVATPercent(java.lang.String newLineVATPercent) {
		setField("line_vat_percent", newLineVATPercent);
	}
	/**
	 * @param newPaymentTransID java.lang.String
	 */
	public void setPaymentTransID(String newPaymentTransID) {
		setField("bill_payment_trans_id", newPaymentTransID);
	}
	/**
	 * @param newReplyCode int
	 */
	public void setReplyCode(int newReplyCode) {
		// Writes the same key as setReplyCode(String), so whichever setter runs last wins.
		setField("ics_rcode", Integer.toString(newReplyCode));
	}
	/**
	 * @param newReplyCode java.lang.String
	 */
	public void setReplyCode(String newReplyCode) {
		setField("ics_rcode", newReplyCode);
	}

	/**
	 * @param newReplyFlag java.lang.String
	 */
	public void setReplyFlag(String newReplyFlag) {
		setField("ics_rflag", newReplyFlag);
	}
	/**
	 * @param newReplyMessage java.lang.String
	 */

	public void setReplyMessage(java.lang.String newReplyMessage) {
		setField("ics_rmsg", newReplyMessage);
	}
	/**
	 * @param newReqID java.lang.String
	 */
	public void setRequestID(java.lang.String newReqID) {
		setField("request_id", newReqID);
	}
	public void setScoreResult(java.lang.String newScoreResult) {
		setField("score_score_result", newScoreResult);
	}
	/**
	 * @param newStateTax java.lang.String
	 */
	public void setStateTax(java.lang.String newStateTax) {
		setField("tax_total_state_tax", newStateTax);
	}
	/**
	 * @param newAuthAmount java.lang.String
	 */
	public void setTotalGrossAmount(java.lang.String newAuthAmount) {
		setField("vat_total_gross_amount", newAuthAmount);
	}
	/**
	 * @param newValue java.lang.String
	 */
	public void setTotalNetAmount(String newValue) {
		setField("vat_total_net_amount", newValue);
	}
	/**
	 * @param newValue java.lang.String
	 */
	public void setTotalTax(String newValue) {
		setField("tax_total_tax", newValue);
	}
	/**
	 * @param newVATAmount java.lang.String
	 */
	public void setTotalVATAmount(java.lang.String newVATAmount) {
		setField("vat_total_vat_amount", newVATAmount);
	}
}
