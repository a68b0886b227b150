/*
 * Builds a client request as a set of named string fields held by the parent request class, with
 * most getters and setters reading or writing one fixed field key through getField and setField. A
 * few setters turn typed input (Calendar, Date, boolean, int, URL) into the string the field
 * stores. The comma-separated ics_applications field is edited in place by addApplication and
 * removeApplication. setRequestID builds an id from a strictly increasing millisecond tick shared
 * across instances, plus the local address. toString stamps the library version field before
 * handing off to the parent's rendering.
 */
package com.selmezo.ics.client.message;

import com.selmezo.ics.base.exception.ICSException;
import com.selmezo.ics.client.ICSClient;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Of the two instance fields declared here, only requestID is written on serialization; client is
 * transient.
 */
public class ICSClientRequest extends com.selmezo.ics.base.message.ICSRequest implements Serializable {
    /**
     * Filled only by setRequestID and null until that runs; in the unknown-host path it gets a
     * value that is not copied into the request_id field, so this field and getRequestID can
     * differ.
     */
    protected String requestID=null;
    /**
     * Set only by the one-argument constructor and not read elsewhere in this class; being
     * transient, it is null on a deserialized request.
     */
    protected transient ICSClient client=null;

    public static String clientVersion=
    System.getProperty("java.vm.vendor")+
    System.getProperty("java.version")+"/3.3.0.0/"+
    System.getProperty("os.name")+
    System.getProperty("os.version");

    /**
     * Last tick handed out by newTick, shared by all instances and seeded from the clock at class
     * load; read and written only while holding lastTickLock.
     */
    private static long lastTick=System.currentTimeMillis();
    /**
     * Separate monitor used only by newTick to guard lastTick.
     */
    private static Object lastTickLock=new Object();

    /*
     * Constructors
     */

    public ICSClientRequest() throws ICSException
    {
    }

    /**
     * No fields are set here; request_id, request_date and client_lib_version stay unset until
     * their setters run, and toString sets the last.
     */
    public ICSClientRequest(ICSClient client) throws ICSException
    {
        this.client = client;
    }

    public void addApplication(String appName) {
        String temp = getApplicationList();
        // Null and empty lists are both treated as unset, so the first name is stored alone
        // without a leading comma.
        if (temp != null && !temp.equals("")) {
            // Wrapping both sides in commas matches whole entries only: for list auth,bill, adding
            // bill finds ,bill, and changes nothing, while adding au finds no ,au, and gives
            // auth,bill,au. Names are not checked for embedded commas.
            if (("," + temp + ",").indexOf("," + appName + ",") == -1) {
                setApplicationList(temp + "," + appName);
            }
        } else {
            setApplicationList(appName);
        }
    }

    /**
     * Each plain getter returns the raw string stored under its fixed key, with no parsing and no
     * default of its own.
     */
    public String getAVS() {
        return getField("avs");
    }

    public String getAmountExponent() {
        return getField("amount_exponent");
    }

    public String getApplicationList() {
        return getField("ics_applications");
    }

    /**
     * The argument is not read; the result comes from auth_request_id alone.
     */
    public String getAuthRequestId(String s) {
        return getField("auth_request_id");
    }

    public String getBCBillToAuth() {
        return getField("bc_bill_to_auth");
    }

    public String getBCBillToDept() {
        return getField("bc_bill_to_dept");
    }

    public String getBCCustomerNo() {
        return getField("bc_customer_number");
    }

    public String getBCCustomerPO() {
        return getField("bc_customer_po");
    }

    public String getBCOptA1() {
        return getField("bc_opta1");
    }

    public String getBCOptA2() {
        return getField("bc_opta2");
    }

    public String getBCOptA3() {
        return getField("bc_opta3");
    }

    public String getBCOptA4() {
        return getField("bc_opta4");
    }

    public String getBCOptDate1() {
        return getField("bc_opt_date1");
    }

    public String getBCOptDate2() {
        return getField("bc_opt_date2");
    }

    public String getBCOptDate3() {
        return getField("bc_opt_date3");
    }

    public String getBCOrderedBy() {
        return getField("bc_ordered_by");
    }

    public String getBCPhone2() {
        return getField("bc_phone2");
    }

    public String getBCShipBillTo() {
        return getField("bc_ship_bill_to");
    }

