/*
 * Static facade that lets callers read and write a device user without knowing whether it is a
 * Tuple-backed DeviceUser or a DeviceUserDocument, such as the Object that Common.getDeviceUser
 * returns. Each method checks the type with instanceof, casts, and delegates to the method of the
 * same name. Getters give a default for any other type, including null: 0, null, false, or English
 * for getValidLcid. Setters do nothing for such types.
 */
package rux.bom;

import java.io.UnsupportedEncodingException;

import rux.bom.document.DeviceUserDocument;

public class DeviceUserObject {
    
	/**
	 * Returns 0 for null or an unsupported object, so 0 also stands for "no user".
	 */
	public static long getId(Object devUser) {
		if (devUser instanceof DeviceUser) {
			return ((DeviceUser) devUser).getId();
		}
		else if (devUser instanceof DeviceUserDocument) {
			return ((DeviceUserDocument) devUser).getId();
		}
		return 0;
	}
	
	/**
	 * Returns null when the object is neither supported type.
	 */
	public static String getName(Object devUser) {
		if (devUser instanceof DeviceUser) {
			return ((DeviceUser) devUser).getName();
		}
		else if (devUser instanceof DeviceUserDocument) {
			return ((DeviceUserDocument) devUser).getName();
		}
		return null;
	}

	/**
	 * This is the only setter that declares a checked exception. Callers must handle it even when
	 * they pass a DeviceUser.
	 */
	public static void setName(Object devUser, String name) throws UnsupportedEncodingException {
		// An unsupported or null object is ignored, so the write is lost without any error.
		if (devUser instanceof DeviceUser) {
			((DeviceUser) devUser).setName(name);
		}
		else if (devUser instanceof DeviceUserDocument) {
			((DeviceUserDocument) devUser).setName(name);
		}
	}

	public static String getCountry(Object devUser) {
		if (devUser instanceof DeviceUser) {
			return ((DeviceUser) devUser).getCountry();
		}
		else if (devUser instanceof DeviceUserDocument) {
			return ((DeviceUserDocument) devUser).getCountry();
		}
		return null;
	}
	
	public static void setCountry(Object devUser, String country) {
		if (devUser instanceof DeviceUser) {
			((DeviceUser) devUser).setCountry(country);
		}
		else if (devUser instanceof DeviceUserDocument) {
			((DeviceUserDocument) devUser).setCountry(country);
		}
	}

	/**
	 * The code is passed through as a String. DeviceUser tags it with the "int" type.
	 */
	public static void setCC(Object devUser, String cc) {
		if (devUser instanceof DeviceUser) {
			((DeviceUser) devUser).setCC(cc);
		}
		else if (devUser instanceof DeviceUserDocument) {
			((DeviceUserDocument) devUser).setCC(cc);
		}
	}

	public static String getState(Object devUser) {
		if (devUser instanceof DeviceUser) {
			return ((DeviceUser) devUser).getState();
		}
		else if (devUser instanceof DeviceUserDocument) {
			return ((DeviceUserDocument) devUser).getState();
		}
		return null;
	}

	public static void setState(Object devUser, String state) {
		if (devUser instanceof DeviceUser) {
			((DeviceUser) devUser).setState(state);
		}
		else if (devUser instanceof DeviceUserDocument) {
			((DeviceUserDocument) devUser).setState(state);
		}
	}

	/**
	 * Returns null for an unsupported object, as all the string getters here do.
	 */
	public static String getMobile(Object devUser) {
		if (devUser instanceof DeviceUser) {
			return ((DeviceUser) devUser).getMobile();
		}
		else if (devUser instanceof DeviceUserDocument) {
			return ((DeviceUserDocument) devUser).getMobile();
		}
		return null;
	}

	public static void setMobile(Object devUser, String mobile) {
		if (devUser instanceof DeviceUser) {
			((DeviceUser) devUser).setMobile(mobile);
		}
		else if (devUser instanceof DeviceUserDocument) {
			((DeviceUserDocument) devUser).setMobile(mobile);
		}
	}

	public static String getEmail(Object devUser) {
		if (devUser instanceof DeviceUser) {
			return ((DeviceUser) devUser).getEmail();
		}
		else if (devUser instanceof DeviceUserDocument) {
			return ((DeviceUserDocument) devUser).getEmail();
		}
		return null;
	}

