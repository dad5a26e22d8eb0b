/*
 * Builds a deployable copy of a web application whose HTML pages hold {{globalLabel....}}
 * placeholders. initJsonStructure reads a JSON label file and flattens chosen sections into one
 * map from dotted keys to text. copyApplicationDirectory copies the application tree to the deploy
 * directory, and updateHtml then rewrites each HTML file there, using a scratch file that is
 * copied back over the page. main runs these steps in that order, because the label map must exist
 * before any page is rewritten and the pages are looked up only after the copy.
 */
package com.selvero.deployable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DeployableGenerator {

	/**
	 * One parser per instance, reused by every initJsonStructure call.
	 */
	private JSONParser parser = new JSONParser();
	/**
	 * Keyed by the section JSONObject itself, by identity, with the key prefix as the value, so two
	 * sections with equal contents stay apart; a missing section gives a null key, which is skipped.
	 */
	private Map<Object, String> applicationLabel = new IdentityHashMap<Object, String>();
	/**
	 * Static, so every instance shares it; each loadPropertyFile call adds to it or overwrites
	 * keys already loaded.
	 */
	private static Properties prop = new Properties();

	/**
	 * Entries from earlier calls stay in applicationLabel, so a second call flattens those
	 * sections as well. Any failure is printed and the map is returned as filled so far, for
	 * example empty when "globalLabels" is absent and globalLabel.get throws.
	 */
	public HashMap<String, String> initJsonStructure(String srcPath) {

		HashMap<String, String> applicationLabels = new HashMap<String, String>();

		try (FileReader reader = new FileReader(srcPath)) {

			JSONObject jsonObject = (JSONObject) parser.parse(reader);

			JSONObject globalLabel = (JSONObject) jsonObject.get("globalLabels");

			JSONObject applicationLabelObject = (JSONObject) globalLabel.get("applicationLabels");
			if (applicationLabelObject == null) {
				applicationLabelObject = new JSONObject();
			}

			JSONObject applicationStaticContent = (JSONObject) globalLabel.get("applicationStaticContent");

			JSONObject businessLineType = (JSONObject) globalLabel.get("businessLineType");

			JSONObject documentType = (JSONObject) globalLabel.get("documentType");

			JSONObject errorMessage = (JSONObject) globalLabel.get("errorMessage");

			JSONObject functionType = (JSONObject) globalLabel.get("functionType");

			JSONObject getRequest = (JSONObject) globalLabel.get("getRequest");
			JSONObject policies365Details = (JSONObject) globalLabel.get("policies365Details");
			JSONObject request = (JSONObject) globalLabel.get("request");
			JSONObject responseCode = (JSONObject) globalLabel.get("responseCode");
			JSONObject transactionName = (JSONObject) globalLabel.get("transactionName");
			JSONObject validationMessages = (JSONObject) globalLabel.get("validationMessages");

			JSONObject life = (JSONObject) applicationLabelObject.get("life");
			JSONObject car = (JSONObject) applicationLabelObject.get("car");
			JSONObject bike = (JSONObject) applicationLabelObject.get("bike");
			JSONObject health = (JSONObject) applicationLabelObject.get("health");
			JSONObject travel = (JSONObject) applicationLabelObject.get("travel");
			JSONObject common = (JSONObject) applicationLabelObject.get("common");
			JSONObject contactUs = (JSONObject) applicationLabelObject.get("contactUs");
			JSONObject login = (JSONObject) applicationLabelObject.get("login");

			applicationLabel.put(applicationStaticContent, "globalLabel.applicationStaticContent.");
			applicationLabel.put(businessLineType, "globalLabel.businessLineType.");
			applicationLabel.put(documentType, "globalLabel.documentType.");
			applicationLabel.put(errorMessage, "globalLabel.errorMessage.");
			applicationLabel.put(functionType, "globalLabel.functionType.");
			applicationLabel.put(getRequest, "globalLabel.getRequest.");
			applicationLabel.put(policies365Details, "globalLabel.policies365Details.");
			applicationLabel.put(request, "globalLabel.request.");
			applicationLabel.put(responseCode, "globalLabel.responseCode.");
			applicationLabel.put(transactionName, "globalLabel.transactionName.");
			applicationLabel.put(validationMessages, "globalLabel.validationMessages.");

			applicationLabel.put(life, "globalLabel.applicationLabels.life.");
			applicationLabel.put(car, "globalLabel.applicationLabels.car.");
			applicationLabel.put(bike, "globalLabel.applicationLabels.bike.");
			applicationLabel.put(health, "globalLabel.applicationLabels.health.");
			applicationLabel.put(travel, "globalLabel.applicationLabels.travel.");
			applicationLabel.put(common, "globalLabel.applicationLabels.common.");
			applicationLabel.put(contactUs, "globalLabel.applicationLabels.contactUs.");
			applicationLabel.put(login, "globalLabel.applicationLabels.login.");

			// Each null section was put under the same null key, so it is seen at most once and
			// the check below drops it.
			for (Object key1 : applicationLabel.keySet()) {
				JSONObject labelObject = (JSONObject) key1;
				if (labelObject == null) {
					continue;
				}
				for (Object key2 : labelObject.keySet()) {
					// The prefix is looked up by the section object it was stored under.
					String keyStr = applicationLabel.get(labelObject);
					// A key whose JSON value is null throws here, which ends the whole flattening
					// through the catch below.
					String keyvalue = labelObject.get(key2).toString();					
					// For example, a "life" section {"title":"Life"} gives
					// "globalLabel.applicationLabels.life.title" mapped to "Life", which is the
					// text between the braces of the matching placeholder.
					applicationLabels.put(keyStr + key2, keyvalue);
				}
			}

			return applicationLabels;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return applicationLabels;
	}

	public void copyApplicationDirectory(String srcDirPath, String destDirPath) {

		File srcDir = new File(srcDirPath);
		File destDir = new File(destDirPath);
		// The .svn folder and .project file are removed from the copy after copying.
		File deleteDir = new File(destDir, ".svn");
		File deleteFile = new File(destDir, ".project");

		try {
			// Copy directory from src to dest
			FileUtils.copyDirectory(srcDir, destDir);
			
			FileUtils.deleteDirectory(deleteDir);
			// forceDelete throws when .project is absent; the catch prints it and the copy stays
			// as made.
			FileUtils.forceDelete(deleteFile);
			

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Every line read is written followed by a newline, so the rewritten page always ends with
	 * one.
	 */
	public void updateHtml(String source, String destination, HashMap<String, String> hmap) throws IOException {

		// The updated content is written to destination and then copied back over source
		BufferedReader br = new BufferedReader(new FileReader(source));
		BufferedWriter bw = new BufferedWriter(new FileWriter(destination));
		
		String line = null;

		while ((line = br.readLine()) != null) {
			
			String newLine = "";
			
			if (line.indexOf("{{globalLabel.") != -1) {
				
				boolean flag = false;				
				
				do {
					// Only the first placeholder on the line is handled in each pass; the loop
					// repeats while the rewritten line still holds one.
					String startId = line.substring(line.indexOf("{{globalLabel."));
					// A "{{globalLabel." with no closing "}}" later on the same line is left as
					// written, with the rest of the line.
					if (startId.indexOf("}}") == -1) {
						bw.write(line);
						break;
					}
					String tagId = startId.substring(0, startId.indexOf("}}")) + "}}";
					// Skips the two opening braces, so "{{globalLabel.x.a}}" gives the key
					// "globalLabel.x.a", trimmed before the lookup.
					String keyId = startId.substring(2, startId.indexOf("}}"));
					String ngModel = hmap.get(keyId.trim());				
					
					if (ngModel != null) {
						
						// replace swaps every copy of this tag on the line at once, so
						// "{{globalLabel.x.a}} {{globalLabel.x.a}}" needs a single pass.
						newLine = line.replace(tagId, ngModel);
						
						if (newLine.indexOf("{{globalLabel.") != -1) {
							line = newLine;
							flag = true;
						} else {
							bw.write(newLine);
							flag = false;
						}
					} else {
						// The line is written as it stands, so any later placeholders on it are
						// left unresolved even when their keys exist.
						System.out.println("Value is not present for - " + tagId);
						bw.write(line);
						flag = false;
					}
					
				} while (flag);
				
			} else {
				bw.write(line);
			}
			bw.newLine();
		}

		// Closing the writer flushes its buffer; the copy back below would otherwise read a
		// partial scratch file.
		br.close();
		bw.close();

		// The scratch file now overwrites the page it was built from.
		fileCopy(destination, source);

	}

	public void fileCopy(String source, String destination) {
		InputStream inStream = null;
		OutputStream outStream = null;

		try {
			inStream = new FileInputStream(source);
			outStream = new FileOutputStream(destination);

			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read reports the end of the file with -1.
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}

			inStream.close();
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads Java properties format into the shared static prop; a failure to open or read is
	 * printed and leaves prop as it was.
	 */
	public void loadPropertyFile(String propertyFilePath) {

		InputStream inputStream = null;

		try {
			inputStream = new FileInputStream(propertyFilePath);
			prop.load(inputStream);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void main(String[] args) throws Exception {
		
		HashMap<String, String> applicationLabels = new HashMap<String, String>();
		
		Collection<File> fileLists =  null;
				
		DeployableGenerator deployableGenerator = new DeployableGenerator();
		
		String[] extensionsList = {"html"};
		
		// Four arguments are needed: the JSON label file, a scratch file path, the application
		// directory and the deploy directory. With fewer, indexing throws before anything is
		// copied.
		String propertyFilePath = args[0];
		String templateFilePath = args[1];
		String appDir = args[2];
		String deployDir = args[3];
		
		System.out.println("Deployable Generation Utility :");
		System.out.println("Property File Path :"+propertyFilePath);
		System.out.println("Template File Path :"+templateFilePath);
		System.out.println("Application Directory :"+appDir);
		System.out.println("Deployment Directory :"+deployDir);
		
		File destFile = new File(deployDir);
				
		//Converted as a one map having all key values
		System.out.println("Application.properties File conversion started..");		
		applicationLabels = deployableGenerator.initJsonStructure(propertyFilePath);		
		System.out.println("Application.properties File conversion Completed..");
		
		//Copy the application directory to deployable directory
		System.out.println("Copying Directory Started..");
		deployableGenerator.copyApplicationDirectory(appDir, deployDir);		
		System.out.println("Copying Directory Completed..");
		
		//Updating all label tags in the html files of the deployable directory
		System.out.println("Updating Html with values started..");		
		// Searches the deploy directory and all its subdirectories, taking files whose names end
		// in .html.
		fileLists = FileUtils.listFiles(destFile, extensionsList, true);		
		
		Iterator itr = fileLists.iterator();
    	String tempFilePath = null;
    	
    	while (itr.hasNext()) {
    		tempFilePath = itr.next().toString().trim();    		
    		System.out.println("Working on - "+tempFilePath);
    		// The same scratch file is overwritten for each page, since updateHtml copies it back
    		// before the next one starts.
    		deployableGenerator.updateHtml(tempFilePath, templateFilePath, applicationLabels);   		
    	}
    	// Removes the scratch file once every page has been rewritten.
    	new File(templateFilePath).delete();
        System.out.println("Updating Html with values completed..");
		
    }

}
