/*
 * Holds one scanned contact: its identity (scan ID and uuid), its sync state (deleted flag,
 * category, two sync timestamps and an etag) and its contact fields, all kept in public fields
 * with plain getters and setters. resolveTextForKey turns scan-table column names into display
 * text, and getTextForScanKey passes this scan to it. getScanFullName picks a display name in a
 * fixed order of fallbacks, using buildFullName. The two JSON methods package the category or the
 * deletion state together with its sync timestamp, converted from milliseconds to seconds.
 */
package com.sollezo.scan.database;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.sollezo.LocalizationManager;
import com.sollezo.scan.ScanUtils;
import com.sollezo.scan.ScansManager;
import com.sollezo.scan.list.ScanCategory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Scan {

	/**
	 * Row key of the scan table; ScansQueries updates, marks and looks up rows by this value.
	 */
	public String scanID;

	/**
	 * Rows whose uuid is null or empty are the ones getNoDetailsFetchedScansCursor returns;
	 * isScanDeleted and retrieveScanWithDetails look scans up by this value.
	 */
	public String uuid;

	/**
	 * Stored as 1 or 0; buildQuery leaves out rows where it is set.
	 */
	public boolean deleted = false;

	public String category = null;

	/**
	 * Epoch milliseconds; formatScanTimestamp renders this value.
	 */
	public long scanTimestamp = 0;

	/**
	 * Milliseconds. changeCategory and markScanAsDeleted set them to the current time, and the
	 * JSON methods send them in whole seconds.
	 */
	public long syncCategoryTimestamp = 0;
	public long syncDeletionTimestamp = 0;

	public String firstName = null;
	public String lastName = null;
	public String fullName = null;
	/**
	 * When null, getFirstLetter derives a letter from the last name instead.
	 */
	public String firstLetter = null;
	public String academicDegree = null;
	public String company1;
	public String company2;
	public String company3;
	public String email = null;
	public String webSite = null;
	public String phone = null;
	public String fax = null;
	public String street = null;
	public String zip = null;
	public String city = null;
	public String country = null;

    /**
     * Stored in and read from the etag column as is.
     */
    public String etag;

    /**
     * Keys match the scan table column names. A null field, an unknown key, or a null or empty key
     * all give ""; for example "zip" with zip null gives "". "scan_timestamp" is formatted by
     * formatScanTimestamp instead of being returned as a number.
     */
    public static String resolveTextForKey(String key, Scan scan) {

        if (!TextUtils.isEmpty(key)) {
            switch (key) {
                case "first_name":
                    return scan.getFirstName() != null ? scan.getFirstName() : "";
                case "last_name":
                    return  scan.getLastName() != null ? scan.getLastName() : "";
                case "academic_degree":
                    return scan.getAcademicDegree() != null ? scan.getAcademicDegree() : "";
                case "category":
                    return  scan.getCategory() != null ? scan.getCategory() : "";
                case "company_1":
                    return  scan.getCompany1() != null ? scan.getCompany1() : "";
                case "company_2":
                    return  scan.getCompany2() != null ? scan.getCompany2() : "";
                case "company_3":
                    return  scan.getCompany3() != null ? scan.getCompany3() : "";
                case "email":
                    return  scan.getEmail() != null ? scan.getEmail() : "";
                case "website":
                    return  scan.getWebSite() != null ? scan.getWebSite() : "";
                case "phone":
                    return  scan.getPhone() != null ? scan.getPhone() : "";
                case "fax":
                    return  scan.getFax() != null ? scan.getFax() : "";
                case "street":
                    return  scan.getStreet() != null ? scan.getStreet() : "";
                case "zip":
                    return  scan.getZip() != null ? scan.getZip() : "";
                case "city":
                    return  scan.getCity() != null ? scan.getCity() : "";
                case "country":
                    return  scan.getCountry()!= null ? scan.getCountry() : "";
                case "scan_timestamp":
                    return scan.formatScanTimestamp();
                default:
                    return "";
            }
        } else {
            return "";
        }
    }

	public String getAcademicDegree() {
		return academicDegree;
	}

	public String getCompany2() {
		return company2;
	}

	public String getCompany3() {
		return company3;
	}

	/**
	 * The fallback takes the first character of the last name only when the name is at least two
	 * characters long: "Li" gives "L", while "X", "" or null gives "*". The derived letter is not
	 * stored back into firstLetter.
	 */
	public String getFirstLetter() {
		if (firstLetter != null) return firstLetter;
        else {
            try {
                if (!TextUtils.isEmpty(getLastName())
                        && getLastName().length() > 1) {
                    return getLastName().substring(0, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "*";
        }
	}

	public String getFirstName() {
		return firstName;
	}

	public final String getFullName() {
		return fullName;
	}
    
    /**
     * Works only on its arguments, not on the fields. A non-empty fullName wins outright.
     * Otherwise the names are joined with one space, or whichever one exists is used alone.
     */
    public final String buildFullName(String fullName, String academicTitle, String firstName, String lastName) {

        
        if (!TextUtils.isEmpty(fullName)) {
            return fullName;
        }
    	
        String result = "";
        
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            result = firstName + " " + lastName;
        }
        
        if (TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            result = lastName;
        }
        
        if (!TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            result = firstName;
        }
        
        // The title is added only when some name exists: ("Dr.", "Ann", "Lee") gives "Dr. Ann
        // Lee", while ("Dr.", null, null) gives "".
        if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(academicTitle)) {
        	result = academicTitle + " " + result;
        }
        
        return result;
    }

	public String getCategory() {
		return category;
	}

	public String getCity() {
		return city;
	}

	public String getCompany1() {
		return company1;
	}

	public String getCountry() {
		return country;
	}
	
	/**
	 * Returns null when no category is set. Otherwise it returns the drawable of a ScanCategory
	 * built from the category string via ScanUtils.toCategoryType.
	 */
	public Drawable getDrawable(Context context) {
		String category = getCategory();
		if (TextUtils.isEmpty(category)) 
			return null;
		return new ScanCategory(context, ScanUtils.toCategoryType(category)).getDrawable();
	}

	public String getEmail() {
		return email;
	}

	public String getEtag() {
		return etag;
	}

	public String getFax() {
		return fax;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * ScansQueries writes this value into full_name. A scan with no stored or buildable name is
	 * therefore saved with its scan ID as its name.
	 */
	public String getScanFullName() {

		if (!TextUtils.isEmpty(getFullName()))
			return getFullName();

		// Passes null because the stored full name was already checked above.
		String result = buildFullName(null, getAcademicDegree(), getFirstName(), getLastName());
		if (!TextUtils.isEmpty(result))
			return result;
		else
			return getScanID();
	}

	public String getScanID() {
		return scanID;
	}

	public long getScanTimestamp() {
		return scanTimestamp;
	}

	public String getStreet() {
		return street;
	}

	public long getSyncCategoryTimestamp() {
		return syncCategoryTimestamp;
	}

	public long getSyncDeletionTimestamp() {
		return syncDeletionTimestamp;
	}

    public String getTextForScanKey(String key) {
        return resolveTextForKey(key, this);
    }

	public String getUuid() {
		return uuid;
	}

	public String getWebSite() {
		return webSite;
	}

	public String getZip() {
		return zip;
	}

	public String getLastName() {
		return lastName;
	}

    /**
     * Formats scanTimestamp in the device's default time zone as date and time joined by T,
     * followed by an offset such as +02:00. The locale built from the device language controls how
     * the digits are rendered.
     */
    public final String formatScanTimestamp() {

        Calendar scanCalendar = Calendar.getInstance(TimeZone.getDefault());
        scanCalendar.setTimeInMillis(scanTimestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", new Locale(LocalizationManager.getDeviceLanguage()));
        sdf.setTimeZone(scanCalendar.getTimeZone());
        Date dateLocal = new Date(scanCalendar.getTimeInMillis());
        return sdf.format(dateLocal);
    }

	public boolean isDeleted() {
		return deleted;
	}

	public void setAcademicDegree(String academicDegree) {
		this.academicDegree = academicDegree;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCompany1(String company1) {
		this.company1 = company1;
	}

	public void setCompany2(String company2) {
		this.company2 = company2;
	}

	public void setCompany3(String company3) {
		this.company3 = company3;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setEtag(String etag) {
		this.etag = etag;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setScanID(String scanID) {
		this.scanID = scanID;
	}

	public void setScanTimestamp(long scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setSyncCategoryTimestamp(long syncCategoryTimestamp) {
		this.syncCategoryTimestamp = syncCategoryTimestamp;
	}

	public void setSyncDeletionTimestamp(long syncDeletionTimestamp) {
		this.syncDeletionTimestamp = syncDeletionTimestamp;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
	
	/**
	 * The timestamp is sent in whole seconds, truncated: 1999 ms becomes 1. A JSONException is
	 * only printed, so the object is returned even if filling it failed.
	 */
	public JSONObject toCategoryJSONObject() {
		JSONObject result = new JSONObject();
		try {
			result.put(ScansManager.TIMESTAMP_KEY, this.getSyncCategoryTimestamp() / 1000L);
			result.put(ScansManager.VALUE_KEY, this.getCategory());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same layout as toCategoryJSONObject, but with the deletion timestamp in seconds and the
	 * deleted flag.
	 */
	public JSONObject toDeletionJSONObject() {
		JSONObject result = new JSONObject();
		try {
			result.put(ScansManager.TIMESTAMP_KEY, this.getSyncDeletionTimestamp() / 1000L);
			result.put(ScansManager.DELETED_KEY, this.isDeleted());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