	/**
	 * Like every setter here, it has no effect unless one of the two branches matches.
	 */
	public static void setEmail(Object devUser, String email) {
		if (devUser instanceof DeviceUser) {
			((DeviceUser) devUser).setEmail(email);
		}
		else if (devUser instanceof DeviceUserDocument) {
			((DeviceUserDocument) devUser).setEmail(email);
		}
	}

	public static String getContact(Object devUser) {
		if (devUser instanceof DeviceUser) {
			return ((DeviceUser) devUser).getContact();
		}
		else if (devUser instanceof DeviceUserDocument) {
			return ((DeviceUserDocument) devUser).getContact();
		}
		return null;
	}

	public static void setContact(Object devUser, String contact) {
		if (devUser instanceof DeviceUser) {
			((DeviceUser) devUser).setContact(contact);
		}
		else if (devUser instanceof DeviceUserDocument) {
			((DeviceUserDocument) devUser).setContact(contact);
		}
	}

	public static String getLanguage(Object devUser) {
		if (devUser instanceof DeviceUser) {
			return ((DeviceUser) devUser).getLanguage();
		}
		else if (devUser instanceof DeviceUserDocument) {
			return ((DeviceUserDocument) devUser).getLanguage();
		}
		return null;
	}

	public static void setLanguage(Object devUser, String language) {
		if (devUser instanceof DeviceUser) {
			((DeviceUser) devUser).setLanguage(language);
		}
		else if (devUser instanceof DeviceUserDocument) {
			((DeviceUserDocument) devUser).setLanguage(language);
		}
	}

	/**
	 * Returns 0 for unsupported objects. A caller needing a usable code should call getValidLcid
	 * instead.
	 */
	public static long getLcid(Object devUser) {
		if (devUser instanceof DeviceUser) {
			return ((DeviceUser) devUser).getLcid();
		}
		else if (devUser instanceof DeviceUserDocument) {
			return ((DeviceUserDocument) devUser).getLcid();
		}
		return 0;
	}

	/**
	 * Delegates to the type's own validated lookup.
	 */
	public static long getValidLcid(Object devUser) {
		if (devUser instanceof DeviceUser) {
			return ((DeviceUser) devUser).getValidLcid();
		}
		else if (devUser instanceof DeviceUserDocument) {
			return ((DeviceUserDocument) devUser).getValidLcid();
		}
		// Unsupported objects get English, matching DeviceUser's final fallback.
		return MLHelper.ENGLISH_LCID;
	}

	public static void setLcid(Object devUser, String lcid) {
		if (devUser instanceof DeviceUser) {
			((DeviceUser) devUser).setLcid(lcid);
		}
		else if (devUser instanceof DeviceUserDocument) {
			((DeviceUserDocument) devUser).setLcid(lcid);
		}
	}

	/**
	 * An unsupported object reads as not suspended.
	 */
	public static boolean getSuspended(Object devUser) {
		if (devUser instanceof DeviceUser) {
			return ((DeviceUser) devUser).getSuspended();
		}
		else if (devUser instanceof DeviceUserDocument) {
			return ((DeviceUserDocument) devUser).getSuspended();
		}
		return false;
	}

	/**
	 * The exemption dates pass through as stored strings, or null for unsupported objects.
	 */
	public static String getExemptStartDate(Object devUser) {
		if (devUser instanceof DeviceUser) {
			return ((DeviceUser) devUser).getExemptStartDate();
		}
		else if (devUser instanceof DeviceUserDocument) {
			return ((DeviceUserDocument) devUser).getExemptStartDate();
		}
		return null;
	}

	public static String getExemptEndDate(Object devUser) {
		if (devUser instanceof DeviceUser) {
			return ((DeviceUser) devUser).getExemptEndDate();
		}
		else if (devUser instanceof DeviceUserDocument) {
			return ((DeviceUserDocument) devUser).getExemptEndDate();
		}
		return null;
	}

	/**
	 * The org id is a String here. Null means the type was not recognised or the stored value was
	 * null.
	 */
	public static String getOrgId(Object devUser) {
		if (devUser instanceof DeviceUser) {
			return ((DeviceUser) devUser).getOrgId();
		}
		else if (devUser instanceof DeviceUserDocument) {
			return ((DeviceUserDocument) devUser).getOrgId();
		}
		return null;
	}

}