    public String getBCShipService() {
        return getField("bc_ship_service");
    }

    public String getBCTerms() {
        return getField("bc_terms");
    }

    public String getBank() {
        return getField("bank");
    }

    public String getBillAddress1() {
        return getField("bill_address1");
    }

    public String getBillAddress2() {
        return getField("bill_address2");
    }

    public String getBillAddress3() {
        return getField("bill_address3");
    }

    public String getBillCity() {
        return getField("bill_city");
    }

    public String getBillCountry() {
        return getField("bill_country");
    }

    /**
     * The argument is not read; the result comes from bill_request_id alone.
     */
    public String getBillRequestId(String s) {
        return getField("bill_request_id");
    }

    public String getBillState() {
        return getField("bill_state");
    }

    public String getBillZip() {
        return getField("bill_zip");
    }


    public String getBitsourcePublicKey() {
        return getField("bitsource_public_key");
    }

    public String getCSPassword() {
        return getField("cs_passwd");
    }

    public String getClientLibraryVersion() {
        // Falls back to clientVersion only when the field is null; a stored empty string is
        // returned as is.
        String temp = getField("client_lib_version");
        if (temp != null) {
            return temp;
        }
        return clientVersion;
    }


    public String getCompanyName() {
        return getField("company_name");
    }

    public String getCompanyURL() {
        return getField("company_url");
    }

    public String getContactEmail() {
        return getField("contact_email");
    }

    public String getContactFirstName() {
        return getField("contact_firstname");
    }

    public String getContactLastName() {
        return getField("contact_lastname");
    }

    public String getContactPhone() {
        return getField("contact_phone");
    }

    public String getContactTitle() {
        return getField("contact_title");
    }

    public String getCurrency() {
        return getField("currency");
    }

    public String getCustomerCreditCardExpirationMonth() {
        return getField("customer_cc_expmo");
    }

    public String getCustomerCreditCardExpirationYear() {
        return getField("customer_cc_expyr");
    }

    public String getCustomerCreditCardNumber() {
        return getField("customer_cc_number");
    }

    public String getCustomerEmailAddress() {
        return getField("customer_email");
    }

    public String getCustomerFax() {
        return getField("customer_fax");
    }

    public String getCustomerFirstName() {
        return getField("customer_firstname");
    }

    public String getCustomerHostName() {
        return getField("customer_hostname");
    }

    public String getCustomerIPAddress() {
        return getField("customer_ipaddress");
    }

    public String getCustomerLastName() {
        return getField("customer_lastname");
    }

    public String getCustomerPhone() {
        return getField("customer_phone");
    }

    public String getCustomerType() {
        return getField("customer_type");
    }

    public String getDBAName() {
        return getField("dba_name");
    }

    public String getDisableAVS() {
        return getField("disable_avs");
    }

    public String getDistributorServerHost() {
        return getField("distributor_server_host");
    }

    public String getFDCMID() {
        return getField("fdc_mid");
    }

    public String getFDCTID() {
        return getField("fdc_tid");
    }

    public String getHTTPBrowserEmail() {
        return getField("http_browser_email");
    }

    public String getHTTPBrowserType() {
        return getField("http_browser_type");
    }

    public String getHTTPProxy() {
        return getField("http_proxy");
    }

    public String getHTTPProxyPassword() {
        return getField("http_proxy_password");
    }

    public String getHTTPProxyUsername() {
        return getField("http_proxy_username");
    }

    public String getISOCode() {
        return getField("iso_code");
    }

    public String getLanguage() {
        return getField("language");
    }

    public String getMerchantCert() {
        return getField("merchant_cert");
    }

    public String getMerchantCertFile() {
        return getField("merchant_cert_file");
    }

    public String getMerchantID() {
        return getField("merchant_id");
    }

    public String getMerchantLogin() {
        return getField("merchant_login");
    }

    public String getMerchantPrivateKey() {
        return getField("merchant_private_key");
    }

    public String getMerchantPrivateKeyFile() {
        return getField("merchant_private_key_file");
    }

    public String getMerchantRefNo() {
        return getField("merchant_ref_number");
    }

    public String getMerchantType() {
        return getField("merchant_type");
    }

    public String getNotifyComment() {
        return getField("notify_comment");
    }

    public String getNotifyEmail() {
        return getField("notify_email");
    }

