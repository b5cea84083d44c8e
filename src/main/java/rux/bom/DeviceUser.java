/*
 * Typed accessors over a device-user Tuple. Getters look up an element by key and convert it.
 * Setters replace that element via putElem with a new Tuple built from key, wire type and value,
 * so the change lives in the wrapped tuple.
 */
package rux.bom;

import java.util.Locale;

import rux.app.utils.LCIDUtil;
import rux.app.utils.Logger;
import rux.ws.BomTuple;
import rux.ws.Tuple;

public class DeviceUser extends BomTuple {

    public DeviceUser(Tuple tuple) {
        this.tuple = tuple;
    }

    public long getId() {
        return this.tuple.getElemByKey("id").getIntVal();
    }
    public long getDeviceUserId() {
        return this.tuple.getElemByKey("deviceUserId").getIntVal();
    }
    public String getName() {
        return this.tuple.getElemByKey("name").getStringVal();
    }
    public void setName(String name) {
        this.tuple.putElem(new Tuple("name", "string", name));
    }
    public String getCountry() {
        return this.tuple.getElemByKey("country").getStringVal();
    }
    public void setCountry(String country) {
        this.tuple.putElem(new Tuple("country", "string", country));
    }
    public void setCC(String cc) {
        // The country code is passed as a String but tagged with the "int" type.
        this.tuple.putElem(new Tuple("cc", "int", cc));
    }
    public String getState() {
        return this.tuple.getElemByKey("state").getStringVal();
    }
    public void setState(String state) {
        this.tuple.putElem(new Tuple("state", "string", state));
    }
    public String getMobile() {
        return this.tuple.getElemByKey("mobile").getStringVal();
    }
    public void setMobile(String mobile) {
        this.tuple.putElem(new Tuple("mobile", "string", mobile));
    }
    public String getEmail() {
        return this.tuple.getElemByKey("email").getStringVal();
    }
    public void setEmail(String email) {
        this.tuple.putElem(new Tuple("email", "string", email));
    }
    public String getContact() {
        return this.tuple.getElemByKey("contact").getStringVal();
    }
    public void setContact(String contact) {
        this.tuple.putElem(new Tuple("contact", "string", contact));
    }
    public String getLanguage() {
        return this.tuple.getElemByKey("language").getStringVal();
    }
    public void setLanguage(String language) {
        this.tuple.putElem(new Tuple("language", "string", language));
    }

    public long getLcid() {
        // An lcid of 0 means none is stored.
        long lcid = this.tuple.getElemByKey("lcid").getIntVal();
        if (lcid == 0) {
            // Falls back to a lookup by the English display name of the device's default language.
            // For example, a Japanese device passes "Japanese" to LCIDUtil.getLcidCode.
            lcid = LCIDUtil.getLcidCode(Locale.getDefault().getDisplayLanguage(Locale.ENGLISH));
        }
        // Logs the result on every call, together with the language name used for the fallback.
        Logger.d("getLcid "+lcid+ " ?? "+Locale.getDefault().getDisplayLanguage(Locale.ENGLISH));
        return lcid;
    }
    /**
     * Same steps as getLcid, with a last fallback so the result is never 0.
     */
    public long getValidLcid() {
        long lcid = this.tuple.getElemByKey("lcid").getIntVal();
        if (lcid == 0) {
            lcid = LCIDUtil.getLcidCode(Locale.getDefault().getDisplayLanguage(Locale.ENGLISH));
        }
        Logger.d("getValidLcid "+lcid+ " ?? "+Locale.getDefault().getDisplayLanguage(Locale.ENGLISH));
        if(lcid == 0){
            // if find still invalid LCID code the default english code is "1033"
            lcid = MLHelper.ENGLISH_LCID;
        }
        return lcid;
    }
    public void setLcid(String lcid) {
        // Stores the string value tagged with the "int" type, which getLcid later reads through
        // getIntVal.
        this.tuple.putElem(new Tuple("lcid", "int", lcid));
    }
    public boolean getSuspended() {
        return this.tuple.getElemByKey("suspended").getBooleanVal();
    }
    public String getExemptStartDate() {
        // Exemption dates come back as the raw stored strings, without parsing.
        return tuple.getElemByKey("eStartDate").getStringVal();
    }
    public String getExemptEndDate() {
        return tuple.getElemByKey("eEndDate").getStringVal();
    }
    /**
     * The org id is read as a string here, while Banner reads its orgId as an integer.
     */
    public String getOrgId() {
        return tuple.getElemByKey("orgId").getStringVal();
    }

}
