/*
 * Plain value holder for one feeder row: substation, feeder name and number, meter number, date,
 * supply figures and trip counts, all kept as strings. Each field has a setter and a getter that
 * store and return the value unchanged, with no validation.
 */
package com.torrovan.jvvnl_fdrms_13;

public class ItemObject {

    /**
     * Fields start as empty strings, so a getter returns "" rather than null unless null was set.
     */
    private String substationName = "";
    private String feederName   = "";
    private String feederNo = "";
    private String date = "";
    private String tsupply = "";
    private String bsupply   = "";
    private String trippings = "";
    private String totaltrippings = "";
    private String meterNo = "";


    public void setSubstationName (String substationName){
        this.substationName = substationName;
    }
    /**
     * setFeeder and getFeeder write and read feederName.
     */
    public void setFeeder (String feederName){
        this.feederName = feederName;
    }
    public void setFeederNo (String feederNo){
        this.feederNo = feederNo;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public void setTsupply(String tsupply) {
        this.tsupply = tsupply;
    }
    public void setBsupply(String bsupply) {
        this.bsupply   = bsupply;
    }
    public void setTrippings(String trippings) {
        this.trippings = trippings;
    }
    public void setTotaltrippings (String totaltrippings){
        this.totaltrippings = totaltrippings;
    }
    public void setMeterNo(String meterNo){
        this.meterNo = meterNo;
    }

    public String getSubstationName() {
        return substationName;
    }
    public String getFeeder() {
        return feederName;
    }
    public String getFeederNo() {
        return feederNo;
    }
    public String getDate() {
        return date;
    }
    public String getTsupply() {
        return tsupply;
    }
    public String getBsupply() {
        return bsupply;
    }
    public String getTrippings() {
        return trippings;
    }
    public String getTotaltrippings() {
        return totaltrippings;
    }
    public String getMeterNo() {
        return meterNo;
    }
}