    public String getOrderNumber() {
        return getField("order_number");
    }

    public String getPTechDivNo() {
        return getField("ptech_div_number");
    }

    public String getPlatform() {
        return getField("platform");
    }

    public String getProjectManagerEmail() {
        return getField("project_mgr_email");
    }

    public String getProjectManagerFirstName() {
        return getField("project_mgr_firstname");
    }

    public String getProjectManagerLastName() {
        return getField("project_mgr_lastname");
    }

    public String getProjectManagerPhone() {
        return getField("project_mgr_phone");
    }

    public String getReportEmail() {
        return getField("report_email");
    }

    public String getRequestDate() {
        return getField("request_date");
    }

    public String getRequestID() {
        return getField("request_id");
    }

    public String getRequestKey() {
        return getField("request_key");
    }

    public String getSenderID() {
        return getField("sender_id");
    }

    public String getServerCert() {
        return getField("server_cert");
    }

    public String getServerCertFile() {
        return getField("server_cert_file");
    }

    public String getServerHost() {
        return getField("server_host");
    }

    public String getServerPort() {
        return getField("server_port");
    }

    public String getShipToAddress1() {
        return getField("ship_to_address1");
    }

    public String getShipToAddress2() {
        return getField("ship_to_address2");
    }

    public String getShipToAddress3() {
        return getField("ship_to_address3");
    }

    public String getShipToCity() {
        return getField("ship_to_city");
    }

    public String getShipToCountry() {
        return getField("ship_to_country");
    }

    public String getShipToFirstName() {
        return getField("ship_to_firstname");
    }

    public String getShipToLastName() {
        return getField("ship_to_lastname");
    }

    public String getShipToState() {
        return getField("ship_to_state");
    }

    public String getShipToZip() {
        return getField("ship_to_zip");
    }

    public String getTechContactEmail() {
        return getField("tech_contact_email");
    }

    public String getTechContactFirstName() {
        return getField("tech_contact_firstname");

    }

    public String getTechContactLastName() {
        return getField("tech_contact_lastname");
    }

    public String getTechContactPhone() {
        return getField("tech_contact_phone");
    }

    public String getTimeout() {
        return getField("timeout");
    }

    public String getUserPO() {
        return getField("user_po");
    }

    // Returns a strictly increasing millisecond tick, even for calls within the same millisecond
    private static long newTick() {
        // The clock is read before taking the lock, so a thread that waited may hold an older now,
        // and the else branch still advances. Example: with lastTick 1000, three calls all reading
        // now=1000 return 1001, 1002 and 1003, and a later call reading 1002 returns 1004. A clock
        // that steps backwards likewise only increments, so returned values never repeat or
        // decrease within the JVM.
        long now = System.currentTimeMillis();
        synchronized (lastTickLock) {
            if (now > lastTick) {
                lastTick = now;
            } else {
                lastTick++;
            }
            // Returned while still holding the lock, so the value is the one this call produced,
            // not one written by another thread afterwards.
            return lastTick;
        }
    }

    /**
     * Removes only the first whole-entry match and returns true, or returns false and leaves the
     * list untouched when the name is absent.
     */
    public boolean removeApplication(String appName) {
        boolean found = false;
        String temp = getField("ics_applications");
        // The index of ,name, in the comma-wrapped list equals the index of name itself in the
        // unwrapped list, because the leading wrap comma shifts every position by one.
        int index = ("," + temp + ",").indexOf("," + appName + ",");
        if (index == -1)
            return found;
        int appLen = appName.length();
        // Cuts the name out but keeps both neighbouring commas: removing bill from auth,bill,tax
        // gives auth,,tax; removing auth gives ,bill,tax; removing tax gives auth,bill, with a
        // trailing comma.
        temp = temp.substring(0, index) + temp.substring(index + appLen);
        // A removed first entry leaves a leading comma, dropped here: ,bill,tax becomes bill,tax.
        if (temp.startsWith(","))
            temp = temp.substring(1);
        // Only the first doubled comma is collapsed, which is the one a removed middle entry
        // leaves: auth,,tax becomes auth,tax.
        index = temp.indexOf(",,");
        if (index != -1)
            temp = temp.substring(0, index) + temp.substring(index + 1);
        // A removed last entry leaves a trailing comma, dropped here. Removing the only entry
        // yields the empty string, which addApplication treats as unset.
        if (temp.endsWith(","))
            temp = temp.substring(0, temp.length() - 1);
        setApplicationList(temp);
        return true;
    }

