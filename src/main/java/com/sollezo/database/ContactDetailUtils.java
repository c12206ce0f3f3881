/*
 * Builds SQL WHERE fragments that test whether a contact-detail row has a non-empty value in any
 * column of a group, and converts raw column strings into lists. Each query method ORs length(...)
 * >0 checks, qualified with the contact-detail table name from DatabaseEntityHelper. It wraps the
 * result as " (...) " so callers can concatenate it with other conditions. For attendee entities
 * the contact and social checks use bare column names instead. The list helpers return null for
 * null or too-short input and otherwise defer to DatabaseUtils or Utils for parsing.
 */
package com.sollezo.database;

import com.sollezo.database.generated.EntityColumns;
import com.sollezo.utils.Utils;

import java.util.ArrayList;

public class ContactDetailUtils {
	/**
	 * Matches rows with any of 13 columns filled: the address parts, the social networks, website,
	 * phone and email. In SQL the length of NULL is NULL, so a null column never satisfies its
	 * check. With table name T, the result has the form " (length(T.<column>) >0 or ... >0) ".
	 */
	public static   String getAddressSubQuery() {
		String tableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
		StringBuilder addressCheck = new StringBuilder();
		addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.CITY).append(") >0 or ");
		addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.COUNTRY).append(") >0 or ");
		addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.ZIP).append(") >0 or ");
		addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.ADDRESS).append(") >0 or ");
		addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.FACEBOOK).append(") >0 or ");
		addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.XING).append(") >0 or ");
		addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.TWITTER).append(") >0 or ");
		addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.LINKED_IN).append(") >0 or ");
		addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.INSTAGRAM).append(") >0 or ");
		addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.YOUTUBE).append(") >0 or ");
		addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.WEBSITE).append(") >0 or ");
		addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.PHONE).append(") >0 or ");
		addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.EMAIL).append(") >0");

		StringBuilder query= new StringBuilder();
		query.append(" (").append(addressCheck).append(") ");

		return query.toString();
	}

	/**
	 * Same form as getAddressSubQuery, but limited to website, phone and email whatever the entity
	 * type.
	 */
	public static   String getAllContactDetailsSubQuery() {
		String tableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
		StringBuilder addressCheck = new StringBuilder();

		addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.WEBSITE).append(") >0 or ");
		addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.PHONE).append(") >0 or ");
		addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.EMAIL).append(") >0");

		StringBuilder query= new StringBuilder();
		query.append(" (").append(addressCheck).append(") ");

		return query.toString();
	}

	/**
	 * Attendee entities, as decided by DatabaseUtils.isAttendeeEntity, test the unqualified PHONE,
	 * EMAIL and WEBSITES columns, the same names fillFromAttendeeCursor reads. Other entities use
	 * the table-qualified website, phone and email columns.
	 */
	public static String getContactDetailsSubQuery(DatabaseEntityHelper.DatabaseEntityAliases entityType) {
		String tableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
		StringBuilder addressCheck = new StringBuilder();

		if(DatabaseUtils.isAttendeeEntity(entityType)) {
			addressCheck.append("(length(PHONE) >0 or ");
			addressCheck.append("length(EMAIL) >0 or ");
			addressCheck.append("length(WEBSITES) >0)");
		} else {
			addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.WEBSITE).append(") >0 or ");
			addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.PHONE).append(") >0 or ");
			addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.EMAIL).append(") >0");
		}

		StringBuilder query= new StringBuilder();
		query.append(" (").append(addressCheck).append(") ");
		return query.toString();
	}


	/**
	 * Returns null rather than an empty list when the value is null or its trimmed length is under
	 * 2. For example, "a" gives null, while "a@b" is parsed by DatabaseUtils.getEmailVector.
	 */
	public static ArrayList<Email> getEmailsVector(String dbEmail){
		return (dbEmail!=null && dbEmail.trim().length() > 1 ?
				DatabaseUtils.getEmailVector(dbEmail) : null);
	}

	/**
	 * Same length rule as getEmailsVector, with parsing done by DatabaseUtils.getPhoneVector.
	 */
	public static ArrayList<Phone> getPhonesVector(String dbPhones){
		return (dbPhones!=null && dbPhones.trim().length() > 1 ?
				DatabaseUtils.getPhoneVector(dbPhones) : null);
	}

	/**
	 * Attendee entities check only TWITTER, XING, LINKEDIN and FACEBOOK by bare name. Other
	 * entities check the six table-qualified social columns, including Instagram and YouTube.
	 */
	public static String getSocialNetworksSubQuery(DatabaseEntityHelper.DatabaseEntityAliases entityType){
		String tableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
		StringBuilder addressCheck = new StringBuilder();

		if(DatabaseUtils.isAttendeeEntity(entityType)) {
			addressCheck.append("(length(TWITTER) >0 or ");
			addressCheck.append("length(XING) >0 or ");
			addressCheck.append("length(LINKEDIN) or ");
			addressCheck.append("length(FACEBOOK))");
		} else {
			addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.FACEBOOK).append(") >0 or ");
			addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.XING).append(") >0 or ");
			addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.TWITTER).append(") >0 or ");
			addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.LINKED_IN).append(") >0 or ");
			addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.INSTAGRAM).append(") >0 or ");
			addressCheck.append("length(").append(tableName).append(".").append(EntityColumns.YOUTUBE).append(") >0");
		}
		StringBuilder query= new StringBuilder();
		query.append(" (").append(addressCheck).append(") ");
		return query.toString();
	}

	/**
	 * Same null and length rule as the other list helpers. Longer values are split by
	 * Utils.getListFromCommaSeparatedString, unlike the pipe split that ContactDetail uses for
	 * attendee and scan websites.
	 */
	public static ArrayList<String> getWebsitesVector(String dbWebsites){
		return  (dbWebsites!=null && dbWebsites.trim().length() > 1 ? Utils.getListFromCommaSeparatedString(dbWebsites): null);
	}
}
