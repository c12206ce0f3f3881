package com.sollezo.meglinks;

import java.net.URL;
import java.util.ArrayList;

/** meglink parameters handling
 * 
 *
 */
public class MeglinkParameterUtils 
{
	/*
	 * gets the parameter list from the query of an http link or, otherwise, from the meglink itself
	 * @param meglink the meglink that could contain parameter list
	 * @return the parameter list
	 */
	public static ArrayList<MeglinkParameter> getParametersFromLink(Meglink meglink)
	{
		ArrayList<MeglinkParameter> parameters = new ArrayList<>();
		
		if (meglink == null)
		{
			return parameters;
		}
		
		if (meglink.getLink() == null)
		{
			return parameters;
		}
		
		// Only http links that do not also start with meglink are parsed as URLs. Meglink, meg-
		// and any other scheme fall through to a split at the first '?'.
		if (!meglink.getLink().startsWith("meglink") && meglink.getLink().startsWith("http"))
		{
			/// get parameters from url
			URL url;
			try
			{
				url = new URL(meglink.getLink());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A malformed URL gives an empty list rather than an exception.
				return parameters;
			}
			String query = url.getQuery();
			if (query == null)
			{
				return parameters;
			}
			try
			{
				String[] parts = query.split("&");
	
				for(String str : parts)
				{
					// A pair without '=' gets an empty value, as does "a=". Only the first '='
					// separates key from value, so for "a=b=c" the value is "b=c".
					String[] transacto = str.split("=", 2);
					MeglinkParameter para = new MeglinkParameter(transacto[0], transacto.length > 1 ? transacto[1] : "");
					parameters.add(para);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return parameters;
		}
		else
		{
			/// get parameters from meglink
			return getQueryParameters(meglink);
		}
	}
	/*
	 * gets the parameters from meglink
	 * @param meglink the meglink to parse
	 * @return list of parameters
	 */
	public static ArrayList<MeglinkParameter> getQueryParameters(Meglink meglink)
	{
		ArrayList<MeglinkParameter> parameters = new ArrayList<>();
		if (meglink == null)
		{
			return parameters;
		}
		
		if (meglink.getLink() == null)
		{
			return parameters;
		}
		
		int index = meglink.getLink().indexOf('?');
		if (index == -1)
		{
			return parameters;
		}
		try
		{
			String query = meglink.getLink().substring(index + 1);
			String[] parts = query.split("&");

			for(String str : parts)
			{
				String[] transacto = str.split("=", 2);
				MeglinkParameter para = new MeglinkParameter(transacto[0], transacto.length > 1 ? transacto[1] : "");
				parameters.add(para);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return parameters;

	}
	/*
	 * parses parameter list and get value for a key
	 * @param parameterList the list with parameters
	 * @param key the key for extracting value
	 * @return the value found in parameter list
	 */
	public static String getParameter(ArrayList<MeglinkParameter> parameterList, String key)
	{
		if (key == null)
		{
			return null;
		}
		if (parameterList == null)
		{
			return null;
		}
		// Keys match ignoring case, and the first match wins when a key repeats.
		for (MeglinkParameter parameter : parameterList)
		{
			if (parameter.getKey() != null && parameter.getKey().equalsIgnoreCase(key))
			{
				return parameter.getValue();
			}
		}
		return null;
	}
	/*
	 * search in a list for a specific key
	 * @param parameterList the list to search in
	 * @param key the searched value
	 * @return boolean value of the search
	 */
	public static boolean hasParameter(ArrayList<MeglinkParameter> parameterList, String key)
	{
		if (key == null)
		{
			return false;
		}
		if (parameterList == null)
		{
			return false;
		}
		for (MeglinkParameter parameter : parameterList)
		{
			if (parameter.getKey() != null && parameter.getKey().equalsIgnoreCase(key))
			{
				return true;
			}
		}
		return false;
	}
}