    /**
     * Each plain setter stores its argument under its fixed key without validation or trimming.
     */
    public void setAVS(String s) {
        setField("avs", s);
    }

    public void setAmountExponent(String amountExponent) {
        setField("amount_exponent", amountExponent);
    }

    public void setApplicationList(String s) {
        setField("ics_applications", s);
    }

    public void setAuthRequestId(String authRequestId) {
        setField("auth_request_id", authRequestId);
    }

    public void setBCBillToAuth(String s) {
        setField("bc_bill_to_auth", s);
    }

    public void setBCBillToDept(String s) {
        setField("bc_bill_to_dept", s);
    }

    public void setBCCustomerNo(String s) {
        setField("bc_customer_number", s);
    }

    public void setBCCustomerPO(String s) {
        setField("bc_customer_po", s);
    }

    public void setBCOptA1(String s) {
        setField("bc_opta1", s);
    }

    public void setBCOptA2(String s) {
        setField("bc_opta2", s);
    }

    public void setBCOptA3(String s) {
        setField("bc_opta3", s);
    }

    public void setBCOptA4(String s) {
        setField("bc_opta4", s);
    }

    public void setBCOptDate1(String s) {
        setField("bc_opt_date1", s);
    }

    public void setBCOptDate2(String s) {
        setField("bc_opt_date2", s);
    }

    public void setBCOptDate3(String s) {
        setField("bc_opt_date3", s);
    }

    public void setBCOrderedBy(String s) {
        setField("bc_ordered_by", s);
    }

    public void setBCPhone2(String s) {
        setField("bc_phone2", s);
    }

    public void setBCShipBillTo(String s) {
        setField("bc_ship_bill_to", s);
    }

    public void setBCShipService(String s) {
        setField("bc_ship_service", s);
    }

    public void setBCTerms(String s) {
        setField("bc_terms", s);
    }

    public void setBank(String s) {
        setField("bank", s);
    }

    public void setBillAddress1(String address1) {
        setField("bill_address1", address1);
    }

    public void setBillAddress2(String address2) {
        setField("bill_address2", address2);
    }

    public void setBillAddress3(String address3) {
        setField("bill_address3", address3);
    }

    public void setBillCity(String city) {
        setField("bill_city", city);
    }

    public void setBillCountry(String country) {
        setField("bill_country", country);
    }

    public void setBillRequestId(String billRequestId) {
        setField("bill_request_id", billRequestId);
    }

    public void setBillState(String state) {
        setField("bill_state", state);
    }

    public void setBillZip(String zip) {
        setField("bill_zip", zip);
    }

    public void setBitsourcePublicKey(String s) {
        setField("bitsource_public_key", s);
    }

    public void setCSPassword(String password) {
        setField("cs_passwd", password);
    }

    /**
     * setClientLibraryVersion - stores the default client library version in the request
     */
    public void setClientLibraryVersion() {
        setField("client_lib_version", clientVersion);
    }

    public void setClientLibraryVersion(String version) {
        setField("client_lib_version", version);
    }


    public void setCompanyName(String s) {
        setField("company_name", s);
    }

    public void setCompanyURL(String s) {
        setField("company_url", s);
    }

    public void setContactEmail(String s) {
        setField("contact_email", s);
    }

    public void setContactFirstName(String s) {
        setField("contact_firstname", s);
    }

    public void setContactLastName(String s) {
        setField("contact_lastname", s);
    }

    public void setContactPhone(String s) {
        setField("contact_phone", s);
    }

    public void setContactTitle(String s) {
        setField("contact_title", s);
    }

    public void setCurrency(String s) {
        setField("currency", s);
    }

    public void setCustomerCreditCardExpiration(java.util.Calendar date) {
        // Calendar.MONTH is zero-based, so adding one stores the calendar month: a March date
        // gives 2+1, stored as 3. The year is stored with all its digits.
        setCustomerCreditCardExpirationMonth(date.get(java.util.Calendar.MONTH) + 1);
        setCustomerCreditCardExpirationYear(date.get(java.util.Calendar.YEAR));
    }

