/*
 * Supplies build metadata through one lazily created shared instance. The data is read once from
 * two property resources that sit beside this class. Each field starts with a placeholder and is
 * overwritten from the files; buildNumber and buildID fall back to "development" when their keys
 * are absent. Callers get a combined build number and a reformatted build time.
 */
package com.prinodex.share;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuildInfo
{
	String buildNumber = "unreleased";
	String buildID = "unknown"; 
	String codeRevision = "uncommitted";
	String buildTimeStamp = "unknown";
	String assemblyNumber = "0";
	String assemblyDateString = "";
	
	
	private static BuildInfo info;

	public static BuildInfo getInstance(){
		// Created on the first call; later calls return the same instance.
		if (null == info)
			info = new BuildInfo();
		return info;
	}
	
	private BuildInfo()
	{
		try
		{
			// A relative name resolves against this class's package. If either load throws, all
			// fields keep their initial placeholders.
			Properties buildProps = getResourceAsProperties("build-info.properties");
			Properties assemblyProps = getResourceAsProperties("assembly-info.properties");
			
			buildNumber = buildProps.getProperty("buildInfo.buildNumber");
			buildID = buildProps.getProperty("buildInfo.buildID");
			codeRevision = buildProps.getProperty("buildInfo.codeRevision");
			buildTimeStamp = buildProps.getProperty("buildInfo.buildTimeStamp");
			assemblyNumber = assemblyProps.getProperty("buildInfo.assemblyNumber");
			assemblyDateString = assemblyProps.getProperty("buildInfo.assemblyDate");
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// getProperty returns null for a missing key; only these two fields get a fallback.
		if (buildNumber == null)
			buildNumber = "development";
		if (buildID == null)
			buildID = "development";
	}

	private Properties getResourceAsProperties(String resourceName)
			throws IOException
	{
		InputStream stream = getClass().getResourceAsStream(resourceName);
		assert stream != null;
		Properties props = new Properties();
		props.load(stream);
		stream.close();
		return props;
	}

	public String getBuildID()
	{
		return buildID;
	}

	public String getBuildNumber()
	{
		// For example, build 42 with assembly 3 gives "42.3".
		return buildNumber + "."+ assemblyNumber;
	}

	public String getInfoString(){
		return "build "+getBuildNumber()
			+", build time "+getAsDate(getBuildTimeStampString());
	}
	
	
	public String getAsDate(String timeStamp)
	{
		return timeStamp;
	}

	public String getCodeRevision()
	{
		return codeRevision;
	}

	static Pattern timestampPattern = Pattern
			.compile("((\\d\\d\\d\\d)-(\\d\\d)-(\\d\\d))_((\\d\\d)-(\\d\\d)-(\\d\\d))");

	public String getBuildTimeStampString()
	{
		Matcher matcher = timestampPattern.matcher(buildTimeStamp);

		// find accepts the stamp anywhere in the text; group 1 holds the yyyy-MM-dd part and group
		// 5 the HH-mm-ss part.
		if (!matcher.find())
			return "(error finding build time)";


		String dateString = matcher.group(1);
		String timeString = matcher.group(5);
		
		// Gives "yyyy/MM/dd HH:mm:ss", the form that getBuildTimeStamp passes to Date.parse.
		return dateString.replace('-', '/')+" "+timeString.replace('-',':');
	}
	public Date getBuildTimeStamp(){
		String timeStampString = getBuildTimeStampString();
		return new Date(Date.parse(timeStampString));
	}
}
