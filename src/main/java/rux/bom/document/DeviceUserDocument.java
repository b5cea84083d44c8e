/*
 * Wraps the device user's Couchbase Lite document with separate read and write paths. Getters read
 * the stored document directly. Most setters only stage a value in the properties map, which
 * starts as a copy of the document's properties, and nothing is stored until saveUserDocument
 * copies eight profile keys onto the document's current properties and saves them through
 * DocUtil.updateDocument. A getter called after a setter therefore still returns the stored value
 * until the save. setLcid is the exception and writes at once. The name is stored encoded with
 * Util.encode and decoded on read.
 */
package rux.bom.document;

import com.couchbase.lite.Document;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rux.app.utils.LCIDUtil;
import rux.bom.MLHelper;
import rux.misc.Global;
import rux.misc.Util;

public class DeviceUserDocument {

    Document deviceUser;
    /**
     * Staging area for setters. Because it is seeded from the document at construction, any of the
     * eight saved keys that no setter touched is written back with its value from construction
     * time.
     */
    Map<String, Object> properties = new HashMap<>();

    public DeviceUserDocument(Document deviceUser) {
        this.deviceUser = deviceUser;
        // The document's properties are copied here once; later changes to the stored document are
        // not reflected in this map.
        properties.putAll(deviceUser.getProperties());
    }

    public long getId() {
        long id = 0;
        Object userId = deviceUser.getProperty("id");
        // A missing id gives 0. A value that is not a whole number makes Long.parseLong throw,
        // unlike DocUtil.getLong, which falls back to a default.
        if (userId != null) id = Long.parseLong(userId.toString());
        return id;
    }

    public String getName() {
        String name = "";
        Object userName = deviceUser.getProperty("name");
        if (userName != null) {
            try {
                // If decoding throws, the name stays "".
                name = Util.decode(userName.toString());
            } catch (UnsupportedEncodingException e) {
            }
        }
        return name;
    }

    /**
     * Encodes before staging, so the staged and saved value is the encoded form that getName
     * decodes.
     */
    public void setName(String name) throws UnsupportedEncodingException {
        updateUserDocument("name", Util.encode(name));
    }

    /**
     * Country and contact return null when absent, while state, mobile, email and language return
     * "".
     */
    public String getCountry() {
        String country = null;
        Object userCountry = deviceUser.getProperty("country");
        if (userCountry != null) country = userCountry.toString();
        return country;
    }

    public void setCountry(String country) {
        updateUserDocument("country", country);
    }

    /**
     * Staged only. No getter reads "cc" back.
     */
    public void setCC(String cc) { updateUserDocument("cc", cc); }

    public String getState() {
        String state = "";
        Object userState = deviceUser.getProperty("state");
        if (userState != null) state = userState.toString();
        return state;
    }

    public void setState(String state) {
        updateUserDocument("state", state);
    }

    public String getMobile() {
        String mobile = "";
        Object userMobile = deviceUser.getProperty("mobile");
        if (userMobile != null) mobile = userMobile.toString();
        return mobile;
    }

    public void setMobile(String mobile) {
        updateUserDocument("mobile", mobile);
    }

    public String getEmail() {
        String email = "";
        Object userEmail = deviceUser.getProperty("email");
        if (userEmail != null) email = userEmail.toString();
        return email;
    }

    public void setEmail(String email) {
        updateUserDocument("email", email);
    }

    public String getContact() {
        String contact = null;
        Object userContact = deviceUser.getProperty("contact");
        if (userContact != null) contact = userContact.toString();
        return contact;
    }

    public void setContact(String contact) {
        updateUserDocument("contact", contact);
    }

    public String getLanguage() {
        String lang = "";
        Object userLang = deviceUser.getProperty("language");
        if (userLang != null) lang = userLang.toString();
        return lang;
    }

    public void setLanguage(String language) {
        updateUserDocument("language", language);
    }

    public long getLcid() {
        long lcid = DocUtil.getLong(deviceUser,"lcid");
        // DocUtil.getLong returns Global.DEFAULT_INT_VALUE for a missing or non-numeric "lcid".
        // The fallback then looks up a code from the device locale's language name in English, for
        // example "English".
        if(lcid == Global.DEFAULT_INT_VALUE){
            lcid = LCIDUtil.getLcidCode(Locale.getDefault().getDisplayLanguage(Locale.ENGLISH));
        }
        return lcid;
    }

    /**
     * Adds a last fallback so the result is never Global.DEFAULT_INT_VALUE. The first check
     * repeats getLcid's own fallback, and if the locale lookup also finds nothing,
     * MLHelper.ENGLISH_LCID is used.
     */
    public long getValidLcid(){
        long lcid = getLcid();
        if(lcid == Global.DEFAULT_INT_VALUE){
            lcid = LCIDUtil.getLcidCode(Locale.getDefault().getDisplayLanguage(Locale.ENGLISH));
        }
        if(lcid == Global.DEFAULT_INT_VALUE){
            lcid = MLHelper.ENGLISH_LCID;
        }
        return  lcid;
    }

    public void setLcid(String lcid) {
        // The comparison is between strings, so the write is skipped when the argument equals the
        // current code's decimal text, including a code that getLcid derived from the locale.
        if (!lcid.equals(String.valueOf(getLcid()))) {
            Map<String, Object> userProp = new HashMap<>();
            // Written immediately rather than staged. A later saveUserDocument keeps it because
            // that method starts from the document's current properties.
            userProp.putAll(deviceUser.getProperties());
            userProp.put("lcid", lcid);
            DocUtil.updateDocument(deviceUser, userProp);
        }
    }

    public boolean getSuspended() {
        boolean suspended = false;
        Object userSuspended = deviceUser.getProperty("suspendReason");
        // Suspended only when "suspendReason" reads exactly "true"; any other text counts as not
        // suspended.
        if (userSuspended != null) suspended = userSuspended.toString().equals("true");
        return suspended;
    }

    public void updateUserDocument(String property, Object value) {
        // Changes only the in-memory map; saveUserDocument must be called to store the value.
        properties.put(property, value);
    }

    /**
     * Starts from the document's current properties so fields other than these eight keep their
     * stored values; a staged key never set writes null.
     */
    public void saveUserDocument() {
        Map<String, Object> userProp = new HashMap<>();
        userProp.putAll(deviceUser.getProperties());
        userProp.put("name", properties.get("name"));
        userProp.put("country", properties.get("country"));
        userProp.put("state", properties.get("state"));
        userProp.put("email", properties.get("email"));
        userProp.put("contact", properties.get("contact"));
        userProp.put("mobile", properties.get("mobile"));
        userProp.put("cc", properties.get("cc"));
        userProp.put("language", properties.get("language"));
        // DocUtil.updateDocument also sets "serverSync" to true in the saved map.
        DocUtil.updateDocument(deviceUser, userProp);
    }

    /**
     * Both exemption dates are returned as stored text, or "" when absent; no date parsing happens
     * here.
     */
    public String getExemptStartDate() { return DocUtil.getString(deviceUser,"eStartDate"); }

    public String getExemptEndDate() { return DocUtil.getString(deviceUser,"eEndDate"); }

    public String getOrgId() {
        return DocUtil.getString(deviceUser,"orgId");
    }
}