    public void setCustomerCreditCardExpirationMonth(int month) {
        // Integer.toString adds no leading zero, so month 7 is stored as 7, not 07.
        setCustomerCreditCardExpirationMonth(Integer.toString(month));
    }

    public void setCustomerCreditCardExpirationMonth(String month) {
        setField("customer_cc_expmo", month);
    }

    public void setCustomerCreditCardExpirationYear(int year) {
        setField("customer_cc_expyr", Integer.toString(year));
    }

    public void setCustomerCreditCardExpirationYear(String year) {
        setField("customer_cc_expyr", year);
    }

    public void setCustomerCreditCardNumber(String number) {
        setField("customer_cc_number", number);
    }

    public void setCustomerEmailAddress(String s) {
        setField("customer_email", s);
    }

    public void setCustomerFax(String s) {
        setField("customer_fax", s);
    }

    public void setCustomerFirstName(String s) {
        setField("customer_firstname", s);
    }

    public void setCustomerHostName(String customerHostName) {
        setField("customer_hostname", customerHostName);
    }

    public void setCustomerIPAddress(String customerIPAddress) {
        setField("customer_ipaddress", customerIPAddress);
    }

    public void setCustomerLastName(String s) {
        setField("customer_lastname", s);
    }

    public void setCustomerPhone(String s) {
        setField("customer_phone", s);
    }

    public void setCustomerType(String s) {
        setField("customer_type", s);
    }

    public void setDBAName(String s) {
        setField("dba_name", s);
    }

    public void setDisableAVS(String s) {
        setField("disable_avs", s);
    }

    public void setDisableAVS(boolean s) {
        // The boolean form stores the literal text true or false.
        if (s)
            setField("disable_avs", "true");
        else
            setField("disable_avs", "false");
    }

    public void setDistributorServerHost(String s) {
        setField("distributor_server_host", s);
    }

    public void setFDCMID(String s) {
        setField("fdc_mid", s);
    }

    public void setFDCTID(String s) {
        setField("fdc_tid", s);
    }

    public void setHTTPBrowserEmail(String s) {
        setField("http_browser_email", s);
    }

    public void setHTTPBrowserType(String s) {
        setField("http_browser_type", s);
    }

    public void setHTTPProxy(String s) {
        setField("http_proxy", s);
    }

    public void setHTTPProxy(java.net.URL s) {
        // Stores the URL's full string form, including scheme and any path, in the same field as
        // the String overload.
        setField("http_proxy", s.toString());
    }

    public void setHTTPProxyPassword(String s) {
        setField("http_proxy_password", s);
    }

    public void setHTTPProxyUsername(String s) {
        setField("http_proxy_username", s);
    }

    public void setISOCode(String s) {
        setField("iso_code", s);
    }

    public void setLanguage(String s) {
        setField("language", s);
    }

    public void setMerchantCert(String s) {
        setField("merchant_cert", s);
    }

    public void setMerchantCertFile(String s) {
        setField("merchant_cert_file", s);
    }

    public void setMerchantID(String s) {
        setField("merchant_id", s);
    }

    public void setMerchantLogin(String s) {
        setField("merchant_login", s);
    }

    public void setMerchantPrivateKey(String s) {
        setField("merchant_private_key", s);
    }

    public void setMerchantPrivateKeyFile(String s) {
        setField("merchant_private_key_file", s);
    }

    public void setMerchantRefNo(String s) {
        setField("merchant_ref_number", s);
    }

    public void setMerchantType(String s) {
        setField("merchant_type", s);
    }

    public void setNotifyComment(String s) {
        setField("notify_comment", s);
    }

    public void setNotifyEmail(String s) {
        setField("notify_email", s);
    }

    public void setOrderNumber(String orderNumber) {
        setField("order_number", orderNumber);
    }

    public void setPTechDivNo(String divNo) {
        setField("ptech_div_number", divNo);
    }

    public void setPlatform(String s) {
        setField("platform", s);
    }

    public void setProjectManagerEmail(String s) {
        setField("project_mgr_email", s);
    }

    public void setProjectManagerFirstName(String s) {
        setField("project_mgr_firstname", s);
    }

    public void setProjectManagerLastName(String s) {
        setField("project_mgr_lastname", s);
    }

    public void setProjectManagerPhone(String s) {
        setField("project_mgr_phone", s);
    }

    public void setReportEmail(String s) {
        setField("report_email", s);
    }

    public void setRequestDate() {
        // A new formatter per call uses the JVM default time zone, so the stored value is the
        // local calendar day: the seventh of March becomes 03/07 followed by the four-digit year.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MM/dd/yyyy");
        setField("request_date", sdf.format(new java.util.Date()));
    }

    public void setRequestDate(String s) {
        setField("request_date", s);
    }

    public void setRequestDate(java.util.Date s) {
        // Same zero-padded MM/dd/yyyy form for a supplied Date, also in the default time zone.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MM/dd/yyyy");
        setField("request_date", sdf.format(s));
    }

    // Request id is the 12-digit tick followed by the last 10 digits of the local address as a number
    void setRequestID() {
        // Package-private, so only code in this package can assign ids.
        try {
                InetAddress ia=java.net.InetAddress.getLocalHost();
                String ip=new java.math.BigInteger(1,ia.getAddress()).toString();
                if (ip.length() < 10)
                    ip="0000000000".substring(ip.length())+ip;
                if (ip.length() > 10)
                    ip=ip.substring(ip.length()-10,ip.length());
                // Uses the tick rather than the raw clock, so ids from one JVM and host differ
                // even for calls in the same millisecond.
                String ticks=String.valueOf(newTick());
                if (ticks.length() < 12)
                    ticks="000000000000".substring(ticks.length())+ticks;
                // A tick of 13 or more digits keeps only its last 12, so on this path the id is 12
                // tick digits followed by 10 address digits, 22 in all.
                if (ticks.length() > 12)
                    ticks=ticks.substring(ticks.length()-12,ticks.length());
                requestID=ticks+ip;
                // requestID and the request_id field get the same string only on this path.
                setField("request_id",requestID);
        }
        catch (java.net.UnknownHostException uhe) {
                // When the local host cannot be resolved, the id becomes the current thread's hash
                // code plus a fixed suffix, stored only in requestID. request_id keeps its earlier
                // value, and no tick is used, because the exception comes before newTick.
                requestID=Thread.currentThread().hashCode()+"@"+"unknown.host";
        }
    }

    public void setRequestKey(String key) {
        setField("request_key", key);
    }

    public void setSenderID(String id) {
        setField("sender_id", id);
    }

    public void setServerCert(String cert) {
        setField("server_cert", cert);
    }

    public void setServerCertFile(String file) {
        setField("server_cert_file", file);
    }

    public void setServerHost(String hostName) {
        setField("server_host", hostName);
    }

    public void setServerPort(int port) {
        // Stores the decimal text of the port with no range check, so zero or negative values are
        // stored too.
        setField("server_port", Integer.toString(port));
    }

    public void setServerPort(String port) {
        setField("server_port", port);
    }

    public void setShipToAddress1(String address1) {
        setField("ship_to_address1", address1);
    }

    public void setShipToAddress2(String address2) {
        setField("ship_to_address2", address2);
    }

    public void setShipToAddress3(String address3) {
        setField("ship_to_address3", address3);
    }

    public void setShipToCity(String city) {
        setField("ship_to_city", city);
    }

    public void setShipToCountry(String country) {
        setField("ship_to_country", country);
    }

    public void setShipToFirstName(String firstName) {
        setField("ship_to_firstname", firstName);
    }

    public void setShipToLastName(String lastName) {
        setField("ship_to_lastname", lastName);
    }

    public void setShipToState(String state) {
        setField("ship_to_state", state);
    }

    public void setShipToZip(String zip) {
        setField("ship_to_zip", zip);
    }

    public void setTechContactEmail(String s) {
        setField("tech_contact_email", s);
    }

    public void setTechContactFirstName(String s) {
        setField("tech_contact_firstname", s);
    }

    public void setTechContactLastName(String s) {
        setField("tech_contact_lastname", s);
    }

    public void setTechContactPhone(String s) {
        setField("tech_contact_phone", s);
    }

    public void setTimeout(String s) {
        setField("timeout", s);
    }

    public void setUserPO(String po) {
        setField("user_po", po);
    }

    /**
     * toString override; stamps the client library version before delegating.
     */

    public String toString() {
        // Runs on every call and overwrites client_lib_version with clientVersion, so a value
        // given to setClientLibraryVersion(String) is replaced, and printing the request changes
        // its fields.
        setClientLibraryVersion();
        return super.toString();
    }
}
